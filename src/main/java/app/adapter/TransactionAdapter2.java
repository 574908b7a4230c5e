/*
 * Shows Review records as recent-transaction rows in row_recharge through PlanAdapter's
 * ViewHolder. Each row's complaint button calls openComplaint with that row's title as the
 * transaction id. openComplaint is an overridable hook: here it calls
 * TransactionHistoryFragment3.openComplaint with type "9", and a subclass can send the same click
 * elsewhere.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.model.Review;
import app.ui.TransactionHistoryFragment3;
import in.evletix.R;

/**
 * Recent mobile recharges: number, operator, amount, status, transaction id and date; a row's
 * complaint button raises a mobile recharge (9) complaint about it.
 */
public class TransactionAdapter2 extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {

    public Context context;
    public ArrayList<Review> transactions;

    public TransactionAdapter2(Context context, ArrayList<Review> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public PlanAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_recharge, parent, false));
    }

    @Override
    public void onBindViewHolder(PlanAdapter.ViewHolder holder, int position) {
        Review transaction = transactions.get(position);
        holder.titleText.setText(transaction.author + " " + transaction.comment + "  ₹ " + transaction.score);
        holder.statusText.setText(transaction.reply);
        holder.detailsText.setText(transaction.title + "  " + transaction.date);
        // The lambda captures this row's Review. When the holder is rebound, the listener is
        // replaced, so it always targets the row currently shown.
        holder.complaintButton.setOnClickListener(v -> openComplaint(transaction.title));
    }

    public void openComplaint(String transactionId) {
        TransactionHistoryFragment3.openComplaint("9", true, transactionId);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }
}
