package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.data.model.Review;
import app.ui.DthTransactionFragment;

/**
 * Recent DTH recharges: the rows of TransactionAdapter2, whose complaint button raises a DTH
 * recharge (11) complaint.
 */
public class TransactionAdapter extends TransactionAdapter2 {

    public TransactionAdapter(Context context, ArrayList<Review> transactions) {
        super(context, transactions);
    }

    /**
     * Only the complaint target differs from TransactionAdapter2; the rows and their binding are
     * inherited.
     */
    @Override
    public void openComplaint(String transactionId) {
        DthTransactionFragment.openRaiseComplaint("11", true, transactionId);
    }
}
