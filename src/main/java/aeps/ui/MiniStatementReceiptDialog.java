/*
 * Shows a full-screen receipt for a mini-statement transaction taken from the fragment arguments,
 * with a list of detail rows above a list of statement entries. onCreate keeps the host activity
 * as the context and sets the transparent full-screen style. onCreateView inflates the layout,
 * binds the views, wires the share and close buttons, and fills the two lists only when a
 * transaction was passed. onStart then stretches the dialog window over the whole screen. Share
 * renders the scroll view's content to a PNG in the external cache, offers it through a
 * FileProvider URI, and restarts the dashboard task beneath the chooser; close dismisses and
 * restarts the dashboard.
 */
package aeps.ui;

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

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.ThemeStyles;
import app.common.ResponseParser;
import app.model.transaction.AepsTransaction;
import app.model.transaction.DetailRow;
import app.model.transaction.StatementItem;
import aeps.ui.adapter.MiniStatementAdapter;
import aeps.ui.adapter.ReceiptDetailsAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MiniStatementReceiptDialog extends DialogFragment {

    public String tag = ReceiptDialog.class.getSimpleName();
    public TextView titleText,dateText,timeText,subtitleText;
    public RecyclerView billDetailsList;
    public RecyclerView miniStatementList;
    public ReceiptDetailsAdapter detailAdapter;
    public MiniStatementAdapter miniStatementAdapter;
    public ExtendedFloatingActionButton shareButton,closeButton;
    /**
     * Read from the "Transaction" parcelable argument in onCreateView; it stays null when that key
     * is absent, and then every text and list keeps what the layout inflated.
     */
    public AepsTransaction transaction;
    /**
     * The host activity captured in onCreate; the lists, the cache directory and the FileProvider
     * lookup all go through it, so it is only usable while the fragment is attached.
     */
    public Context context;
    /**
     * Its first child holds the whole receipt, and the share button renders that child.
     */
    public NestedScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context=getActivity();
        // setStyle only takes effect before the dialog is created, which is why it is called here
        // rather than in onCreateView.
        setStyle(STYLE_NORMAL, ThemeStyles.AppTheme_FullScreenDialog_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(LayoutRes.fragment_mini_statement_receipt, container, false);
        Bundle args = getArguments();
        if(args != null && args.containsKey("Transaction"))
            transaction = args.getParcelable("Transaction");

        ConstraintLayout rootReceipt = view.findViewById(IdRes.rootReceipt);
        shareButton=view.findViewById(IdRes.fabShare);
        closeButton=view.findViewById(IdRes.fabClose);
        titleText=view.findViewById(IdRes.tvTitle);
        subtitleText=view.findViewById(IdRes.tvSubtitle);
        dateText=view.findViewById(IdRes.tvDate);
        timeText=view.findViewById(IdRes.tvTime);
        billDetailsList=view.findViewById(IdRes.rvBillDetails);
        miniStatementList=view.findViewById(IdRes.rvMiniStatement);
        scrollView = view.findViewById(IdRes.nsvBillDetails);
        LinearLayout lnrReceipt = view.findViewById(IdRes.llReceipt);

        // With nested scrolling off, both lists move with the enclosing NestedScrollView as one
        // page instead of scrolling inside it.
        billDetailsList.setNestedScrollingEnabled(false);
        miniStatementList.setNestedScrollingEnabled(false);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The child's size covers the full content even where it is taller than the
                // visible area: for example, a 1080 x 2600 child inside a 1080 x 1800 viewport
                // gives a 1080 x 2600 image.
                int contentWidth = scrollView.getChildAt(0).getWidth();
                int contentHeight = scrollView.getChildAt(0).getHeight();
                Log.e("Bitmap", "createBitmapFromView: " + contentWidth + " x " + contentHeight);
                // Before the first layout pass the child reports 0 x 0, so the forced measure is
                // skipped and the scroll view's previous measurement is used instead.
                if (contentWidth > 0 && contentHeight > 0) {
                    scrollView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
                }
                // Laying the view out again at the forced size makes draw cover the whole content,
                // not just the part that was on screen.
                scrollView.layout(0, 0, scrollView.getMeasuredWidth(), scrollView.getMeasuredHeight());
                // Create a bitmap of the same dimensions as the NestedScrollView
                Bitmap bitmap = Bitmap.createBitmap(scrollView.getMeasuredWidth(),
                        scrollView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Log.e("Bitmap", "createBitmapFromView: " + scrollView.getMeasuredWidth() + " x " + scrollView.getMeasuredHeight());
                // Create a Canvas to draw the NestedScrollView onto the bitmap
                Canvas canvas = new Canvas(bitmap);
                // Draw the NestedScrollView's background onto the canvas if it has one
                Drawable background = scrollView.getBackground();
                if (background != null) {
                    background.draw(canvas);
                }
                // Draw the NestedScrollView's content onto the canvas
                scrollView.draw(canvas);
                try {
                    // Save the bitmap to a file
                    File file = new File(context.getExternalCacheDir(), "transreceipt.png");
                    // Uses a fixed file name, so each share overwrites the previous image.
                    FileOutputStream fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    // File.setReadable(true, true) keeps read access to the owner only.
                    file.setReadable(true, true);
                    // FLAG_ACTIVITY_NEW_TASK lets the send intent start from a context that may
                    // not be an activity task.
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The authority is the package name followed by ".provider". It must match a
                    // FileProvider declared with a path that covers the external cache directory;
                    // otherwise getUriForFile throws, the outer catch prints the trace, and
                    // nothing is shared or dismissed.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                            context.getPackageName() + ".provider", file));
                    // The image MIME type limits the chooser to apps that accept PNG images.
                    intent.setType("image/png");
                    Intent chooser = Intent.createChooser(intent, "Share image via");
                    // Dismisses the dialog, then returns to the dashboard with the chooser on top.
                    dismiss();
                    try {
                        // The dashboard is looked up by name at run time; if the class is missing
                        // the dialog is still dismissed and only the chooser is started.
                        Intent i = new Intent(getActivity(), Class.forName("in.evletix.activity.DashboardScreen"));
                        // Clearing the task makes the dashboard the only activity under the chooser,
                        // so Back cannot return to this receipt.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Started together, the chooser lands on top of the fresh dashboard task
                        // instead of being cleared with the old one.
                        getActivity().startActivities(new Intent[]{i, chooser});
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        // The dialog is already dismissed at this point, so only the chooser
                        // appears, over whatever activity is current.
                        startActivity(chooser);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before navigating, so it is gone even when the dashboard
                // class cannot be loaded.
                dismiss();
                try {
                    Intent i = new Intent(getActivity(), Class.forName("in.evletix.activity.DashboardScreen"));
                    // Clearing the task drops every activity under the dashboard, so Back leaves
                    // the app instead of returning to the transaction screens.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }catch(ClassNotFoundException e){
                    e.printStackTrace();
                }
            }
        });

        // The header, dates and both lists are filled only inside this block.
        if(transaction!=null) {
            // For example, transactionId "T123" shows "Trn ID : T123", and a null id shows "Trn ID
            // : null".
            titleText.setText("Trn ID : " + transaction.transactionId);

            // The subtitle is made visible whenever a transaction exists, whatever its fields
            // hold.
            subtitleText.setVisibility(View.VISIBLE);

            if (transaction.insertedOn != null) {
                // Expects "date time" separated by one space, e.g. "2023-01-05 10:15:00" gives
                // "2023-01-05" and "10:15:00"; with no space the time is left empty.
                String[] dateTimeParts = transaction.insertedOn.trim().split(" ");
                // Two spaces in a row give an empty second part: "2023-01-05  10:15" shows the
                // date and an empty time.
                dateText.setText(dateTimeParts[0]);
                timeText.setText(dateTimeParts.length > 1 ? dateTimeParts[1] : "");
            }
            else{
                dateText.setText("");
                timeText.setText("");
            }

            // setHasFixedSize tells the RecyclerView that adapter content changes do not change
            // its own size.
            billDetailsList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            billDetailsList.setLayoutManager(layoutManager);
            billDetailsList.setItemAnimator(new DefaultItemAnimator());
            // Rows are added only for non-null fields, in a fixed order: bank, mobile, Aadhaar
            // number, balance. An empty string still produces a row; with bank and mobile null,
            // only the last two rows appear.
            ArrayList<DetailRow> details = new ArrayList<>();
            if (transaction.bankName != null) {
                DetailRow row = new DetailRow();
                row.label = "Bank";
                row.value = transaction.bankName;
                details.add(row);
            }
            if (transaction.mobile != null) {
                DetailRow row = new DetailRow();
                row.label = "Mobile Number";
                row.value = transaction.mobile;
                details.add(row);
            }
            if (transaction.aadharNumber != null) {
                DetailRow row = new DetailRow();
                row.label = "Aadhaar Number";
                row.value = transaction.aadharNumber;
                details.add(row);
            }
            // The presence check is on balanceAmount but the value shown is currentBalance, so this
            // row can show a null value.
            if (transaction.balanceAmount != null) {
                DetailRow row = new DetailRow();
                row.label = "Current Balance";
                row.value = transaction.currentBalance;
                details.add(row);
            }
            // The adapter receives the list built above.
            detailAdapter = new ReceiptDetailsAdapter(context, details);
            billDetailsList.setAdapter(detailAdapter);

            miniStatementList.setHasFixedSize(true);
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            miniStatementList.setLayoutManager(layoutManager1);
            miniStatementList.setItemAnimator(new DefaultItemAnimator());
            ArrayList<StatementItem> statementItems = new ArrayList<>();
            // The statement rows come entirely from parsing
            // transaction.miniStatementStructureModel, and the adapter receives whatever list the
            // parser returns.
            statementItems = ResponseParser.parseMiniStatements(transaction.miniStatementStructureModel);
            miniStatementAdapter = new MiniStatementAdapter(context, statementItems);
            miniStatementList.setAdapter(miniStatementAdapter);

        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        // Logs each dismissal under the tag field's value.
        Log.e(tag,"onDismiss:");
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // getDialog is null when the fragment is embedded rather than shown as a dialog, so the
        // window is changed only in the dialog case.
        if (dialog != null) {
            // MATCH_PARENT on both axes replaces the dialog window's default size. This runs in
            // onStart because the window exists by then.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Applies the slide animation style to the window's enter and exit.
            dialog.getWindow().setWindowAnimations(ThemeStyles.AppTheme_Slide);
        }
    }
}
