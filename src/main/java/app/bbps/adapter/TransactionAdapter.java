/*
 * Shows a list of bill-payment transactions as RecyclerView rows and wires three row actions:
 * raise a complaint, open a receipt dialog and request a fresh transaction status. Binding reads
 * each BillTransaction by position and writes every text field, blanking values that are empty or
 * the literal text "null". The status decides the color, the icon and which action buttons are
 * visible. Click handlers look up the row's position when clicked and read that entry from the
 * same shared list. The context is used for inflating views, resources, Glide and network calls,
 * and is cast to AppCompatActivity when a receipt opens.
 */
package app.bbps.adapter;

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

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import app.resources.ColorRes;
import app.resources.Drawable2;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.bbps.StringRes;
import app.bbps.config.ApiUrls;
import e.a.d.c.data.BillTransaction;
import app.bbps.ui.BbpsTransactionFragment;
import app.bbps.ui.ReceiptFragment;
import app.util.ApiClient;
import app.util.PreferenceStore;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter keeps the list reference it is given rather than a copy, so a caller that changes
 * the list must notify the adapter for rows to follow.
 */
public class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be an AppCompatActivity for the receipt click, because that handler casts it to reach
     * the support fragment manager.
     */
    public Context context;
    public ArrayList<BillTransaction> transactions;

    /**
     * Inner (non-static) holder, so its click listeners can reach the adapter's list and context;
     * the listeners are attached once, when the holder is created.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkedImage;
        public FrameLayout checkStatusLayout;
        public FrameLayout complainLayout;
        public MaterialTextView inputParamLabel;
        public FrameLayout receiptLayout;
        public MaterialTextView aadhaarText;
        public MaterialTextView amountText;
        public MaterialTextView inputValueText;
        public MaterialTextView mobileText;
        public MaterialTextView refTxnText;
        public MaterialTextView serviceChargeText;
        public MaterialTextView statusText;
        /**
         * Captured straight from the inflated layout, before any bind changes the color, so
         * onBindViewHolder can restore the default color on a recycled row.
         */
        public ColorStateList statusDefaultColors;
        public MaterialTextView timeText;
        public MaterialTextView transactionIdText;

        public TransactionViewHolder(final View view) {
            super(view);
            this.checkedImage = view.findViewById(IdRes.aeps_history_img_checked);
            LinearLayout linearLayout = view.findViewById(IdRes.ll_aeps_history_remark);
            MaterialCardView materialCardView = view.findViewById(IdRes.aeps_history_card_1);
            this.checkStatusLayout = view.findViewById(IdRes.flCheckStatus);
            this.receiptLayout = view.findViewById(IdRes.flReceipt);
            this.complainLayout = view.findViewById(IdRes.flComplain);
            this.timeText = view.findViewById(IdRes.aeps_history_txt_time);
            this.statusText = view.findViewById(IdRes.aeps_history_txt_status);
            this.statusDefaultColors = this.statusText.getTextColors();
            this.transactionIdText = view.findViewById(IdRes.aeps_history_txt_transaction_id);
            this.mobileText = view.findViewById(IdRes.aeps_history_txt_mobile);
            this.aadhaarText = view.findViewById(IdRes.aeps_history_txt_aadhaar);
            this.amountText = view.findViewById(IdRes.aeps_history_txt_amount);
            MaterialTextView materialTextView = view.findViewById(IdRes.aeps_history_txt_remark);
            this.refTxnText = view.findViewById(IdRes.aeps_history_txt_ref_txn);
            this.serviceChargeText = view.findViewById(IdRes.aeps_history_txt_service_charge);
            this.inputParamLabel = view.findViewById(IdRes.aeps_history_label_input_param);
            this.inputValueText = view.findViewById(IdRes.aeps_history_txt_input_value);
            // The position is read at click time rather than stored at bind time, so the handler
            // follows the row after recycling or list changes.
            this.complainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    // The complaint form opens with a fixed type value of "6" and the row's
                    // transaction id. A click during a layout change can return NO_POSITION (-1),
                    // and is then ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    BbpsTransactionFragment.openRaiseComplaint(String.valueOf(6), true, TransactionAdapter.this.transactions.get(position).transactionId);
                }
            });
            this.receiptLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    // The whole BillTransaction goes to the dialog as a Parcelable under the key
                    // "Transaction", and the dialog is shown with the tag "m".
                    ReceiptFragment receiptFragment = new ReceiptFragment();
                    Bundle bundle = new Bundle();
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    bundle.putParcelable("Transaction", TransactionAdapter.this.transactions.get(position));
                    receiptFragment.setArguments(bundle);
                    receiptFragment.show(((AppCompatActivity) TransactionAdapter.this.context).getSupportFragmentManager(), "m");
                }
            });
            // Status is requested by refTxnId, not transactionId. Any exception raised, including
            // one from the position lookup, is printed and dropped.
            checkStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    try {
                        app.bbps.adapter.TransactionAdapter.checkTransactionStatus(TransactionAdapter.this,transactions.get(getAdapterPosition()).refTxnId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // Requests the current status of a transaction, or shows a no-internet message when offline.
    public static void checkTransactionStatus(TransactionAdapter transactionAdapter, final String refTxnID) {
        try {
            PreferenceStore preferenceStore = new PreferenceStore(transactionAdapter.context);
            HashMap hashMap = new HashMap();
            // The header map holds a single bearer Authorization entry built from the stored user
            // token; the request parameters map stays empty.
            hashMap.put("Authorization", "Bearer " + PreferenceStore.getUserToken());
            HashMap<String, String> hashMap2 = new HashMap<>();
            String str = ApiUrls.transactionStatusUrl + "?txnrefid=" + refTxnID;
            Log.e("m", "mURL: " + str);
            // Connectivity is checked before sending. When offline, the dialog uses the localized
            // no-internet title and a fixed message, and no request is made.
            if (app.connectivity.NetworkUtils.isNetworkAvailable(transactionAdapter.context)) {
                // Method 0 with an empty body and empty params. The result is handled by
                // StatusCallback, which receives the same id.
                ApiClient.sendRequest(transactionAdapter.context, str, 0, "", hashMap2, hashMap, new StatusCallback(transactionAdapter, refTxnID));
                return;
            }
            Context context = transactionAdapter.context;
            UiUtils.showTransactionStatusDialog(context, context.getResources().getString(StringRes.no_internet), "Please check your internet settings", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TransactionAdapter(Context context, ArrayList<BillTransaction> arrayList) {
        this.context = context;
        this.transactions = arrayList;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TransactionViewHolder transactionViewHolder = (TransactionViewHolder) viewHolder;
        BillTransaction billTransaction = this.transactions.get(position);
        if (TextUtils.isEmpty(billTransaction.transactionId) || billTransaction.transactionId.equalsIgnoreCase("null")) {
            transactionViewHolder.transactionIdText.setText("");
        } else {
            transactionViewHolder.transactionIdText.setText(billTransaction.transactionId);
        }
        if (TextUtils.isEmpty(billTransaction.time) || billTransaction.time.equalsIgnoreCase("null")) {
            transactionViewHolder.timeText.setText("");
        } else {
            transactionViewHolder.timeText.setText(billTransaction.time);
        }
        // The recycled row's color and icon are reset; a known status below sets them again.
        transactionViewHolder.statusText.setTextColor(transactionViewHolder.statusDefaultColors);
        // Clearing Glide stops an earlier, still pending load from landing on this recycled row's
        // image.
        com.bumptech.glide.Glide.with(this.context).clear(transactionViewHolder.checkedImage);
        transactionViewHolder.checkedImage.clearColorFilter();
        // With no status, both actions are hidden and the icon stays cleared from the reset above.
        if (TextUtils.isEmpty(billTransaction.status) || billTransaction.status.equalsIgnoreCase("null")) {
            transactionViewHolder.statusText.setText("");
            transactionViewHolder.checkStatusLayout.setVisibility(View.GONE);
            transactionViewHolder.receiptLayout.setVisibility(View.GONE);
        } else {
            // The status checks are independent and case-insensitive. The action visibility is
            // reset first, so an unknown status keeps check status and shows no receipt.
            transactionViewHolder.checkStatusLayout.setVisibility(View.VISIBLE);
            transactionViewHolder.receiptLayout.setVisibility(View.GONE);
            // Examples: "Successful" gives the success color, the check icon and both actions.
            // "Refunded" and "rejected" hide both actions. "Pending" keeps only check status.
            // "Failed" matches nothing, so it keeps the default color, has no icon and keeps only
            // check status.
            if (billTransaction.status.equalsIgnoreCase("refunded")) {
                transactionViewHolder.statusText.setTextColor(this.context.getResources().getColor(ColorRes.colorWarning));
                com.bumptech.glide.Glide.with(this.context).load(Drawable2.ic_warning).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(transactionViewHolder.checkedImage);
                transactionViewHolder.checkedImage.setColorFilter(this.context.getResources().getColor(ColorRes.colorWarning));
                transactionViewHolder.checkStatusLayout.setVisibility(View.GONE);
                transactionViewHolder.receiptLayout.setVisibility(View.GONE);
            }
            if (billTransaction.status.equalsIgnoreCase("rejected")) {
                transactionViewHolder.statusText.setTextColor(this.context.getResources().getColor(ColorRes.colorError));
                com.bumptech.glide.Glide.with(this.context).load(Drawable2.ic_warning).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(transactionViewHolder.checkedImage);
                transactionViewHolder.checkedImage.setColorFilter(this.context.getResources().getColor(ColorRes.colorError));
                transactionViewHolder.checkStatusLayout.setVisibility(View.GONE);
                transactionViewHolder.receiptLayout.setVisibility(View.GONE);
            }
            if (billTransaction.status.equalsIgnoreCase("pending")) {
                transactionViewHolder.statusText.setTextColor(this.context.getResources().getColor(ColorRes.colorWarning));
                com.bumptech.glide.Glide.with(this.context).load(Drawable2.ic_warning).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(transactionViewHolder.checkedImage);
                transactionViewHolder.checkedImage.setColorFilter(this.context.getResources().getColor(ColorRes.colorWarning));
                transactionViewHolder.checkStatusLayout.setVisibility(View.VISIBLE);
                transactionViewHolder.receiptLayout.setVisibility(View.GONE);
            }
            if (billTransaction.status.equalsIgnoreCase("successful")) {
                transactionViewHolder.statusText.setTextColor(this.context.getResources().getColor(ColorRes.colorSuccess));
                com.bumptech.glide.Glide.with(this.context).load(Drawable2.ic_check_circle_black).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(transactionViewHolder.checkedImage);
                transactionViewHolder.checkedImage.setColorFilter(this.context.getResources().getColor(ColorRes.colorSuccess));
                transactionViewHolder.checkStatusLayout.setVisibility(View.VISIBLE);
                transactionViewHolder.receiptLayout.setVisibility(View.VISIBLE);
            }
            // The status is shown as received, in its original case, whatever branch chose the
            // color.
            transactionViewHolder.statusText.setText(billTransaction.status);
        }
        if (TextUtils.isEmpty(billTransaction.mobile) || billTransaction.mobile.equalsIgnoreCase("null")) {
            transactionViewHolder.mobileText.setText("");
        } else {
            transactionViewHolder.mobileText.setText(billTransaction.mobile);
        }
        if (TextUtils.isEmpty(billTransaction.aadhaar) || billTransaction.aadhaar.equalsIgnoreCase("null")) {
            transactionViewHolder.aadhaarText.setText("");
        } else {
            transactionViewHolder.aadhaarText.setText(billTransaction.aadhaar);
        }
        if (!TextUtils.isEmpty(billTransaction.refTxnId) && !billTransaction.refTxnId.equalsIgnoreCase("null")) {
            transactionViewHolder.refTxnText.setText(billTransaction.refTxnId);
        } else {
            transactionViewHolder.refTxnText.setText("");
        }
        // Only positive amounts are shown; zero or below is blank. Double.toString turns 100 into
        // "100.0" and uses exponent form from ten million up, for example "1.0E7".
        if (billTransaction.amount > 0) {
            transactionViewHolder.amountText.setText(Double.toString(billTransaction.amount));
        } else {
            transactionViewHolder.amountText.setText("");
        }
        if (TextUtils.isEmpty(billTransaction.serviceCharge) || billTransaction.serviceCharge.equalsIgnoreCase("null")) {
            transactionViewHolder.serviceChargeText.setText("");
        } else {
            transactionViewHolder.serviceChargeText.setText(billTransaction.serviceCharge);
        }
        if (TextUtils.isEmpty(billTransaction.inputParamName) || billTransaction.inputParamName.equalsIgnoreCase("null")) {
            transactionViewHolder.inputParamLabel.setText("");
        } else {
            // A name such as "Account" is shown as "Account :", matching the value text that
            // follows.
            transactionViewHolder.inputParamLabel.setText(billTransaction.inputParamName + " :");
        }
        if (!TextUtils.isEmpty(billTransaction.inputParamValue) && !billTransaction.inputParamValue.equalsIgnoreCase("null")) {
            transactionViewHolder.inputValueText.setText(billTransaction.inputParamValue);
        } else {
            transactionViewHolder.inputValueText.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent but without attaching lets the row take its layout params from
        // the parent while RecyclerView attaches it itself.
        return new TransactionViewHolder(LayoutInflater.from(this.context).inflate(LayoutRes.row_bbps_transaction, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.transactions.size();
    }
}
