/*
 * Full-screen dialog that shows a transaction receipt from the TransactionData2 passed in the
 * "Transaction" argument and can share it as an image. onCreateView fills the header text views
 * and builds a name/value list of optional fields for the RecyclerView. The share button draws the
 * whole scrollable receipt into a bitmap, writes it as a PNG to external cache and offers it to a
 * share chooser through a FileProvider URI. onStart stretches the window to full screen on each
 * start. Without the argument, every view keeps its layout default.
 */
package app.ui;

import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import app.adapter.ReceiptAdapter;
import app.data.model.NameValuePair;
import app.data.model.TransactionData2;

import in.evletix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ReceiptSheet extends DialogFragment {
    public String TAG = ReceiptSheet.class.getSimpleName();
    public Context context;
    public TextView titleView, subtitleView, dateView, timeView, midView, tidView, batchNoView, invoiceNoView;
    public TextView tranTypeView, amountView, statusView, tranStatusView, authCodeView, rrnView;
    public ExtendedFloatingActionButton shareButton, closeButton;
    public TransactionData2 transaction;
    public RecyclerView billDetailsList;
    public ReceiptAdapter receiptAdapter;
    public NestedScrollView scrollContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the host activity; the share path uses it for the cache directory and the
        // FileProvider authority.
        context = this.getActivity();
        // The style is set in onCreate so it applies when the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pos_receipt, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("Transaction")) {
                transaction = bundle.getParcelable("Transaction");
            }
        }

        ConstraintLayout rootReceipt = rootView.findViewById(R.id.rootReceipt);
        shareButton = rootView.findViewById(R.id.fabShare);
        closeButton = rootView.findViewById(R.id.fabClose);

        titleView = rootView.findViewById(R.id.tvTitle);
        subtitleView = rootView.findViewById(R.id.tvSubtitle);
        dateView = rootView.findViewById(R.id.tvDate);
        timeView = rootView.findViewById(R.id.tvTime);
        midView = rootView.findViewById(R.id.tvMID);
        tidView = rootView.findViewById(R.id.tvTID);
        batchNoView = rootView.findViewById(R.id.tvBatchNo);
        invoiceNoView = rootView.findViewById(R.id.tvInvoiceNo);
        tranTypeView = rootView.findViewById(R.id.tvTranType);
        amountView = rootView.findViewById(R.id.tvAmount);
        tranStatusView = rootView.findViewById(R.id.tvTranStatus);
        statusView = rootView.findViewById(R.id.tvStatus);
        authCodeView = rootView.findViewById(R.id.tvAuthCode);
        rrnView = rootView.findViewById(R.id.tvRRNNo);
        billDetailsList = rootView.findViewById(R.id.rvBillDetails);
        scrollContainer = rootView.findViewById(R.id.nsvBillDetails);
        LinearLayout llReceipt = rootView.findViewById(R.id.llReceipt);

        // Nested scrolling is turned off so the list moves with the surrounding NestedScrollView
        // instead of scrolling on its own.
        billDetailsList.setNestedScrollingEnabled(false);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These are the size of the scroll view's single child, which is the full receipt
                // including any part scrolled out of view. For example, a 1080 x 2600 child on a
                // screen showing 1080 x 1700 still gives a 1080 x 2600 bitmap.
                int w = scrollContainer.getChildAt(0).getWidth();
                int h = scrollContainer.getChildAt(0).getHeight();

                Log.e("Bitmap", "createBitmapFromView: " + w + " x " + h);

                // If either side is 0 the re-measure is skipped, and the bitmap takes whatever
                // measured size the view already has.
                if (w > 0 && h > 0) {
                    scrollContainer.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                }

                // The view is laid out at the measured size so that draw covers the whole content,
                // not just the visible window.
                scrollContainer.layout(0, 0, scrollContainer.getMeasuredWidth(), scrollContainer.getMeasuredHeight());

                Bitmap bitmap = Bitmap.createBitmap(scrollContainer.getMeasuredWidth(), scrollContainer.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

                Log.e("Bitmap", "createBitmapFromView: " + scrollContainer.getMeasuredWidth() + " x " + scrollContainer.getMeasuredHeight());

                Canvas canvas = new Canvas(bitmap);
                final Drawable bgDrawable = scrollContainer.getBackground();

                if (bgDrawable != null) {
                    bgDrawable.draw(canvas);
                }

                // Drawing onto the bitmap's canvas renders the view off screen; the bitmap is
                // ARGB_8888, so it uses 4 bytes per pixel.
                scrollContainer.draw(canvas);

                try {
                    // The file name is fixed, so each share overwrites the previous image in
                    // external cache.
                    File cacheFile = new File(context.getExternalCacheDir(), "transreceipt.png");
                    FileOutputStream outputStream = new FileOutputStream(cacheFile);
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();

                    // Readable by the owner only; other apps get the image through the content URI
                    // rather than the file path.
                    cacheFile.setReadable(true, true);

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The authority is the package name plus ".provider". It must match a
                    // FileProvider declared for this app whose paths include the external cache
                    // directory, or getUriForFile throws.
                    i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", cacheFile));
                    i.setType("image/png");
                    startActivity(Intent.createChooser(i, "Share image via"));

                    // The sheet closes only after the chooser starts; any failure above is printed
                    // and leaves it open.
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
            }
        });

        // All text and list setup happens only when a transaction was passed in.
        if (transaction != null) {
            titleView.setText("Trn ID : " + transaction.transactionId);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(transaction.subtitle);
            // trim is called on date and time, so both must be non-null when a transaction is
            // present.
            dateView.setText(transaction.date.trim());
            timeView.setText(transaction.time.trim());
            midView.setText(transaction.mid);
            tidView.setText(transaction.tid);
            batchNoView.setText(transaction.batchNo);
            invoiceNoView.setText(transaction.invoiceNo);
            tranTypeView.setText(transaction.tranType);
            amountView.setText(transaction.amount);

            billDetailsList.setHasFixedSize(true);

            final RecyclerView.LayoutManager billDetailsLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            billDetailsList.setLayoutManager(billDetailsLayoutManager);
            billDetailsList.setItemAnimator(new DefaultItemAnimator());

            // The list holds only the optional fields that are set; the adapter is attached after
            // the layout manager.
            ArrayList<NameValuePair> receiptData = getReceiptData(transaction);
            receiptAdapter = new ReceiptAdapter(context, receiptData);
            billDetailsList.setAdapter(receiptAdapter);

            // A null or empty status leaves the view's default text. Otherwise the value must
            // parse as a decimal integer: "5" and "8" both show Reversed, and a number outside 1
            // to 8 sets empty text.
            if (transaction.tranStatus != null && !transaction.tranStatus.isEmpty()) {
                String status = "";
                switch (Integer.parseInt(transaction.tranStatus)) {
                    case 1:
                        status = "In Process";
                        break;
                    case 2:
                        status = "Approved";
                        break;
                    case 3:
                        status = "Declined";
                        break;
                    case 5:
                    case 8:
                        status = "Reversed";
                        break;
                    case 4:
                        status = "Settled";
                        break;
                    case 6:
                        status = "Settlement Failed";
                        break;
                    case 7:
                        status = "Successful";
                        break;
                }
                tranStatusView.setText(status);
            }

            statusView.setText(transaction.status);
            // The prefixes are added even when the values are null, in which case the text reads
            // "AUTHCODE : null".
            authCodeView.setText("AUTHCODE : " + transaction.authCode);
            rrnView.setText("RRN : " + transaction.rrn);
        }

        return rootView;
    }

    /**
     * Adds one row for each non-null field, in a fixed order: card number, card type, TVR, TSI,
     * application identifier, application name, sale amount. An empty string still produces a row,
     * and a transaction with only cardNumber and amount set gives two rows.
     */
    private ArrayList<NameValuePair> getReceiptData(TransactionData2 transaction) {

        ArrayList<NameValuePair> dataList = new ArrayList<>();
        if (transaction.cardNumber != null) {
            NameValuePair data = new NameValuePair();
            data.key = "Card Number";
            data.value = transaction.cardNumber;
            dataList.add(data);
        }
        if (transaction.cardType != null) {
            NameValuePair data = new NameValuePair();
            data.key = "Card Type";
            data.value = transaction.cardType;
            dataList.add(data);
        }
        if (transaction.tvr != null) {
            NameValuePair data = new NameValuePair();
            data.key = "TVR";
            data.value = transaction.tvr;
            dataList.add(data);
        }
        if (transaction.tsi != null) {
            NameValuePair data = new NameValuePair();
            data.key = "TSI";
            data.value = transaction.tsi;
            dataList.add(data);
        }

        if (transaction.applIdentifier != null) {
            NameValuePair data = new NameValuePair();
            data.key = "Appl Identifier";
            data.value = transaction.applIdentifier;
            dataList.add(data);
        }
        if (transaction.applName != null) {
            NameValuePair data = new NameValuePair();
            data.key = "Appl Name";
            data.value = transaction.applName;
            dataList.add(data);
        }

        // The amount is shown both in the header and as the last list row.
        if (transaction.amount != null) {
            NameValuePair data = new NameValuePair();
            data.key = "Sale Amount";
            data.value = transaction.amount;
            dataList.add(data);
        }
        return dataList;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Log.e(TAG, "onDismiss:");
    }

    @Override
    public void onStart() {
        // The window is changed after super.onStart, which is when getDialog returns the dialog
        // that is now showing.
        super.onStart();
        Dialog i = getDialog();
        if (i != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            // MATCH_PARENT on both sides overrides the dialog's default wrap size, and the slide
            // style sets the window's enter and exit animations.
            i.getWindow().setLayout(width, height);
            i.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
