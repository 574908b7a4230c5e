/*
 * Shows a list of Shipment records as plan rows in row_recharge, the layout that the other
 * recharge lists also reuse through the static ViewHolder. Each bind puts the cost in the title,
 * carrier in the status line and notes in the details line, and hides the complaint button.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.model.Shipment;
import in.evletix.R;

/**
 * Plans of one category in the plan sheet: amount, validity and description.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {

    public Context context;
    public ArrayList<Shipment> plans;

    public PlanAdapter(Context context, ArrayList<Shipment> plans) {
        this.context = context;
        this.plans = plans;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_recharge, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Shipment plan = plans.get(position);
        // The int cast truncates toward zero rather than rounding, so a cost of 199.99 shows as "₹
        // 199".
        holder.titleText.setText("₹ " + (int) plan.cost);
        holder.statusText.setText(plan.carrier);
        holder.detailsText.setText(plan.notes);
        // Hidden on every bind because the shared row_recharge layout includes the complaint
        // button.
        holder.complaintButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    /** A row of row_recharge: title, status, details and the complaint button. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, statusText, detailsText;
        public View complaintButton;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvRechargeTitle);
            statusText = itemView.findViewById(R.id.tvRechargeStatus);
            detailsText = itemView.findViewById(R.id.tvRechargeDetails);
            complaintButton = itemView.findViewById(R.id.btnRaiseComplaint);
        }
    }
}
