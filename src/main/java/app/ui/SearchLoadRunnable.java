package app.ui;

import android.view.View;

import app.data.model.Transaction;

import in.evletix.R;

/**
 * Runs the history search: keeps the loaded deposits whose id, mobile or status holds the typed
 * text, then swaps the shimmer for the list, or for the no-data panel when nothing matches.
 */
public class SearchLoadRunnable implements Runnable {
    public final TransactionHistoryFragment2 fragment;

    public SearchLoadRunnable(TransactionHistoryFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Both sides are lowercased, so the match ignores case. Empty text matches every loaded
        // transaction.
        String text = fragment.searchView.getText().toString().trim().toLowerCase();
        fragment.filteredTransactions.clear();
        for (Transaction t : fragment.transactions) {
            // Fields are joined with spaces, so text spanning the end of the id and the start of
            // the mobile also matches. A null field becomes "null".
            if ((t.transactionId + " " + t.mobile + " " + t.status).toLowerCase().contains(text)) {
                fragment.filteredTransactions.add(t);
            }
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.shimmerLayout.stopShimmer();
        fragment.shimmerLayout.setVisibility(View.GONE);
        boolean found = !fragment.filteredTransactions.isEmpty();
        fragment.recyclerView.setVisibility(found ? View.VISIBLE : View.GONE);
        fragment.errorLayout.setVisibility(found ? View.GONE : View.VISIBLE);
        if (!found) {
            // Relies on the static TransactionHistoryFragment2.context having been set.
            fragment.showError(TransactionHistoryFragment2.context.getResources().getDrawable(R.drawable.ic_no_data), "No Data Found",
                    TransactionHistoryFragment2.context.getResources().getString(R.string.no_data));
        }
    }
}
