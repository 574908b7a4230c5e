/*
 * A full-screen dialog that shows the receipt of a money transfer and lets the user share it as an
 * image, close the screen or send more. onCreateView reads the Transaction and the send-more
 * options from the arguments, binds every view and wires the buttons. It then fires two requests:
 * the agent's transaction list, answered by ReceiptLoadCallback, which fills transactionList and
 * calls bindReceipt, and the sender's balance for the transaction's channel, answered by
 * TransferResultCallback. Send-more hands control back to the host activity through
 * SendMoreListener.
 */
package app.dmt.ui;

import androidx.recyclerview.widget.DefaultItemAnimator;

import androidx.fragment.app.DialogFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import app.helpers.ViewUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;
import app.dmt.resources.StyleIds;
import app.dmt.model.AccountInfo;
import app.dmt.model.Sender;
import app.dmt.model.Transaction;
import app.dmt.network.ApiClient;
import app.dmt.network.PrefsHelper;
import app.dmt.api.ApiUrls;
import app.ui.adapter.ReceiptDetailsAdapter;
import app.ui.adapter.TransactionAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TransactionReceiptFragment
        extends DialogFragment {
    public TextView titleView, subtitleView, dateView, timeView, amountView, sendMoreText;
    public LinearLayout sendMoreContainer;
    public RecyclerView billDetailsList, transactionDetailsList;
    public ImageView statusIcon;
    public Context context;
    /**
     * Replaced wholesale by ReceiptLoadCallback; bindReceipt reads it, so until the reply arrives
     * the total and status cover no legs.
     */
    public ArrayList<Transaction> transactionList = new ArrayList<>();
    public NestedScrollView billDetailsScroll;
    public String tag = TransactionReceiptFragment.class.getSimpleName();
    /**
     * Set from the "Transaction" argument; onCreateView dereferences it when building both
     * requests, so that argument is required.
     */
    public Transaction transaction;
    public boolean isSent;
    /**
     * bindReceipt sums the loaded legs into totalAmount; balance is the sender's remaining limit.
     */
    public double amount, totalAmount = 0, balance;
    public ReceiptDetailsAdapter detailsAdapter;
    public TransactionAdapter transactionsAdapter;
    public FloatingActionButton shareButton, closeButton, sendMoreButton;
    /**
     * sendMore, beneficiaryId and nextChannel come from the arguments; nextChannel and
     * beneficiaryId are passed on to SendMoreListener.
     */
    public boolean sendMore = false;
    public String beneficiaryId;
    public Sender sender;
    public String nextChannel;
    /**
     * Taken from the host activity in onAttach; stays null if the activity does not implement the
     * interface.
     */
    public SendMoreListener listener;

    public TransactionReceiptFragment() {

    }

    /**
     * Fills the receipt from one transaction plus the loaded legs in transactionList, and counts
     * it as successful only when every leg has status 1. Example: legs of 1000, 2000 and 500 with
     * statuses 1, 1 and 0 give a total of 3500.0 and a count of 2 out of 3, so the warning icon
     * and the not-successful text are shown. With an empty list, count 0 equals size 0, so the
     * success text appears with a total of 0.0. Does nothing if transaction is null.
     */
    public static void bindReceipt(TransactionReceiptFragment fragment, Transaction transaction) {
        if (transaction != null) {
            ViewUtils.setTextFromBuilder(ViewUtils.newBuilderWith("Trn ID : "), transaction.transactionId,
                    fragment.titleView);
            fragment.subtitleView.setVisibility(View.VISIBLE);
            // dateTime holds the date and the time separated by a space, e.g. "D T" gives "D"
            // and "T". Without a space, the time is left empty.
            String[] dateTimeParts = transaction.dateTime.trim().split(" ");
            fragment.dateView.setText(dateTimeParts[0]);
            fragment.timeView.setText(dateTimeParts.length > 1 ? dateTimeParts[1] : "");
            int count = 0;
            // Reset before summing so that a second call does not add onto the previous total.
            fragment.totalAmount = 0;
            for (int i = 0; i < fragment.transactionList.size(); i++) {
                fragment.totalAmount =
                        fragment.totalAmount + (fragment.transactionList.get(i).amount);
                // status is parsed as an integer; a non-numeric value throws
                // NumberFormatException, which ends the method before the detail rows are built.
                if (Integer.parseInt(fragment.transactionList.get(i).status) == 1) {
                    count++;
                }
            }
            // Double.toString prints the raw sum, e.g. 3500.0, with no currency sign or fixed
            // decimals.
            fragment.amountView.setText(Double.toString(fragment.totalAmount));
            boolean transactionStatus = count == fragment.transactionList.size();
            if (transactionStatus) {
                fragment.subtitleView.setText("Your transaction was successful");
                fragment.statusIcon.setImageResource(DrawableRes.ic_receipt_check);
            } else {
                fragment.subtitleView.setText("Your transaction was not successful");
                fragment.statusIcon.setImageResource(DrawableRes.ic_receipt_warning);
            }

            fragment.billDetailsList.setHasFixedSize(true);

            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(fragment.context, LinearLayoutManager.VERTICAL, false);
            fragment.billDetailsList.setLayoutManager(layoutManager);
            fragment.billDetailsList.setItemAnimator(new DefaultItemAnimator());

            Context context = fragment.context;
            // Each non-null transaction field becomes one row, in this order; accountId holds the
            // label and accountName the value handed to ReceiptDetailsAdapter.
            ArrayList<AccountInfo> receiptDetailList = new ArrayList<>();
            if (transaction.senderName != null) {
                AccountInfo senderInfo = new AccountInfo();
                senderInfo.accountId = "Sender Name";
                senderInfo.accountName = transaction.senderName;
                receiptDetailList.add(senderInfo);
            }
            if (transaction.senderMobile != null) {
                AccountInfo senderInfo = new AccountInfo();
                senderInfo.accountId = "Sender Mobile Number";
                senderInfo.accountName = transaction.senderMobile;
                receiptDetailList.add(senderInfo);
            }
            if (transaction.beneficiaryName != null) {
                AccountInfo senderInfo = new AccountInfo();
                senderInfo.accountId = "Beneficiary Name";
                senderInfo.accountName = transaction.beneficiaryName;
                receiptDetailList.add(senderInfo);
            }
            if (transaction.accountNumber != null) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.accountId = "Account Number";
                accountInfo.accountName = transaction.accountNumber;
                receiptDetailList.add(accountInfo);
            }
            if (transaction.bankName != null) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.accountId = "Bank";
                accountInfo.accountName = transaction.bankName;
                receiptDetailList.add(accountInfo);
            }
            if (transaction.ifscCode != null) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.accountId = "IFSC Code";
                accountInfo.accountName = transaction.ifscCode;
                receiptDetailList.add(accountInfo);
            }
            if (transaction.agentName != null) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.accountId = "Agent";
                accountInfo.accountName = transaction.agentName;
                receiptDetailList.add(accountInfo);
            }
            if (transaction.referenceNo != null) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.accountId = "Reference No.";
                accountInfo.accountName = transaction.referenceNo == null ? "NA" : transaction
                        .referenceNo;
                receiptDetailList.add(accountInfo);
            }

            Log.e(fragment.tag, "getBillDetails: " + receiptDetailList.size());
            fragment.detailsAdapter = new ReceiptDetailsAdapter(context, receiptDetailList);
            fragment.billDetailsList.setAdapter(fragment.detailsAdapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws ClassCastException when the host activity does not implement
            // SendMoreListener; the exception is only logged.
            listener = (SendMoreListener) getActivity();
        } catch (ClassCastException e) {
            Log.e(tag, "onAttach: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as context for the requests, the share step and the adapters.
        context = getActivity();
        // Style 0 is DialogFragment.STYLE_NORMAL; the look comes from the full-screen transparent
        // theme.
        setStyle(0, StyleIds.AppTheme_FullScreenDialog_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayouts.fragment_dmt_receipt, container, false);

        // Each key is read only when present, but a missing "Transaction" leaves transaction null
        // for the request setup below.
        Bundle data = getArguments();
        if (data != null) {
            if (data.containsKey("Transaction")) {
                transaction = data.getParcelable("Transaction");
            }
            if (data.containsKey("SendMore")) {
                sendMore = data.getBoolean("SendMore");
            }
            if (data.containsKey("BeneficiaryID")) {
                beneficiaryId = data.getString("BeneficiaryID");
            }
            if (data.containsKey("NextChannel")) {
                nextChannel = data.getString("NextChannel");
            }
        }

        ConstraintLayout rootLayout = view.findViewById(AppIds.rootReceipt);
        shareButton = view.findViewById(AppIds.fabShare);
        closeButton = view.findViewById(AppIds.fabClose);
        sendMoreButton = view.findViewById(AppIds.fabSendMore);

        titleView = view.findViewById(AppIds.tvTitle);
        subtitleView = view.findViewById(AppIds.tvSubtitle);
        dateView = view.findViewById(AppIds.tvDate);
        timeView = view.findViewById(AppIds.tvTime);
        amountView = view.findViewById(AppIds.tvAmount);
        billDetailsList = view.findViewById(AppIds.rvBillDetails);
        transactionDetailsList = view.findViewById(AppIds.rvTransactionDetails);
        billDetailsScroll = view.findViewById(AppIds.nsvBillDetails);

        LinearLayout receiptLayout = view.findViewById(AppIds.llReceipt);
        sendMoreContainer = view.findViewById(AppIds.llSendMore);

        statusIcon = view.findViewById(AppIds.imgStatusIcon);

        sendMoreText = view.findViewById(AppIds.tvSendMore);

        // The list sits inside billDetailsScroll, so scrolling is left to that view instead of the
        // list itself.
        billDetailsList.setNestedScrollingEnabled(false);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Render the receipt at the full size of its content
                NestedScrollView scrollView = billDetailsScroll;
                // Sizes come from the scroll view's child, which holds the whole content, not just
                // the part visible on screen.
                int width = scrollView.getChildAt(0).getWidth();
                int height = billDetailsScroll.getChildAt(0).getHeight();
                Log.e("Bitmap", "createBitmapFromView: " + width + " x " + height);
                // When the content has no size yet, the re-measure is skipped and the scroll
                // view's last measured size is used; Bitmap.createBitmap needs both sizes above
                // zero.
                if (width > 0 && height > 0) {
                    scrollView.measure(
                            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                }
                scrollView.layout(0, 0, scrollView.getMeasuredWidth(),
                        scrollView.getMeasuredHeight());
                Bitmap bitmap = Bitmap.createBitmap(scrollView.getMeasuredWidth(),
                        scrollView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Log.e("Bitmap", "createBitmapFromView: " + scrollView.getMeasuredWidth() + " x "
                        + scrollView.getMeasuredHeight());
                Canvas canvas = new Canvas(bitmap);
                // The background is drawn first so that the image is not transparent where the
                // views draw nothing, as the dialog theme is transparent.
                Drawable background = scrollView.getBackground();
                if (background != null) {
                    background.draw(canvas);
                }
                scrollView.draw(canvas);

                // Save the image to the external cache and share it through the FileProvider
                try {
                    // The same file name is reused, so each share overwrites the previous image.
                    File file = new File(context.getExternalCacheDir(), "transreceipt.png");
                    FileOutputStream outputStream = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    file.setReadable(true, true);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The authority must match a FileProvider declared in the manifest under the
                    // package name plus ".provider"; otherwise getUriForFile throws and the share
                    // is only printed.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                            context.getPackageName() + ".provider", file));
                    intent.setType("image/png");
                    startActivity(Intent.createChooser(intent, "Share image via"));
                    // The receipt is dismissed right after the chooser starts, while the user is
                    // still picking an app.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Close ends the whole host activity, not only this dialog.
                getActivity().finish();
            }
        });

        sendMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(tag, "onClick: Send More");
                // Both send-more controls do the same thing: pass the transaction's channel,
                // nextChannel, sender and beneficiaryId to the activity and close the receipt.
                listener.onSendMore(transaction.channel, nextChannel, sender, beneficiaryId);
                dismiss();
            }
        });

        sendMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSendMore(transaction.channel, nextChannel, sender, beneficiaryId);
                dismiss();
            }
        });

        // The requests are sent only after every view field is bound, because the callbacks write
        // into those views when the replies arrive.
        String agentId = transaction.agentId;
        try {
            PrefsHelper mPrefsHelper = new PrefsHelper(context);
            HashMap<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap<String, String> mParams = new HashMap<>();
            String mRequestBody = "";
            // The agent id and the fixed "/DMT" suffix are appended to the base URL; this request
            // uses method code 0 and an empty body.
            String mURL = ApiUrls.agentTransactionListUrl + agentId + "/DMT";
            Log.e(tag, "mURL: " + mURL);
            ApiClient.sendRequest(context, mURL, 0, mRequestBody, mParams,
                    mHeaders, new ReceiptLoadCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PrefsHelper mPrefsHelper = new PrefsHelper(context);
            HashMap<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap<String, String> mParams = new HashMap<>();
            String mRequestBody = "";
            String channel = transaction.channel;
            try {
                JSONObject requestBody = new JSONObject();
                requestBody.put("channel", channel);

                mRequestBody = requestBody.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The sender's mobile number is the last path segment and the body carries only the
            // transaction's channel; if building the JSON fails, the empty string is sent.
            String mURL = ApiUrls.senderBalanceUrl + "/" + transaction.senderMobile;
            Log.e(tag, "mURL: " + mURL);
            ApiClient.sendRequest(context, mURL, 1, mRequestBody, mParams,
                    mHeaders, new TransferResultCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.e(tag, "onDismiss:");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Stretches the dialog window to the full screen; this is done in onStart because the
            // dialog and its window exist by then.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setWindowAnimations(StyleIds.AppTheme_Slide);
        }
    }

    public interface SendMoreListener {
        /**
         * Implemented by the host activity to start another transfer from the receipt.
         */
        void onSendMore(String currentChannel, String nextChannel, Sender sender, String
                beneficiaryId);
    }
}
