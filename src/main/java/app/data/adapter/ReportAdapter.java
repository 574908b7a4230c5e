/*
 * Binds a list of ledger entries to RecyclerView rows, one row per list item. Each row inflates
 * row_ledger_report and fills four text views from its entry.
 */
package app.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.ReportItem;

import in.evletix.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Ledger rows: date, text and transaction id, the amount (+ credit, - debit) and the balance after it.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {
    public Context context;
    /**
     * The constructor stores the caller's list reference as is, so getItemCount and binding always
     * read whatever that list holds at the time.
     */
    public ArrayList<ReportItem> reports;

    public ReportAdapter(Context context, ArrayList<ReportItem> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        return new ReportViewHolder(LayoutInflater.from(context).inflate(R.layout.row_ledger_report, parent, false));
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        ReportItem item = reports.get(position);
        holder.dateText.setText(item.date);
        holder.narrationText.setText(item.narration + " (" + item.transactionId + ")");
        // A positive credit wins; otherwise the debit is shown with a minus sign. For example,
        // credit 0 and debit 150.5 gives "-150.50", and credit 20 gives "+20.00" whatever the
        // debit. Locale.US keeps the decimal separator a dot.
        holder.amountText.setText(item.credit > 0 ? String.format(Locale.US, "+%.2f", item.credit)
                : String.format(Locale.US, "-%.2f", item.debit));
        holder.balanceText.setText(String.format(Locale.US, "Balance %.2f", item.balance));
    }

    /**
     * Finds the four views once per inflated row, so rebinding a recycled row does not search the
     * view tree again.
     */
    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText, narrationText, amountText, balanceText;

        public ReportViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tvLedgerDate);
            narrationText = view.findViewById(R.id.tvLedgerNarration);
            amountText = view.findViewById(R.id.tvLedgerAmount);
            balanceText = view.findViewById(R.id.tvLedgerBalance);
        }
    }
}
