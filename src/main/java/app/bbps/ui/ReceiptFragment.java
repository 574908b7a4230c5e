/*
 * Shows one bill payment transaction as a full-screen receipt dialog and lets the user share it as
 * an image. onCreate captures the activity context and the dialog style. onCreateView reads the
 * transaction from the arguments, fills the header views, and feeds label/value rows from
 * getBillDetails into a RecyclerView. The share button renders the whole scroll content into a PNG
 * in the external cache, shares it through a FileProvider URI, and then dismisses. onStart
 * stretches the dialog window to full screen.
 */
package app.bbps.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StyleRes;
import app.bbps.adapter.DetailsAdapter;
import e.a.d.c.data.BillTransaction;
import e.a.d.c.data.Credentials;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ReceiptFragment extends DialogFragment {
    /**
     * Stays null when the arguments lack a "Transaction" entry; the header texts and the list are
     * then left unfilled.
     */
    public BillTransaction transaction;
    public String logTag = ReceiptFragment.class.getSimpleName();
    public ExtendedFloatingActionButton shareButton;
    public ExtendedFloatingActionButton closeButton;
    public DetailsAdapter adapter;
    /**
     * Set in onCreate from getActivity and used later by the share handler and the adapter, so it
     * is only valid after onCreate has run.
     */
    public Context context;
    public TextView titleView;
    public TextView subtitleView;
    public TextView dateView;
    public TextView timeView;
    public TextView amountView;
    public RecyclerView billList;
    public NestedScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme changes the look.
        setStyle(0, StyleRes.AppTheme_FullScreenDialog_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_receipt_layout, container, false);

        // A missing bundle or key leaves transaction null, and the transaction-dependent block
        // below is skipped.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("Transaction"))
                transaction = bundle.getParcelable("Transaction");
        }
        ConstraintLayout rootLayout = view.findViewById(IdRes.rootReceipt);
        shareButton = view.findViewById(IdRes.fabShare);
        closeButton = view.findViewById(IdRes.fabClose);
        titleView = view.findViewById(IdRes.tvTitle);
        subtitleView = view.findViewById(IdRes.tvSubtitle);
        dateView = view.findViewById(IdRes.tvDate);
        timeView = view.findViewById(IdRes.tvTime);
        amountView = view.findViewById(IdRes.tvAmount);
        billList = view.findViewById(IdRes.rvBillDetails);
        scrollView = view.findViewById(IdRes.nsvBillDetails);
        LinearLayout ll = view.findViewById(IdRes.llReceipt);

        // Turns off the list's own nested scrolling so the enclosing NestedScrollView scrolls the
        // list together with the rest of the receipt.
        billList.setNestedScrollingEnabled(false);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = null;
                NestedScrollView sv = scrollView;
                // The scroll view's first child holds the full receipt, which can be taller than
                // the visible area. Measuring the scroll view to that size makes the bitmap cover
                // all of it. For example, a 1080 x 2400 child gives a 1080 x 2400 ARGB_8888 bitmap
                // of about 10.4 MB (4 bytes per pixel), even if only 1600 pixels are on screen.
                int w = sv.getChildAt(0).getWidth();
                int h = sv.getChildAt(0).getHeight();
                Log.e("Bitmap", "createBitmapFromView: " + w + " x " + h);
                // A child that has not been laid out reports zero size, so the measure is skipped
                // and the scroll view's previous measured size is used.
                if (w > 0 && h > 0) {
                    sv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                }
                sv.layout(0, 0, sv.getMeasuredWidth(), sv.getMeasuredHeight());
                bitmap = Bitmap.createBitmap(sv.getMeasuredWidth(), sv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Log.e("Bitmap", "createBitmapFromView: " + sv.getMeasuredWidth() + " x " + sv.getMeasuredHeight());
                Canvas c = new Canvas(bitmap);
                Drawable bgDrawable = sv.getBackground();
                if (bgDrawable != null) {
                    bgDrawable.draw(c);
                }
                sv.draw(c);
                try {
                    // The fixed name means each share overwrites the previous image.
                    File cachePath = new File(context.getExternalCacheDir(), "transreceipt.png");
                    FileOutputStream stream = new FileOutputStream(cachePath);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    stream.close();
                    cachePath.setReadable(true, true);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The authority must match a FileProvider declared as the package name plus
                    // ".provider" whose paths include the external cache. Otherwise getUriForFile
                    // throws and the catch below swallows the failure.
                    Uri photoURI = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", cachePath);
                    intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    intent.setType("image/png");
                    // The dialog is dismissed only after the chooser starts. Any failure while
                    // writing the file or building the intent is just printed, and the dialog
                    // stays open.
                    startActivity(Intent.createChooser(intent, "Share image via"));
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (transaction != null) {
            titleView.setText("Trn ID : " + transaction.transactionId);
            subtitleView.setVisibility(View.VISIBLE);
            // billDate holds a date, optionally followed by a space and a time; with no time part
            // the time text is left empty, and a null billDate throws
            // NullPointerException.
            String[] dateParts = transaction.billDate.trim().split(" ");
            dateView.setText(dateParts[0]);
            timeView.setText(dateParts.length > 1 ? dateParts[1] : "");
            // Double.toString gives raw text, for example 150 becomes "150.0"; no currency
            // formatting is applied.
            amountView.setText(Double.toString(transaction.amount));
            billList.setHasFixedSize(true);
            // Orientation 1 is LinearLayoutManager.VERTICAL, and the layout is not reversed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 1, false);
            billList.setLayoutManager(layoutManager);
            billList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            adapter = new DetailsAdapter(context, getBillDetails(transaction));
            billList.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Builds the receipt rows in a fixed order: category, biller name, customer mobile number,
     * bill date, agent service charge, then the additional pair. Any null field is skipped, so a
     * transaction with only category and billDate set yields 2 rows. In each Credentials row, code
     * holds the caption and label holds the value.
     */
    private ArrayList<Credentials> getBillDetails(BillTransaction transaction) {
        ArrayList<Credentials> details = new ArrayList<>();
        if (transaction.category != null) {
            Credentials billDetail = new Credentials();
            billDetail.code = "Category";
            billDetail.label = transaction.category;
            details.add(billDetail);
        }

        if (transaction.billerName != null) {
            Credentials billDetail = new Credentials();
            billDetail.code = "Biller Name";
            billDetail.label = transaction.billerName;
            details.add(billDetail);
        }

        if (transaction.customerMobileNumber != null) {
            Credentials billDetail = new Credentials();
            billDetail.code = "Customer Mobile Number";
            billDetail.label = transaction.customerMobileNumber;
            details.add(billDetail);
        }

        if (transaction.billDate != null) {
            Credentials billDetail = new Credentials();
            billDetail.code = "Bill Date";
            billDetail.label = transaction.billDate;
            details.add(billDetail);
        }

        if (transaction.agentServiceCharge != null) {
            Credentials billDetail = new Credentials();
            billDetail.code = "Agent Service Charge";
            billDetail.label = transaction.agentServiceCharge;
            details.add(billDetail);
        }

        // The additional row needs both its caption and its value; if either is null, the row is
        // dropped.
        if (transaction.additionalLabel != null && transaction.additionalValue != null) {
            Credentials billDetail = new Credentials();
            billDetail.code = transaction.additionalLabel;
            billDetail.label = transaction.additionalValue;
            details.add(billDetail);
        }
        Log.e(logTag, "getBillDetails: " + details.size());
        return details;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.e(logTag, "onDismiss:");
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog. onStart runs after
        // the dialog is shown, so the full-screen size set here replaces the window's default
        // size.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int w = ViewGroup.LayoutParams.MATCH_PARENT;
            int h = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(w, h);
            dialog.getWindow().setWindowAnimations(StyleRes.AppTheme_Slide);
        }
    }
}
