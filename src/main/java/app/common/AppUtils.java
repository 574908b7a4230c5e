/*
 * Static helpers for form screens: clearing input widgets, converting date strings between text
 * patterns, showing a modal status dialog, hiding the soft keyboard and checking grouped digit
 * input. The date helpers all use Locale.US patterns. Apart from getCurrentDate, each of them
 * parses a string and reformats it, and returns the input unchanged when parsing fails.
 * showStatusDialog inflates a layout from the aeps core module and needs an Activity context.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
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

import app.modules.aeps.core.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    public static Date currentDate;

    /**
     * Walks the view tree depth-first, blanking each TextInputEditText and unchecking each
     * MaterialCheckBox at any depth; other widgets, such as plain EditTexts or spinners, are left
     * as they are.
     */
    public static void clearInputs(ViewGroup vg) {
        for (int i = 0, count = vg.getChildCount(); i < count; i++) {
            View view = vg.getChildAt(i);

            if (view instanceof TextInputEditText) {
                ((TextInputEditText) view).setText("");
            }

            if (view instanceof MaterialCheckBox) {
                ((MaterialCheckBox) view).setChecked(false);
            }

            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearInputs((ViewGroup) view);
        }
    }
    /**
     * Reads day, short month name and year (dd MMM yyyy) and writes month-day-year with dashes, so
     * "05 Mar" becomes "03-05" followed by the year. DateFormat.parse reads only a leading match,
     * so trailing text after the year is ignored.
     */
    public static String formatDateDashed(String dateInString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "dd MMM yyyy", Locale.US);
        try {
            Date date = simpleDateFormat.parse(dateInString);
            SimpleDateFormat newsdf = new SimpleDateFormat(
                    "MM-dd-yyyy", Locale.US);
            dateInString = newsdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateInString;
    }

    /**
     * Same input pattern as formatDateDashed, but the output is year first with slashes
     * (yyyy/MM/dd), which sorts as plain text.
     */
    public static String formatDateSlashed(String dateInString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "dd MMM yyyy", Locale.US);
        try {
            Date date = simpleDateFormat.parse(dateInString);
            SimpleDateFormat newsdf = new SimpleDateFormat(
                    "yyyy/MM/dd", Locale.US);
            dateInString = newsdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateInString;
    }

    /**
     * Runs the other way: takes month/day/year with slashes, the form getCurrentDate produces, and
     * returns the dd MMM yyyy display form.
     */
    public static String formatDateDisplay(String dateInString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "MM/dd/yyyy", Locale.US);
        try {
            Date date = simpleDateFormat.parse(dateInString);
            SimpleDateFormat newsdf = new SimpleDateFormat(
                    "dd MMM yyyy", Locale.US);
            dateInString = newsdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateInString;
    }

    /**
     * title is written to tvDialogTitle and description to tvDialogDesc; an empty or null string
     * hides its text view instead.
     */
    public static void showStatusDialog(Context context, String title, String description, String dialogType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.transaction_status_dialog, null);
        TextView mActionDialogMessage = view.findViewById(R.id.tvDialogTitle);
        TextView mActionDialogTitle = view.findViewById(R.id.tvDialogDesc);
        ImageView imgActionDialog = view.findViewById(R.id.imgStatusIcon);
        Button btnHome = view.findViewById(R.id.btnHome);
        btnHome.setText("Okay");
        // success, error and warning each show an icon, any other string hides it; a null
        // dialogType throws NullPointerException in this string switch.
        switch (dialogType) {
            case "success":
                imgActionDialog.setVisibility(View.VISIBLE);
                imgActionDialog.setImageResource(R.drawable.ic_happy_face);
                break;
            case "error":
                imgActionDialog.setVisibility(View.VISIBLE);
                imgActionDialog.setImageResource(R.drawable.ic_sad_face);
                break;
            case "warning":
                imgActionDialog.setVisibility(View.VISIBLE);
                imgActionDialog.setImageResource(R.drawable.ic_warning_face);
                break;
            case "":
                imgActionDialog.setVisibility(View.GONE);
                break;
            default:
                imgActionDialog.setVisibility(View.GONE);
                break;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(view);
        // Not cancelable, so back press or an outside touch does not close it; only the Okay
        // button dismisses it.
        dialogBuilder.setCancelable(false);

        AlertDialog dialog = dialogBuilder.create();

        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // context must be an Activity or this cast throws ClassCastException; when that Activity
        // is finishing, the dialog is built but never shown.
        if(!((Activity)context).isFinishing())
            dialog.show();
        // Text and visibility are set after show(); the views belong to the dialog's content, so
        // the changes still appear.
        if (!TextUtils.isEmpty(title)) {
            mActionDialogMessage.setText(title);
        } else {
            mActionDialogMessage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(description)) {
            mActionDialogTitle.setText(description);
        } else {
            mActionDialogTitle.setVisibility(View.GONE);
        }
        btnHome.setOnClickListener(view1 -> dialog.dismiss());
    }

    /**
     * Calendar.getInstance uses the device's default time zone; the MM/dd/yyyy result is the form
     * formatDateDisplay accepts.
     */
    public static String getCurrentDate() {
        SimpleDateFormat dateFormatTrans = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        return dateFormatTrans.format(Calendar.getInstance().getTime());
    }

    /**
     * A null activity makes this a no-op; view must be non-null, since its window token is read
     * directly.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns true only when endDate is strictly later than startDate, both in dd MMM yyyy. Equal
     * dates, an earlier endDate, or a null or unparseable string all give false. The local
     * startingDate holds the parsed endDate.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "dd MMM yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString, Locale.US);
            Date startingDate = df.parse(endDate);
            Date endingDate = df.parse(startDate);
            if (startingDate.after(endingDate)) {
                return true; // endDate is after startDate
            } else {
                return false; // endDate is not after startDate
            }
        } catch (Exception pe) {
            return false;
        }
    }

    /**
     * Length must not exceed totalSize, and the empty text passes. Each index i above 0 where (i +
     * 1) is a multiple of after must hold separator, and every other index must hold a digit.
     * after must be nonzero once the text is longer than one character, or the modulo throws
     * ArithmeticException.
     */
    public static boolean isFormattedDigits(Editable editable, int totalSize, int after, char separator) {
        boolean status = editable.length() <= totalSize;
        for (int i = 0; i < editable.length(); i++) {
            // Example with totalSize 19, after 5 and separator ' ': "1234 5678" passes because
            // index 4 is a space; "12345 678" fails because index 4 holds a digit.
            status &= i > 0 && (i + 1) % after == 0 ? separator == editable.charAt(i) : Character.isDigit(editable.charAt(i));
        }
        return status;
    }
}
