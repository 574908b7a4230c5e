/*
 * Shows Invoice records in row_recharge through PlanAdapter's ViewHolder. The title carries
 * customer and subtotal, the status line carries status, and the details carry number, date and
 * total on two lines. The shared row's complaint button is hidden on every bind, so these report
 * rows offer no complaint action.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.model.Invoice;
import in.evletix.R;

/**
 * Rows of the mobile and DTH recharge reports: number, amount, status, transaction id, date and
 * closing balance.
 */
public class ReportAdapter3 extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {

    public Context context;
    public ArrayList<Invoice> reports;

    public ReportAdapter3(Context context, ArrayList<Invoice> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public PlanAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_recharge, parent, false));
    }

    @Override
    public void onBindViewHolder(PlanAdapter.ViewHolder holder, int position) {
        Invoice report = reports.get(position);
        holder.titleText.setText(report.customer + "  ₹ " + report.subtotal);
        holder.statusText.setText(report.status);
        // The newline splits the details into an id-and-date line and a closing-balance line.
        holder.detailsText.setText(report.number + "  " + report.date + "\nClosing balance ₹ " + report.total);
        holder.complaintButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }
}
