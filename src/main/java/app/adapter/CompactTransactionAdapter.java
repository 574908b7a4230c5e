/*
 * Binds a list of Transaction records to rows inflated from the wallet-transaction layout, showing
 * each field as text and giving the status a color, an icon and, for a pending row, a check-status
 * control. The adapter keeps the context and the list it was given. onCreateViewHolder inflates a
 * row, the holder looks up its views and installs its click handlers once, and onBindViewHolder
 * fills the row for each position. The complaint button and the complaint layout open a withdraw
 * complaint of type "3" through WithdrawHistoryFragment. The check-status layout calls
 * checkTransactionStatus, which queries the pending-status URL with a bearer token and passes the
 * reply to TransactionStatusCallback, or shows a no-internet dialog when offline.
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
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.SessionPreferences;
import app.data.model.Transaction;
import app.helpers.ViewUtils;
import app.ui.WithdrawHistoryFragment;

import app.connectivity.NetworkUtils;
import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CompactTransactionAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, load icons with Glide, resolve colors and strings, and as the owner of
     * every dialog, including those shown later by TransactionStatusCallback.
     */
    public Context context;
    /**
     * Held by reference, not copied: getItemCount and every position lookup read this list
     * directly, so a change the caller makes shows on the next bind once RecyclerView is told of
     * it.
     */
    public ArrayList<Transaction> transactions;

    public CompactTransactionAdapter(Context context, ArrayList<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    /**
     * Builds the query by appending "?transactionid=" and the id to ApiUrls.pgPendingStatusUrl, so
     * an id of TX1 gives "<pgPendingStatusUrl>?transactionid=TX1". Any exception raised while
     * building or sending is caught and printed, so the user then sees nothing.
     */
    public static void checkTransactionStatus(CompactTransactionAdapter compactTransactionAdapter, String transactionId) {
        try {
            String mURL;
            // The new instance is discarded; only its construction happens before the static
            // getUserToken call below reads the token.
            new SessionPreferences(compactTransactionAdapter.context);
            HashMap headers = new HashMap();

            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            // Left empty because the transaction id travels in the query string.
            HashMap<String, String> mAPIParams = new HashMap<>();
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.pgPendingStatusUrl);
            sb.append("?transactionid=");
            sb.append(transactionId);
            mURL = sb.toString();

            Log.e("c1", "mURL: " + mURL);
            if (NetworkUtils.isNetworkAvailable(compactTransactionAdapter.context)) {  //Connected to network
                    // The callback gets this adapter and the id, so its dialogs use the adapter's
                    // context and can show the id as the title.
                    ApiClient.request(compactTransactionAdapter.context, mURL, 0, "", mAPIParams, headers, new TransactionStatusCallback(compactTransactionAdapter, transactionId));
            } else {  //Not connected to network
                AppUtils.showStatusDialog(compactTransactionAdapter.context, compactTransactionAdapter.context.getResources().getString(R.string.no_internet), "Please check your internet settings", 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The withdraw history's rows: the complaint button raises a wallet-withdraw complaint (type
     * "3"), as the complaint layout click in the holder does.
     */
    public static void onRaiseComplaintClick(Transaction transaction, View view) {
        WithdrawHistoryFragment.openComplaint(String.valueOf(3), true, transaction.transactionId);
    }

    @Override
    public int getItemCount() {
        return this.transactions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Each text field follows one rule: an empty value, a null, or the literal string "null"
        // in any case shows as empty text. Setting text in every case is what stops a recycled
        // holder from keeping the previous row's values.
        CompactTransactionViewHolder dMRHistoryViewHolder = (CompactTransactionViewHolder) viewHolder;
        final Transaction dMRTransaction = this.transactions.get(i);
        if (TextUtils.isEmpty(dMRTransaction.transactionId) || dMRTransaction.transactionId.equalsIgnoreCase("null")) {
            dMRHistoryViewHolder.transactionIdText.setText("");
        } else {
            dMRHistoryViewHolder.transactionIdText.setText(dMRTransaction.transactionId);
        }
        if (TextUtils.isEmpty(dMRTransaction.time) || dMRTransaction.time.equalsIgnoreCase("null")) {
            dMRHistoryViewHolder.timeText.setText("");
        } else {
            dMRHistoryViewHolder.timeText.setText(dMRTransaction.time);
        }
        // The four status checks are separate ifs on exact names, ignoring case. A status that
        // matches none of them still has its text shown, but keeps whatever color, icon and
        // check-status visibility the holder had from an earlier bind.
        if (TextUtils.isEmpty(dMRTransaction.status) || dMRTransaction.status.equalsIgnoreCase("null")) {
            dMRHistoryViewHolder.statusText.setText("");
        } else {
            if (dMRTransaction.status.equalsIgnoreCase("Refunded")) {
                ViewUtils.setMaterialTextColorFromRes(this.context, R.color.colorWarning, dMRHistoryViewHolder.statusText);
                Glide.with(this.context).load(R.drawable.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(dMRHistoryViewHolder.checkedImage);
                ViewUtils.tintImageFromColor(this.context, R.color.colorWarning, dMRHistoryViewHolder.checkedImage);
                dMRHistoryViewHolder.checkStatusLayout.setVisibility(View.GONE);
            }
            if (dMRTransaction.status.equalsIgnoreCase("Rejected")) {
                ViewUtils.setMaterialTextColorFromRes(this.context, R.color.colorError, dMRHistoryViewHolder.statusText);
                Glide.with(this.context).load(R.drawable.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(dMRHistoryViewHolder.checkedImage);
                ViewUtils.tintImageFromColor(this.context, R.color.colorError, dMRHistoryViewHolder.checkedImage);
                dMRHistoryViewHolder.checkStatusLayout.setVisibility(View.GONE);
            }
            // Pending is the only status here that shows the check-status layout, so only a
            // pending row can trigger the status request.
            if (dMRTransaction.status.equalsIgnoreCase("Pending")) {
                ViewUtils.setMaterialTextColorFromRes(this.context, R.color.colorWarning, dMRHistoryViewHolder.statusText);
                Glide.with(this.context).load(R.drawable.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(dMRHistoryViewHolder.checkedImage);
                ViewUtils.tintImageFromColor(this.context, R.color.colorWarning, dMRHistoryViewHolder.checkedImage);
                dMRHistoryViewHolder.checkStatusLayout.setVisibility(View.VISIBLE);
            }
            // Successful alone uses the check-circle icon and the success color; the other three
            // statuses use the warning icon.
            if (dMRTransaction.status.equalsIgnoreCase("Successful")) {
                ViewUtils.setMaterialTextColorFromRes(this.context, R.color.colorSuccess, dMRHistoryViewHolder.statusText);
                Glide.with(this.context).load(R.drawable.ic_check_circle_black).diskCacheStrategy(DiskCacheStrategy.ALL).into(dMRHistoryViewHolder.checkedImage);
                ViewUtils.tintImageFromColor(this.context, R.color.colorSuccess, dMRHistoryViewHolder.checkedImage);
                dMRHistoryViewHolder.checkStatusLayout.setVisibility(View.GONE);
            }
            dMRHistoryViewHolder.statusText.setText(dMRTransaction.status);
        }
        if (TextUtils.isEmpty(dMRTransaction.mobile) || dMRTransaction.mobile.equalsIgnoreCase("null")) {
            dMRHistoryViewHolder.mobileText.setText("");
        } else {
            dMRHistoryViewHolder.mobileText.setText(dMRTransaction.mobile);
        }
        // A null aadhaar clears the text left by the previous row in a recycled view.
        if (dMRTransaction.aadhaar != null) {
            if (TextUtils.isEmpty(dMRTransaction.aadhaar) || dMRTransaction.aadhaar.equalsIgnoreCase("null")) {
                dMRHistoryViewHolder.aadhaarText.setText("");
            } else {
                dMRHistoryViewHolder.aadhaarText.setText(dMRTransaction.aadhaar);
            }
        } else {
            dMRHistoryViewHolder.aadhaarText.setText("");
        }
        // With no remark the whole remark layout is hidden, not just emptied, so the row takes no
        // space for it.
        if (TextUtils.isEmpty(dMRTransaction.remark) || dMRTransaction.remark.equalsIgnoreCase("null")) {
            dMRHistoryViewHolder.remarkText.setText("");
            dMRHistoryViewHolder.remarkLayout.setVisibility(View.GONE);
        } else {
            dMRHistoryViewHolder.remarkLayout.setVisibility(View.VISIBLE);
            dMRHistoryViewHolder.remarkText.setText(dMRTransaction.remark);
        }
        // Only a positive amount is shown: 250.0 shows as "250.0" and 0.0 or a negative value
        // shows as empty. Double.toString switches to exponent form from ten million, so
        // 10000000.0 shows as "1.0E7".
        if (dMRTransaction.amount > 0.0d) {
            dMRHistoryViewHolder.amountText.setText(Double.toString(dMRTransaction.amount));
        } else {
            dMRHistoryViewHolder.amountText.setText("");
        }
        // Unlike the amount, the service charge is shown even when zero, as "0.0".
        dMRHistoryViewHolder.serviceChargeText.setText(Double.toString(dMRTransaction.serviceCharge));
        // The listener is replaced on each bind and captures this row's transaction, so the button
        // always reports the row last bound to the holder.
        dMRHistoryViewHolder.complainButton.setOnClickListener(v->onRaiseComplaintClick(dMRTransaction, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new CompactTransactionViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_wallet_transaction, viewGroup, false));
    }

    /**
     * Inner class, so its click handlers reach the adapter's current list through
     * CompactTransactionAdapter.this.
     */
    public class CompactTransactionViewHolder extends RecyclerView.ViewHolder {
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

        public CompactTransactionViewHolder(View view) {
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
            // The transaction is looked up by the holder's position at click time, not captured at
            // bind time, so the id follows the row currently shown.
            this.complainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the holder has no adapter position, getAdapterPosition() returns -1 and
                    // the click is ignored.
                    int position = CompactTransactionViewHolder.this.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    WithdrawHistoryFragment.openComplaint(String.valueOf(3), true, CompactTransactionAdapter.this.transactions.get(position).transactionId);
                }
            });
            this.checkStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The position is read at click time. Any exception from the lookup or the
                        // request, such as an index outside the list, is caught and printed, and
                        // the click then does nothing.
                        CompactTransactionAdapter.checkTransactionStatus(CompactTransactionAdapter.this, CompactTransactionAdapter.this.transactions.get(CompactTransactionViewHolder.this.getAdapterPosition()).transactionId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }
}
