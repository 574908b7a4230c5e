/*
 * Binds a list of Transaction records to rows from the wallet-transaction layout, showing each
 * field as text and giving the status a color, an icon and, for pending and successful rows, a
 * check-status control. The adapter keeps the context and the list it was given.
 * onCreateViewHolder inflates a row, the holder looks up its views and installs its click handlers
 * once, and onBindViewHolder fills the row for each position. The complaint button and the
 * complaint layout open a top-up complaint of type "5" through TransactionHistoryFragment2. The
 * check-status layout calls checkTransactionStatus, which queries the pending-status URL with a
 * bearer token and passes the reply, with the row position, to TransactionStatusListener.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import app.api.ApiUrls;
import app.connectivity.NetworkUtils;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.SessionPreferences;
import app.data.model.Transaction;
import app.helpers.ViewUtils;
import app.ui.TransactionHistoryFragment2;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletTransactionAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate rows, load icons, resolve colors and strings, and as the owner of the
     * dialogs shown here.
     */
    public Context context;
    /**
     * Held by reference, not copied; item counts and position lookups read this list directly.
     */
    public ArrayList<Transaction> transactions;

    public WalletTransactionAdapter(Context context, ArrayList<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    /**
     * Appends "?transactionid=" and the id to ApiUrls.pgPendingStatusUrl, so id TX1 gives
     * "<pgPendingStatusUrl>?transactionid=TX1". The row position is forwarded only to
     * TransactionStatusListener. Any exception is caught and printed.
     */
    public static void checkTransactionStatus(WalletTransactionAdapter walletTransactionAdapter, String transactionId, int position) {
        try {
            String mURL;
            // The new instance is discarded; only its construction happens before the static token
            // getter is read.
            new SessionPreferences(walletTransactionAdapter.context);
            HashMap headers = new HashMap();

            headers.put("Authorization", "Bearer "+ SessionPreferences.getUserToken());
            // Left empty because the id travels in the query string.
            HashMap<String, String> mAPIParams = new HashMap<>();
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.pgPendingStatusUrl);
            sb.append("?transactionid=");
            sb.append(transactionId);
            mURL = sb.toString();

            Log.e("a1", "mURL: " + mURL);
            if (NetworkUtils.isNetworkAvailable(walletTransactionAdapter.context)) {
                ApiClient.request(walletTransactionAdapter.context, mURL, 0, "", mAPIParams, headers, new TransactionStatusListener(walletTransactionAdapter, transactionId, position));
                // Returning here keeps the no-internet dialog below for the offline case only.
                return;
            }
            AppUtils.showStatusDialog(walletTransactionAdapter.context, walletTransactionAdapter.context.getResources().getString(R.string.no_internet), "Please check your internet settings", 0);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Opens a wallet top-up complaint (type "5") for the row.
     */
    public static void onRaiseComplaintClick(Transaction transaction, View view) {
        TransactionHistoryFragment2.openRaiseComplaint(String.valueOf(5), true, transaction.transactionId);
    }

    @Override
    public int getItemCount() {
        return this.transactions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Each text field shows empty text for an empty value, a null, or the literal "null" in
        // any case; setting text in every case stops a recycled holder from keeping an earlier
        // row's values.
        TransactionViewHolder aePSTransactionViewHolder = (TransactionViewHolder) viewHolder;
        final Transaction aEPSTransaction = this.transactions.get(i);
        if (TextUtils.isEmpty(aEPSTransaction.transactionId) || aEPSTransaction.transactionId.equalsIgnoreCase("null")) {
            aePSTransactionViewHolder.transactionIdText.setText("");
        } else {
            aePSTransactionViewHolder.transactionIdText.setText(aEPSTransaction.transactionId);
        }
        if (TextUtils.isEmpty(aEPSTransaction.time) || aEPSTransaction.time.equalsIgnoreCase("null")) {
            aePSTransactionViewHolder.timeText.setText("");
        } else {
            aePSTransactionViewHolder.timeText.setText(aEPSTransaction.time);
        }
        // The status checks are separate ifs matching five exact names, ignoring case. Any other
        // status still sets the text but keeps the color, icon and check-status visibility left by
        // the holder's earlier bind.
        if (TextUtils.isEmpty(aEPSTransaction.status) || aEPSTransaction.status.equalsIgnoreCase("null")) {
            aePSTransactionViewHolder.statusText.setText("");
        } else {
            if (aEPSTransaction.status.equalsIgnoreCase("Refunded")) {
                ViewUtils.setMaterialTextColorFromRes(this.context, R.color.colorWarning, aePSTransactionViewHolder.statusText);
                Glide.with(this.context).load(R.drawable.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(aePSTransactionViewHolder.checkedImage);
                ViewUtils.tintImageFromColor(this.context, R.color.colorWarning, aePSTransactionViewHolder.checkedImage);
                aePSTransactionViewHolder.checkStatusLayout.setVisibility(View.GONE);
            }
            if (aEPSTransaction.status.equalsIgnoreCase("Rejected")) {
                ViewUtils.setMaterialTextColorFromRes(this.context, R.color.colorError, aePSTransactionViewHolder.statusText);
                Glide.with(this.context).load(R.drawable.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(aePSTransactionViewHolder.checkedImage);
                ViewUtils.tintImageFromColor(this.context, R.color.colorError, aePSTransactionViewHolder.checkedImage);
                aePSTransactionViewHolder.checkStatusLayout.setVisibility(View.GONE);
            }
            // Pending and Successful are the two statuses that show the check-status layout, so
            // either can start the status request.
            if (aEPSTransaction.status.equalsIgnoreCase("Pending")) {
                ViewUtils.setMaterialTextColorFromRes(this.context, R.color.colorWarning, aePSTransactionViewHolder.statusText);
                Glide.with(this.context).load(R.drawable.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(aePSTransactionViewHolder.checkedImage);
                ViewUtils.tintImageFromColor(this.context, R.color.colorWarning, aePSTransactionViewHolder.checkedImage);
                aePSTransactionViewHolder.checkStatusLayout.setVisibility(View.VISIBLE);
            }
            if (aEPSTransaction.status.equalsIgnoreCase("Successful")) {
                ViewUtils.setMaterialTextColorFromRes(this.context, R.color.colorSuccess, aePSTransactionViewHolder.statusText);
                Glide.with(this.context).load(R.drawable.ic_check_circle_black).diskCacheStrategy(DiskCacheStrategy.ALL).into(aePSTransactionViewHolder.checkedImage);
                ViewUtils.tintImageFromColor(this.context, R.color.colorSuccess, aePSTransactionViewHolder.checkedImage);
                aePSTransactionViewHolder.checkStatusLayout.setVisibility(View.VISIBLE);
            }
            // Failed is styled like Rejected, with the error color and warning icon, and hides the
            // status check.
            if (aEPSTransaction.status.equalsIgnoreCase("Failed")) {
                ViewUtils.setMaterialTextColorFromRes(this.context, R.color.colorError, aePSTransactionViewHolder.statusText);
                Glide.with(this.context).load(R.drawable.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(aePSTransactionViewHolder.checkedImage);
                ViewUtils.tintImageFromColor(this.context, R.color.colorError, aePSTransactionViewHolder.checkedImage);
                aePSTransactionViewHolder.checkStatusLayout.setVisibility(View.GONE);
            }
            aePSTransactionViewHolder.statusText.setText(aEPSTransaction.status);
        }
        if (TextUtils.isEmpty(aEPSTransaction.mobile) || aEPSTransaction.mobile.equalsIgnoreCase("null")) {
            aePSTransactionViewHolder.mobileText.setText("");
        } else {
            aePSTransactionViewHolder.mobileText.setText(aEPSTransaction.mobile);
        }
        // A null aadhaar clears the text, so a recycled row does not keep the earlier row's
        // aadhaar text.
        if (aEPSTransaction.aadhaar != null) {
            if (TextUtils.isEmpty(aEPSTransaction.aadhaar) || aEPSTransaction.aadhaar.equalsIgnoreCase("null")) {
                aePSTransactionViewHolder.aadhaarText.setText("");
            } else {
                aePSTransactionViewHolder.aadhaarText.setText(aEPSTransaction.aadhaar);
            }
        } else {
            aePSTransactionViewHolder.aadhaarText.setText("");
        }
        // Without a remark the remark layout is hidden entirely, so the row takes no space for it.
        if (TextUtils.isEmpty(aEPSTransaction.remark) || aEPSTransaction.remark.equalsIgnoreCase("null")) {
            aePSTransactionViewHolder.remarkText.setText("");
            aePSTransactionViewHolder.remarkLayout.setVisibility(View.GONE);
        } else {
            aePSTransactionViewHolder.remarkLayout.setVisibility(View.VISIBLE);
            aePSTransactionViewHolder.remarkText.setText(aEPSTransaction.remark);
        }
        // Only a positive amount is shown: 99.5 shows as "99.5", and 0.0 or below shows as empty.
        // From ten million Double.toString uses exponent form, so 10000000.0 shows as "1.0E7".
        if (aEPSTransaction.amount > 0.0d) {
            aePSTransactionViewHolder.amountText.setText(Double.toString(aEPSTransaction.amount));
        } else {
            aePSTransactionViewHolder.amountText.setText("");
        }
        // The service charge is shown even when zero, as "0.0".
        aePSTransactionViewHolder.serviceChargeText.setText(Double.toString(aEPSTransaction.serviceCharge));
        // Replaced on each bind and capturing this row's transaction, so the button reports the
        // row last bound to the holder.
        aePSTransactionViewHolder.complainButton.setOnClickListener(v->onRaiseComplaintClick(aEPSTransaction, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new TransactionViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_wallet_transaction, viewGroup, false));
    }

    /**
     * Inner class, so its click handlers read the adapter's current list through
     * WalletTransactionAdapter.this.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {
         public ImageView checkedImage;
         public MaterialButton complainButton;
         public FrameLayout complainLayout;
         public FrameLayout checkStatusLayout;
         public MaterialTextView statusText;
         public MaterialTextView aadhaarText;
         public MaterialTextView transactionIdText;
         public MaterialTextView mobileText;
         public MaterialTextView timeText;
         public LinearLayout remarkLayout;
         public MaterialTextView remarkText;
         public MaterialTextView amountText;
         public MaterialTextView serviceChargeText;

        public TransactionViewHolder(View view) {
            super(view);
            this.checkedImage = view.findViewById(R.id.aeps_history_img_checked);
            this.remarkLayout = view.findViewById(R.id.ll_aeps_history_remark);
            MaterialCardView cardView = view.findViewById(R.id.aeps_history_card_1);
            this.complainButton = view.findViewById(R.id.btn_raise_complain);
            this.checkStatusLayout = view.findViewById(R.id.flCheckStatus);
            FrameLayout recieptLayout = view.findViewById(R.id.flReceipt);
            this.complainLayout = view.findViewById(R.id.flComplain);
            this.timeText = view.findViewById(R.id.aeps_history_txt_time);
            this.statusText = view.findViewById(R.id.aeps_history_txt_status);
            this.transactionIdText = view.findViewById(R.id.aeps_history_txt_transaction_id);
            this.mobileText = view.findViewById(R.id.aeps_history_txt_mobile);
            this.aadhaarText = view.findViewById(R.id.aeps_history_txt_aadhaar);
            this.amountText = view.findViewById(R.id.aeps_history_txt_amount);
            this.remarkText = view.findViewById(R.id.aeps_history_txt_remark);
            this.serviceChargeText = view.findViewById(R.id.aeps_history_txt_service_charge);
            // The transaction is found by the holder's position at click time, so the complaint id
            // matches the row shown when tapped.
            this.complainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() returns NO_POSITION (-1) during layout changes, and
                    // the click is ignored then.
                    int position = TransactionViewHolder.this.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    TransactionHistoryFragment2.openRaiseComplaint(String.valueOf(5), true, WalletTransactionAdapter.this.transactions.get(position).transactionId);
                }
            });
            this.checkStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The position is read at click time, once for the lookup and once to pass
                        // on. Any exception, such as an index outside the list, is caught and
                        // printed, and the click does nothing more.
                        WalletTransactionAdapter.checkTransactionStatus(WalletTransactionAdapter.this, WalletTransactionAdapter.this.transactions.get(TransactionViewHolder.this.getAdapterPosition()).transactionId, TransactionViewHolder.this.getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
