/*
 * Static helpers for screens: clearing inputs across a view tree, showing a one-button status
 * dialog, converting date strings between fixed formats, reading today's date and hiding the soft
 * keyboard. None of them keeps state between calls. Each date helper builds fresh SimpleDateFormat
 * objects, so callers share no formatter.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.Drawable2;
import app.resources.IdRes;
import app.resources.LayoutRes;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UiUtils {

    /**
     * Walks the tree depth first: each TextInputEditText is emptied, each MaterialCheckBox
     * unchecked, and each ViewGroup with children searched in turn, so fields nested at any depth
     * are reached. Widgets of other types are left as they are.
     */
    public static void clearInputs(ViewGroup layout) {
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = layout.getChildAt(i);
            if (childView instanceof TextInputEditText) {
                ((TextInputEditText) childView).setText("");
            }
            if (childView instanceof MaterialCheckBox) {
                ((MaterialCheckBox) childView).setChecked(false);
            }
            // The child-count test only skips empty groups; recursion goes as deep as the layout
            // is nested.
            if (childView instanceof ViewGroup && ((ViewGroup) childView).getChildCount() > 0) {
                clearInputs((ViewGroup) childView);
            }
        }

    }

    /**
     * context must be an Activity, because it is cast to Activity before showing; anything else
     * throws ClassCastException. Codes 0, 1 and 2 pick the sad, happy or warning image, 3 hides
     * the image frame, and any other code keeps the image from the layout. The dialog is not
     * cancelable, so only the Okay button closes it.
     */
    public static void showTransactionStatusDialog(Context context, String status, String desc, int code) {
        LayoutInflater factory = LayoutInflater.from(context);
        final View dialogView = factory.inflate(LayoutRes.transaction_status_dialog, null);

        TextView tvTitle = dialogView.findViewById(IdRes.tvDialogTitle);
        TextView tvDesc = dialogView.findViewById(IdRes.tvDialogDesc);
        ImageView imgStatus = dialogView.findViewById(IdRes.imgStatusIcon);
        FrameLayout flStatus = dialogView.findViewById(IdRes.flStatus);
        Button btnHome = dialogView.findViewById(IdRes.btnHome);

        btnHome.setText("Okay");

        switch (code) {
            case 0:
                imgStatus.setImageResource(Drawable2.ic_sad_face);
                break;
            case 1:
                imgStatus.setImageResource(Drawable2.ic_happy_face);
                break;
            case 2:
                imgStatus.setImageResource(Drawable2.ic_warning_face);
                break;
            case 3:
                 flStatus.setVisibility(View.GONE);
                 break;
        }

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        // getWindow() is called after create() and before show(); the transparent background means
        // only the inflated view is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // When the Activity is finishing the dialog is not shown, but the views below are still
        // filled in and the listener set.
        if (!((Activity) context).isFinishing()) {
            alertDialog.show();
        }

        // Text is set after show(); these views belong to the dialog, so the change appears at
        // once.
        tvTitle.setText(status);
        tvDesc.setText(desc);
        btnHome.setOnClickListener(view -> {
            alertDialog.dismiss();
        });
    }

    /**
     * Parses "dd MMM yyyy" and rewrites it as "MM-dd-yyyy". If parsing fails, the input is
     * returned unchanged; only ParseException is caught, so other exceptions pass to the caller.
     * Locale.US makes month abbreviations parse in English whatever the device language. The
     * parser is lenient by default, so a day of 32 rolls into the next month.
     */
    public static String formatDateDashed(String unformattedDate) {
        String formattedDate = unformattedDate;
        SimpleDateFormat unformatted = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        SimpleDateFormat formatted = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        try {
            Date newDate = unformatted.parse(unformattedDate);
            formattedDate = formatted.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Same parsing as formatDateDashed, but the output is year first with slashes, "yyyy/MM/dd";
     * failed parses return the input unchanged.
     */
    public static String formatDateSlashed(String unformattedDate) {
        String formattedDate = unformattedDate;
        SimpleDateFormat unformatted = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        SimpleDateFormat formatted = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        try {
            Date newDate = unformatted.parse(unformattedDate);
            formattedDate = formatted.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Works in the reverse direction: it reads "MM/dd/yyyy", the format getCurrentDate produces,
     * and writes "dd MMM yyyy", the format the two helpers above read. So
     * formatDateDashed(formatDateMonthName(getCurrentDate())) gives today's date as "MM-dd-yyyy".
     */
    public static String formatDateMonthName(String unformattedDate) {
        String formattedDate = unformattedDate;
        SimpleDateFormat unformatted = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        SimpleDateFormat formatted = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        try {
            Date newDate = unformatted.parse(unformattedDate);
            formattedDate = formatted.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }


    /**
     * Today's date in the device's default time zone, formatted as "MM/dd/yyyy".
     */
    public static String getCurrentDate() {
        String formattedDate;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        formattedDate = dateFormat.format(calendar.getTime());
        return formattedDate;
    }

    /**
     * A null activity makes this a no-op. view is used only for its window token, so it must be
     * non-null, and the keyboard hides only while the view is attached to a window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // hide the  keyboard from the editing view
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }
}
