/*
 * Static, stateless UI helpers: clearing a form's inputs recursively, converting date strings
 * between fixed US-locale patterns, showing a non-cancelable status dialog built from one shared
 * layout, showing or hiding the soft keyboard, and left-padding strings with zeros. The date
 * converters return their input unchanged when it does not match the expected pattern. The two
 * dialog methods differ in how the icon is chosen and in how an empty title or message is handled.
 */
package app.dmt.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;

public class UiUtils {

    /**
     * Walks the container depth first, blanking every TextInputEditText and unchecking every
     * MaterialCheckBox found at any depth.
     */
    public static void clearInputs(ViewGroup formContainer){
        int childCount = formContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = formContainer.getChildAt(i);
            if (child instanceof TextInputEditText) {
                ((TextInputEditText) child).setText("");
            }
            // Recursion happens only into view groups that have children and are not checkboxes;
            // empty groups are skipped.
            if(child instanceof MaterialCheckBox) {
                ((MaterialCheckBox) child).setChecked(false);
            }
            else if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0)
                clearInputs((ViewGroup) child);
        }
    }

    /**
     * Turns a "dd MMM yyyy" string into "MM-dd-yyyy". If parsing fails, the stack trace is printed
     * and the original string is returned unchanged.
     */
    public static String toDashedUsDate(String dateStr){
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Date date;
        try {
            date = inputFormat.parse(dateStr);
            SimpleDateFormat outputFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
            dateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Turns a "dd MMM yyyy" string into "yyyy/MM/dd". An unparsable input comes back unchanged.
     */
    public static String toSlashIsoDate(String dateStr){
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Date date;
        try {
            date = inputFormat.parse(dateStr);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            dateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Goes the other way, from "MM/dd/yyyy" to "dd MMM yyyy", the pattern that getTodayDate
     * produces. An unparsable input comes back unchanged.
     */
    public static String toDayMonthNameDate(String dateStr){
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Date date;
        try {
            date = inputFormat.parse(dateStr);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            dateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * The type picks the icon: 0 gives the sad face, 1 the happy face and 2 the warning face. Any
     * other value leaves whatever image the layout defines. The only way to close the dialog is
     * its Okay button.
     */
    public static void showStatusDialog(Context context, String title, String message, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(AppLayouts.transaction_status_dialog, null);
        TextView tvDialogTitle = view.findViewById(AppIds.tvDialogTitle);
        TextView tvDialogDesc = view.findViewById(AppIds.tvDialogDesc);
        ImageView imgStatusIcon = view.findViewById(AppIds.imgStatusIcon);
        Button btnHome = view.findViewById(AppIds.btnHome);
        btnHome.setText("Okay");

        switch (type) {
            case 0:
                imgStatusIcon.setImageResource(DrawableRes.ic_sad_face);
                break;
            case 1:
                imgStatusIcon.setImageResource(DrawableRes.ic_happy_face);
                break;
            case 2:
                imgStatusIcon.setImageResource(DrawableRes.ic_warning_face);
                break;
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(view);
        AlertDialog alertDialog = dialogBuilder.setCancelable(false)
                .create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The context must be an Activity, or this cast throws ClassCastException. The dialog is
        // not shown while that activity is finishing.
        Activity activity = (Activity) context;
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
        // The texts are set after show(). They still appear because the views belong to the
        // dialog's inflated layout.
        tvDialogTitle.setText(title);
        tvDialogDesc.setText(message);
        btnHome.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * A string-typed variant of showStatusDialog. "error", "success" and "warning" choose an icon,
     * and any other type hides the icon. Unlike showStatusDialog, it shows the dialog without
     * checking whether an activity is finishing.
     */
    public static void showStatusDialogByType(Context context, String title,  String Message,String type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(AppLayouts.transaction_status_dialog, null);
        TextView tvDialogTitle = view.findViewById(AppIds.tvDialogTitle);
        TextView tvDialogDesc = view.findViewById(AppIds.tvDialogDesc);
        ImageView imgStatusIcon = view.findViewById(AppIds.imgStatusIcon);
        Button btnHome = view.findViewById(AppIds.btnHome);
        btnHome.setText("Okay");

        // A string switch throws NullPointerException when type is null.
        switch (type) {
            case "error":
                imgStatusIcon.setVisibility(View.VISIBLE);
                imgStatusIcon.setImageResource(DrawableRes.ic_sad_face);
                break;
            case "success":
                imgStatusIcon.setVisibility(View.VISIBLE);
                imgStatusIcon.setImageResource(DrawableRes.ic_happy_face);
                break;
            case "warning":
                imgStatusIcon.setVisibility(View.VISIBLE);
                imgStatusIcon.setImageResource(DrawableRes.ic_warning_face);
                break;
            case "":
                imgStatusIcon.setVisibility(View.GONE);
                break;
            default:
                imgStatusIcon.setVisibility(View.GONE);
                break;

        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(view);
        AlertDialog alertDialog = dialogBuilder.setCancelable(false)
                .create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        // TextUtils.isEmpty treats null and "" alike. An empty title or message hides its TextView
        // instead of leaving a blank line.
        if (!TextUtils.isEmpty(title)) {
            tvDialogTitle.setText(title);
        }
        else{
            tvDialogTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(Message)) {
            tvDialogDesc.setText(Message);
        }
        else{
            tvDialogDesc.setVisibility(View.GONE);
        }

        btnHome.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * Formats the current time, in the default time zone, with the same "MM/dd/yyyy" pattern that
     * toDayMonthNameDate parses.
     */
    public static String getTodayDate(){
        SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        return s.format(Calendar.getInstance().getTime());
    }

    /**
     * Toggles the keyboard rather than forcing it open, so a call while the keyboard is already
     * showing may close it.
     */
    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A null activity makes this a no-op. The view's window token selects the window whose
     * keyboard is hidden.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Pads on the left with '0' to the given width, leaving the input's own characters as they are
    public static String padLeftZeros(String inputString, int length) {
        // Example: ("12", 6) gives "000012". If the input is longer than the width it stays as it is.
        return inputString.length() >= length ? inputString
                : new String(new char[length - inputString.length()]).replace('\0', '0') + inputString;
    }
}
