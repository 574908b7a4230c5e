package app.ui;

import android.view.View;

import app.data.model.Transaction;
import in.evletix.R;

/**
 * The withdraw history's search: keeps the loaded withdrawals whose id, account or status holds the
 * typed text, then swaps the shimmer for the list, or for the no-data panel when nothing matches.
 * A search that fires after the fragment has detached does nothing.
 */
public class EmptyRunnable implements Runnable {
    public final WithdrawHistoryFragment fragment;

    public EmptyRunnable(WithdrawHistoryFragment feed) {
        this.fragment = feed;
    }

    @Override
    public void run() {
        if (WithdrawHistoryFragment.appContext == null) return;
        String text = fragment.searchEdit.getText().toString().trim().toLowerCase();
        fragment.filteredTransactions.clear();
        for (Transaction t : fragment.allTransactions) {
            if ((t.transactionId + " " + t.mobile + " " + t.status).toLowerCase().contains(text)) {
                fragment.filteredTransactions.add(t);
            }
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.shimmerLayout.stopShimmer();
        fragment.shimmerLayout.setVisibility(View.GONE);
        boolean found = !fragment.filteredTransactions.isEmpty();
        fragment.historyList.setVisibility(found ? View.VISIBLE : View.GONE);
        fragment.errorLayout.setVisibility(found ? View.GONE : View.VISIBLE);
        if (!found) {
            fragment.showError(WithdrawHistoryFragment.appContext.getResources().getDrawable(R.drawable.ic_no_data), "No Data Found",
                    WithdrawHistoryFragment.appContext.getResources().getString(R.string.no_data));
        }
    }
}
