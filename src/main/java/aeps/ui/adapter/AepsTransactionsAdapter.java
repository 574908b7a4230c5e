/*
 * Shows a list of AEPS transactions as cards and lets the user act on a row. onCreateViewHolder
 * inflates one row layout for every position, and onBindViewHolder copies one AepsTransaction into
 * it, treating empty text and the literal string "null" alike as missing. Each row's buttons are
 * wired once in TransactionViewHolder and find their transaction by adapter position. The
 * complaint button calls the fragment's openRaiseComplaint, the receipt button opens a
 * ReceiptDialog, and the check-status button calls checkStatus, whose reply is handled by
 * StatusResponseCallback. The bind code and the click handlers share the context and transaction
 * list, so the list must not change without the adapter being notified.
 */
package aeps.ui.adapter;

import app.api.ApiUrls;
import app.connectivity.NetworkUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import aeps.ui.AepsTransactionsFragment;
import aeps.ui.ReceiptDialog;
import app.common.AepsPreferences;
import app.common.ApiClient;
import app.common.AppUtils;
import app.model.transaction.AepsTransaction;
import app.res.ColorRes;
import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.Strings;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class AepsTransactionsAdapter extends RecyclerView.Adapter {
    /**
     * Used as the log tag here and in StatusResponseCallback, and as the receipt dialog's fragment
     * tag. Its value is the simple name of AepsTransactionsFragment.
     */
    public static final String TAG = AepsTransactionsFragment.class.getSimpleName();

    public AepsTransactionsAdapter(Context context, ArrayList<AepsTransaction> aepsTransactions) {
        this.context = context;
        this.transactions = aepsTransactions;
    }

    /**
     * Used for resources, Glide, preferences, dialogs and the receipt dialog's fragment manager.
     * The receipt click casts it to AppCompatActivity, so it must be one.
     */
    public Context context;
    /**
     * Held by reference. getItemCount, every bind and every click read it directly.
     */
    public ArrayList<AepsTransaction> transactions;

    /**
     * Asks the server for the current state of one transaction. The token and random key are read
     * from AepsPreferences on each call and sent in the Authorization and x-data-enc-cred headers,
     * and the body map is left empty. requestTag is both the transactionid query value and the id
     * that StatusResponseCallback shows in its dialog title.
     */
    public static void checkStatus(AepsTransactionsAdapter adapter, String requestTag) {
        try {
            AepsPreferences preferences = new AepsPreferences(adapter.context);
            String randomKey = preferences.getUserRandom();
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Authorization", "Bearer " + preferences.getUserToken());
            headerMap.put("x-data-enc-cred", randomKey);
            HashMap<String, String> map = new HashMap<>();

            String mURL = ApiUrls.baseUrl + "/aeps/check-status?transactionid=" + requestTag;
            Log.e(TAG, "mURL: " + mURL);
            // With no network the request is not sent, and an error dialog is shown instead.
            if (NetworkUtils.isNetworkAvailable(adapter.context)) {
                ApiClient.sendRequest(adapter.context, mURL, 0, "", map, headerMap, new StatusResponseCallback(adapter, requestTag));
            } else {
                AppUtils.showStatusDialog(adapter.context, adapter.context.getResources().getString(Strings.no_internet), "Please check your internet settings", "error");
            }
        } catch (Exception e) {
            // Any exception thrown while building or sending the request is only printed, and the
            // user sees no dialog.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }


    /**
     * Fills a recycled row from transactions.get(pos). Every text view is written on every bind,
     * either to its value or to "", so no text from an earlier row stays on screen.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

        TransactionViewHolder mHolder = (TransactionViewHolder) holder;


        final AepsTransaction transaction = transactions.get(pos);

        if (!TextUtils.isEmpty(transaction.transactionId) && !transaction.transactionId.equalsIgnoreCase("null")) {
            mHolder.txnId.setText(transaction.transactionId);
        } else {
            mHolder.txnId.setText("");
        }
        if (!TextUtils.isEmpty(transaction.insertedOn) && !transaction.insertedOn.equalsIgnoreCase("null")) {
            mHolder.txnTime.setText(transaction.insertedOn);
        } else {
            mHolder.txnTime.setText("");
        }
        // Status matching is case-insensitive, and the buttons are set for exactly four known
        // statuses. An unknown non-empty status gets the default colour, no icon and no buttons.
        // Only pending shows Check Status, and only successful shows Receipt.
        if (!TextUtils.isEmpty(transaction.statusName) && !transaction.statusName.equalsIgnoreCase("null")) {
            // Colour, icon, tint and buttons are reset first, so a recycled view that showed
            // another status carries none of it over. The matching branches below then override
            // these defaults.
            mHolder.txnStatus.setTextColor(mHolder.defaultStatusColors);
            mHolder.statusIcon.setImageDrawable(null);
            mHolder.statusIcon.clearColorFilter();
            mHolder.checkStatusButton.setVisibility(View.GONE);
            mHolder.receiptButton.setVisibility(View.GONE);
            // Refunded and pending share the warning colour and icon. Rejected uses the same icon
            // in the error colour.
            if (transaction.statusName.equalsIgnoreCase("refunded")) {
                mHolder.txnStatus.setTextColor(context.getResources().getColor(ColorRes.colorWarning));
                Glide.with(context).load(Drawables.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(mHolder.statusIcon);
                mHolder.statusIcon.setColorFilter(context.getResources().getColor(ColorRes.colorWarning));
                mHolder.checkStatusButton.setVisibility(View.GONE);
                mHolder.receiptButton.setVisibility(View.GONE);
            }
            if (transaction.statusName.equalsIgnoreCase("rejected")) {
                mHolder.txnStatus.setTextColor(context.getResources().getColor(ColorRes.colorError));
                Glide.with(context).load(Drawables.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(mHolder.statusIcon);
                mHolder.statusIcon.setColorFilter(context.getResources().getColor(ColorRes.colorError));
                mHolder.checkStatusButton.setVisibility(View.GONE);
                mHolder.receiptButton.setVisibility(View.GONE);
            }
            if (transaction.statusName.equalsIgnoreCase("pending")) {
                mHolder.txnStatus.setTextColor(context.getResources().getColor(ColorRes.colorWarning));
                Glide.with(context).load(Drawables.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(mHolder.statusIcon);
                mHolder.statusIcon.setColorFilter(context.getResources().getColor(ColorRes.colorWarning));
                mHolder.checkStatusButton.setVisibility(View.VISIBLE);
                mHolder.receiptButton.setVisibility(View.GONE);
            }
            // Successful is the only status with the check-circle icon and the visible receipt
            // button.
            if (transaction.statusName.equalsIgnoreCase("successful")) {
                mHolder.txnStatus.setTextColor(context.getResources().getColor(ColorRes.colorSuccess));
                Glide.with(context).load(Drawables.ic_check_circle_black).diskCacheStrategy(DiskCacheStrategy.ALL).into(mHolder.statusIcon);
                mHolder.statusIcon.setColorFilter(context.getResources().getColor(ColorRes.colorSuccess));
                mHolder.checkStatusButton.setVisibility(View.GONE);
                mHolder.receiptButton.setVisibility(View.VISIBLE);
            }

            // The status is shown as received, keeping its case. For example, "PENDING" stays
            // uppercase while still matching the pending branch.
            mHolder.txnStatus.setText(transaction.statusName);
        } else {
            // With no status both buttons are hidden, while the text colour and icon keep whatever
            // they already had.
            mHolder.txnStatus.setText("");
            mHolder.checkStatusButton.setVisibility(View.GONE);
            mHolder.receiptButton.setVisibility(View.GONE);

        }
        if (!TextUtils.isEmpty(transaction.mobile) && !transaction.mobile.equalsIgnoreCase("null")) {
            mHolder.mobile.setText(transaction.mobile);
        } else {
            mHolder.mobile.setText("");
        }

        if (!TextUtils.isEmpty(transaction.aadharNumber) && !transaction.aadharNumber.equalsIgnoreCase("null")) {
            mHolder.aadhaar.setText(transaction.aadharNumber);
        } else {
            mHolder.aadhaar.setText("");
        }
        // Amount is written only for Withdrawal. Other types, or a missing type, show no amount.
        if ("Withdrawal".equals(transaction.transactionType)) {
            if (!TextUtils.isEmpty(transaction.amount) && !transaction.amount.equalsIgnoreCase("null")) {
                mHolder.amount.setText(transaction.amount);
            } else {
                mHolder.amount.setText("");
            }
        } else {
            mHolder.amount.setText("");
        }
        // A remark that is null, empty or "null" hides the whole remark row instead of showing a
        // blank line.
        if (transaction.remark != null) {
            if (!TextUtils.isEmpty(transaction.remark) && !transaction.remark.equalsIgnoreCase("null")) {
                mHolder.remarkLayout.setVisibility(View.VISIBLE);
                mHolder.remark.setText(transaction.remark);
            } else {
                mHolder.remarkLayout.setVisibility(View.GONE);
                mHolder.remark.setText("");
            }
        } else {
            mHolder.remarkLayout.setVisibility(View.GONE);
            mHolder.remark.setText("");
        }

        // "#.0" keeps exactly one decimal and drops a zero integer part, so "12.34" becomes
        // "12.3", "7" becomes "7.0" and "0.5" becomes ".5".
        DecimalFormat df = new DecimalFormat("#.0");
        // Cleared first because the checks below only ever write a value and never clear the view.
        mHolder.commission.setText("");
        // Any commission string that is present must parse as a double, because Double.parseDouble
        // throws NumberFormatException otherwise.
        if (transaction.superDistributorCommission != null) {
            if (!TextUtils.isEmpty(transaction.superDistributorCommission) && !transaction.superDistributorCommission.equalsIgnoreCase("null")) {
                mHolder.commission.setText(df.format(Double.parseDouble(transaction.superDistributorCommission)));
            }
        }
        // Each later non-empty commission field overwrites the earlier one, so the last present of
        // the four fields wins. If none is present, the view is left empty.
        if (transaction.masterDistributorCommission != null) {
            if (!TextUtils.isEmpty(transaction.masterDistributorCommission) && !transaction.masterDistributorCommission.equalsIgnoreCase("null")) {
                mHolder.commission.setText(df.format(Double.parseDouble(transaction.masterDistributorCommission)));
            }
        }
        if (transaction.distributorCommission != null) {
            if (!TextUtils.isEmpty(transaction.distributorCommission) && !transaction.distributorCommission.equalsIgnoreCase("null")) {
                mHolder.commission.setText(df.format(Double.parseDouble(transaction.distributorCommission)));
            }
        }
        if (transaction.agentCommission != null) {
            if (!TextUtils.isEmpty(transaction.agentCommission) && !transaction.agentCommission.equalsIgnoreCase("null")) {
                mHolder.commission.setText(df.format(Double.parseDouble(transaction.agentCommission)));
            }
        }
    }

    /**
     * Every position uses the same row layout, so viewType is not read. The view is inflated
     * against parent with attach set to false, so the RecyclerView adds it itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransactionViewHolder(LayoutInflater.from(context).inflate(LayoutRes.row_rv_item_aeps_get_transactions, parent, false));
    }

    /**
     * Holds one row's views and wires its buttons once. The handlers look up their transaction
     * with getAdapterPosition at click time rather than with a position saved at bind time.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView txnId, mobile, aadhaar, amount, remark, commission, txnStatus, txnTime;
        public LinearLayout remarkLayout;
        public FrameLayout checkStatusButton, complainButton, receiptButton;
        public ImageView statusIcon;
        /**
         * The status text's colours as inflated, captured before any bind changes them.
         * onBindViewHolder restores them for statuses that are not one of the four known ones.
         */
        private final ColorStateList defaultStatusColors;

        public TransactionViewHolder(final View itemView) {
            super(itemView);
            statusIcon = itemView.findViewById(IdRes.aeps_history_img_checked);
            remarkLayout = itemView.findViewById(IdRes.ll_aeps_history_remark);
            MaterialCardView card1 = itemView.findViewById(IdRes.aeps_history_card_1);
            checkStatusButton = itemView.findViewById(IdRes.flCheckStatus);
            receiptButton = itemView.findViewById(IdRes.flReceipt);
            complainButton = itemView.findViewById(IdRes.flComplain);
            txnTime = itemView.findViewById(IdRes.aeps_history_txt_time);
            txnStatus = itemView.findViewById(IdRes.aeps_history_txt_status);
            defaultStatusColors = txnStatus.getTextColors();
            txnId = itemView.findViewById(IdRes.aeps_history_txt_transaction_id);
            mobile = itemView.findViewById(IdRes.aeps_history_txt_mobile);
            aadhaar = itemView.findViewById(IdRes.aeps_history_txt_aadhaar);
            amount = itemView.findViewById(IdRes.aeps_history_txt_amount);
            remark = itemView.findViewById(IdRes.aeps_history_txt_remark);
            commission = itemView.findViewById(IdRes.aeps_history_txt_commission);
            // Service id 7 is passed as a string along with the clicked row's transaction id.
            // getAdapterPosition can be NO_POSITION (-1) during layout changes, and then the
            // click is ignored.
            complainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String service_id = String.valueOf(7);
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AepsTransactionsFragment.openRaiseComplaint(service_id, true, transactions.get(position).transactionId);
                }
            });
            receiptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog and bundle are built before the position check, so on NO_POSITION
                    // they are simply dropped.
                    final ReceiptDialog dialog = new ReceiptDialog();
                    Bundle args = new Bundle();
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The whole transaction is passed as a Parcelable under the key "Transaction",
                    // so that key must match the one ReceiptDialog reads.
                    args.putParcelable("Transaction", transactions.get(position));
                    dialog.setArguments(args);
                    dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), TAG);
                }
            });

            checkStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This handler has no NO_POSITION check. With position -1, transactions.get
                    // throws, the catch prints it, and no request is sent.
                    try {
                        checkStatus(AepsTransactionsAdapter.this, transactions.get(getAdapterPosition()).transactionId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
