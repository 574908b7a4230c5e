/*
 * Fills each RecyclerView row with one Transaction from a shared list and wires three row actions.
 * Binding shows an empty value or the literal text "null" as blank. The status text picks the
 * colour, the icon and which action is visible, and the shown commission is the one whose type
 * matches the transaction's commission type. The receipt action opens a receipt dialog, the
 * complaint action hands the transaction id to TransactionHistoryFragment, and check-status calls
 * fetchTransactionDetails, which requests that id's details and passes the reply to a
 * LogResponseListener built with this adapter.
 */
package app.ui.adapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;

import androidx.appcompat.app.AppCompatActivity;

import app.connectivity.NetworkUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import app.dmt.R;
import app.dmt.api.ApiUrls;
import app.dmt.model.Transaction;
import app.dmt.network.ApiClient;
import app.dmt.network.PrefsHelper;
import app.dmt.network.UiUtils;
import app.dmt.ui.TransactionHistoryFragment;
import app.dmt.ui.TransactionReceiptFragment;


import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows are reused, so anything a bind leaves unset keeps the value from the row's earlier
 * transaction.
 */
public class TransactionAdapter2 extends RecyclerView.Adapter<TransactionAdapter2.TransactionViewHolder> {
    /**
     * Must be an AppCompatActivity for the receipt action, which casts it to reach the fragment
     * manager.
     */
    public Context context;
    /**
     * Held by reference, so getItemCount and the click handlers see the caller's list as it is at
     * the time of use.
     */
    public ArrayList<Transaction> transactions;

    public TransactionAdapter2(Context context, ArrayList<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_dmt_transaction, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        Transaction transaction = transactions.get(position);

        // Each text field follows this rule: a null, empty or "null" value, in any case, shows as
        // an empty string, which also clears text left over from an earlier bind.
        if (!TextUtils.isEmpty(transaction.transactionId) && !transaction.transactionId.equalsIgnoreCase("null")) {
            holder.transactionIdText.setText(transaction.transactionId);
        } else {
            holder.transactionIdText.setText("");
        }

        if (!TextUtils.isEmpty(transaction.transactionTime) && !transaction.transactionTime.equalsIgnoreCase("null")) {
            holder.timeText.setText(transaction.transactionTime);
        } else {
            holder.timeText.setText("");
        }

        // The four status checks ignore case, and at most one can match. A non-empty status
        // outside the four still gets its text, while the colour, the icon and both action layouts
        // keep what the row held before.
        if (!TextUtils.isEmpty(transaction.status) && !transaction.status.equalsIgnoreCase("null")) {
            if (transaction.status.equalsIgnoreCase("refunded")) {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.colorWarning));

                Glide.with(context).load(R.drawable.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                holder.checkedImage.setColorFilter(context.getResources().getColor(R.color.colorWarning));

                // Refunded and rejected rows offer neither action. Only pending offers
                // check-status, and only successful offers the receipt.
                holder.checkStatusLayout.setVisibility(View.GONE);
                holder.receiptLayout.setVisibility(View.GONE);
            }
            if (transaction.status.equalsIgnoreCase("rejected")) {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.colorError));

                Glide.with(context).load(R.drawable.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                holder.checkedImage.setColorFilter(context.getResources().getColor(R.color.colorError));

                holder.checkStatusLayout.setVisibility(View.GONE);
                holder.receiptLayout.setVisibility(View.GONE);
            }
            if (transaction.status.equalsIgnoreCase("pending")) {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.colorWarning));

                Glide.with(context).load(R.drawable.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                holder.checkedImage.setColorFilter(context.getResources().getColor(R.color.colorWarning));

                holder.checkStatusLayout.setVisibility(View.VISIBLE);
                holder.receiptLayout.setVisibility(View.GONE);
            }
            if (transaction.status.equalsIgnoreCase("successful")) {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.colorSuccess));

                Glide.with(context).load(R.drawable.ic_check_circle_black).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                holder.checkedImage.setColorFilter(context.getResources().getColor(R.color.colorSuccess));

                holder.checkStatusLayout.setVisibility(View.GONE);
                holder.receiptLayout.setVisibility(View.VISIBLE);
            }
            holder.statusText.setText(transaction.status);

        } else {
            // Without a status both actions are hidden, but the colour and the icon are not reset.
            holder.statusText.setText("");
            holder.checkStatusLayout.setVisibility(View.GONE);
            holder.receiptLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(transaction.mobileNumber) && !transaction.mobileNumber.equalsIgnoreCase("null")) {
            holder.mobileText.setText(transaction.mobileNumber);
        } else {
            holder.mobileText.setText("");
        }

        // Double.toString shows 150 as "150.0", and from 10 million up it uses exponent form, as
        // in "1.0E7".
        holder.amountText.setText(Double.toString(transaction.amount));

        if (!TextUtils.isEmpty(transaction.aadhaarNumber) && !transaction.aadhaarNumber.equalsIgnoreCase("null")) {
            holder.aadhaarText.setText(transaction.aadhaarNumber);
        } else {
            holder.aadhaarText.setText("");
        }

        if (!TextUtils.isEmpty(transaction.refTxnId) && !transaction.refTxnId.equalsIgnoreCase("null")) {
            holder.refTxnText.setText(transaction.refTxnId);
        } else {
            holder.refTxnText.setText("");
        }

        // Zero, negative and NaN charges all fail the test and show "0.0". A charge of 25 shows
        // "25.0".
        double serviceCharge = transaction.serviceCharge;
        if (serviceCharge > 0) {
            holder.serviceChargeText.setText(Double.toString(serviceCharge));
        } else {
            holder.serviceChargeText.setText("0.0");
        }

        // Keeps at most two decimals and drops trailing zeros, so "5.00" shows "5" and "3.10"
        // shows "3.1".
        DecimalFormat df = new DecimalFormat("#.##");
        // Cleared first so that a row where every slot misses shows nothing, not the previous
        // transaction's commission.
        holder.commissionText.setText("");

        // The commission shown is the one paired with the type that matches the transaction's commission type
        if (transaction.firstCommissionType != null) {
            // commissionType must be non-null whenever a slot type is set, because it is
            // dereferenced here. The match ignores case, so "imps" equals "IMPS".
            if (transaction.commissionType.compareToIgnoreCase(transaction.firstCommissionType) == 0) {
                // The commission must parse as a double, since a string such as "abc" makes
                // Double.parseDouble throw during the bind.
                if (transaction.firstCommission != null && !TextUtils.isEmpty(transaction.firstCommission) && !transaction.firstCommission.equalsIgnoreCase("null")) {
                    holder.commissionText.setText(df.format(Double.parseDouble(transaction.firstCommission)));
                }
            }
        }

        // The slots are checked in order, and each match overwrites the text. If several slot
        // types equal commissionType, the last matching slot wins. If none matches, the text is
        // left empty.
        if (transaction.secondCommissionType != null) {
            if (transaction.commissionType.compareToIgnoreCase(transaction.secondCommissionType) == 0) {
                if (transaction.secondCommission != null && !TextUtils.isEmpty(transaction.secondCommission) && !transaction.secondCommission.equalsIgnoreCase("null")) {
                    holder.commissionText.setText(df.format(Double.parseDouble(transaction.secondCommission)));
                }
            }
        }

        if (transaction.thirdCommissionType != null) {
            if (transaction.commissionType.compareToIgnoreCase(transaction.thirdCommissionType) == 0) {
                if (transaction.thirdCommission != null && !TextUtils.isEmpty(transaction.thirdCommission) && !transaction.thirdCommission.equalsIgnoreCase("null")) {
                    holder.commissionText.setText(df.format(Double.parseDouble(transaction.thirdCommission)));
                }
            }
        }

        if (transaction.fourthCommissionType != null) {
            if (transaction.commissionType.compareToIgnoreCase(transaction.fourthCommissionType) == 0) {
                if (transaction.fourthCommission != null && !TextUtils.isEmpty(transaction.fourthCommission) && !transaction.fourthCommission.equalsIgnoreCase("null")) {
                    holder.commissionText.setText(df.format(Double.parseDouble(transaction.fourthCommission)));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * It is an inner class so its click handlers can read the adapter's transactions and context.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        public ImageView checkedImage;
        public FrameLayout checkStatusLayout, receiptLayout, complainLayout;
        public MaterialTextView timeText, statusText, transactionIdText, mobileText, aadhaarText, amountText, refTxnText, serviceChargeText, commissionText;

        /**
         * Listeners are set once per holder and serve every transaction later bound to it, so each
         * handler looks up its transaction through getAdapterPosition at click time.
         */
        public TransactionViewHolder(View itemView) {
            super(itemView);

            checkedImage = itemView.findViewById(R.id.aeps_history_img_checked);
            LinearLayout layout = itemView.findViewById(R.id.ll_aeps_history_remark);
            MaterialCardView card = itemView.findViewById(R.id.aeps_history_card_1);

            checkStatusLayout = itemView.findViewById(R.id.flCheckStatus);
            receiptLayout = itemView.findViewById(R.id.flReceipt);
            complainLayout = itemView.findViewById(R.id.flComplain);

            timeText = itemView.findViewById(R.id.aeps_history_txt_time);
            statusText = itemView.findViewById(R.id.aeps_history_txt_status);
            transactionIdText = itemView.findViewById(R.id.aeps_history_txt_transaction_id);
            mobileText = itemView.findViewById(R.id.aeps_history_txt_mobile);
            aadhaarText = itemView.findViewById(R.id.aeps_history_txt_aadhaar);
            amountText = itemView.findViewById(R.id.aeps_history_txt_amount);
            MaterialTextView remarkText = itemView.findViewById(R.id.aeps_history_txt_remark);
            refTxnText = itemView.findViewById(R.id.aeps_history_txt_ref_txn);
            serviceChargeText = itemView.findViewById(R.id.aeps_history_txt_service_charge);
            commissionText = itemView.findViewById(R.id.aeps_history_txt_commision);

            complainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String complainType = String.valueOf(17);
                    int position = getAdapterPosition();
                    // NO_POSITION means the row is no longer tied to a list item, for example
                    // after a removal while layout is pending, and the click is then ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    TransactionHistoryFragment.openComplaint(complainType, true, transactions.get(position).transactionId);
                }
            });

            receiptLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransactionReceiptFragment receiptFragment = new TransactionReceiptFragment();
                    Bundle bundle = new Bundle();
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The whole Transaction goes in as a Parcelable under "Transaction", with
                    // "SendMore" set to false.
                    bundle.putParcelable("Transaction", transactions.get(position));
                    bundle.putBoolean("SendMore", false);
                    receiptFragment.setArguments(bundle);
                    receiptFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "q");
                }
            });

            checkStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // This handler has no NO_POSITION check. get(-1) throws
                        // IndexOutOfBoundsException, which the catch prints, and the click then
                        // does nothing.
                        fetchTransactionDetails(TransactionAdapter2.this, transactions.get(getAdapterPosition()).transactionId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Takes the adapter explicitly because it is static, and the response listener gets the same
     * adapter along with txnId. Exceptions are printed and not rethrown.
     */
    public static void fetchTransactionDetails(TransactionAdapter2 transactionAdapter, String txnId) {
        try {

            PrefsHelper prefsHelper = new PrefsHelper(transactionAdapter.context);
            HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap<String, String> params = new HashMap<>();

            // txnId is appended as given, so "TX123" ends the address with "?transactionid=TX123".
            // params stays empty.
            String mURL = ApiUrls.transactionDetailsUrl + "?transactionid=" + txnId;
            Log.e("q", "mURL: " + mURL);

            // When there is no network, no request is sent, the no_internet dialog is shown and
            // the listener is never called.
            if (NetworkUtils.isNetworkAvailable(transactionAdapter.context)) {
                ApiClient.sendRequest(transactionAdapter.context, mURL, 0, "", params,
                        header, new LogResponseListener(transactionAdapter, txnId));
            } else {
                UiUtils.showStatusDialog(transactionAdapter.context,
                        transactionAdapter.context.getResources().getString(R.string.no_internet),
                        "Please check your internet settings", 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
