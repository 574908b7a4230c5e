/*
 * Static helpers used across screens: recursively resetting form inputs, moving date strings
 * between fixed US-locale patterns, showing a non-cancelable status dialog built from one layout,
 * converting dp to pixels, hex-encoding a SHA-512 digest, deriving date strings, building initials
 * and showing or hiding the soft keyboard. No state is kept between calls. Each date helper builds
 * its own SimpleDateFormat, so no formatter is shared across threads. The two dialog methods
 * inflate the same layout and differ in how they pick the icon and in whether empty text hides its
 * view.
 */
package app.common2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import in.evletix.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /**
     * Walks the whole view tree depth-first. Text fields are emptied and checkboxes unchecked at
     * every level, because each nested ViewGroup with children is cleared by a recursive call. Any
     * other view is left untouched.
     */
    public static void clearInputs(ViewGroup group) {

        int count = group.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = group.getChildAt(i);

            if (view instanceof TextInputEditText) {
                ((TextInputEditText) view).setText("");
            }

            if (view instanceof MaterialCheckBox) {
                ((MaterialCheckBox) view).setChecked(false);
            }

            if (view instanceof ViewGroup) {
                ViewGroup elements = (ViewGroup) view;
                if (elements.getChildCount() > 0) {
                    clearInputs(elements);
                }
            }
        }

    }

    /**
     * Parses a "dd MMM yyyy" string (day, English short month name, year) and returns it as
     * "MM-dd-yyyy". If parsing fails, the input comes back unchanged, so a returned string does
     * not prove the conversion worked.
     */
    public static String toMonthDayYearDashed(String dateString) {
        String outputDate = dateString;
        // Locale.US pins the month abbreviations to English, so parsing does not depend on the
        // device language.
        SimpleDateFormat ft = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        SimpleDateFormat tt = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        Date date;
        try {
            date = ft.parse(dateString);
            outputDate = tt.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Same parse as toMonthDayYearDashed, but the output is "yyyy/MM/dd". An unparseable input is
     * returned as given.
     */
    public static String toYearMonthDaySlashed(String dateString) {
        String outputDate = dateString;
        SimpleDateFormat ft = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        SimpleDateFormat tt = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Date date;
        try {
            date = ft.parse(dateString);
            outputDate = tt.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Works the other way: parses "MM/dd/yyyy" and returns "dd MMM yyyy" with an English month
     * abbreviation, or the input itself if it does not parse.
     */
    public static String toDayMonthYearText(String dateString) {
        String outputDate = dateString;
        SimpleDateFormat ft = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        SimpleDateFormat tt = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Date date;
        try {
            date = ft.parse(dateString);
            outputDate = tt.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Reorders a "MM/dd/yyyy" string into "yyyy/MM/dd" and falls back to the input when it does
     * not parse.
     */
    public static String toYearMonthDaySlashFromSlash(String dateString) {
        String outputDate = dateString;
        SimpleDateFormat ft = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        SimpleDateFormat tt = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Date date;
        try {
            date = ft.parse(dateString);
            outputDate = tt.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }


    /**
     * Picks the icon by number: 0 is the sad face, 1 the happy face, 2 the warning face, and 3
     * hides the icon frame. Any other value keeps the layout's own icon. The context must be an
     * Activity, because it is cast to check isFinishing before showing.
     */
    public static void showStatusDialog(Context context, String title, String desc, int status) {

        View v = LayoutInflater.from(context).inflate(R.layout.transaction_status_dialog, null);

        TextView tvTitle = v.findViewById(R.id.tvDialogTitle);
        TextView tvDialogDesc = v.findViewById(R.id.tvDialogDesc);
        ImageView imgStatusIcon = v.findViewById(R.id.imgStatusIcon);
        FrameLayout flStatus = v.findViewById(R.id.flStatus);

        Button btnHome = v.findViewById(R.id.btnHome);
        btnHome.setText("Okay");

        switch (status) {
            case 0:
                imgStatusIcon.setImageResource(R.drawable.ic_sad_face);
                break;

            case 1:
                imgStatusIcon.setImageResource(R.drawable.ic_happy_face);
                break;

            case 2:
                imgStatusIcon.setImageResource(R.drawable.ic_warning_face);
                break;

            case 3:
                flStatus.setVisibility(View.GONE);
                break;

        }

        AlertDialog.Builder statusDialogBuilder = new AlertDialog.Builder(context);
        statusDialogBuilder.setView(v);
        // Back presses and outside taps do not close the dialog; the button listener set below is
        // the dismissal path wired here.
        statusDialogBuilder.setCancelable(false);
        AlertDialog statusDialog = statusDialogBuilder.create();
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog background.
        statusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Showing a dialog on a finishing Activity can fail for lack of a valid window, so it is
        // shown only while the Activity is not finishing.
        if (!((Activity) context).isFinishing()) {
            statusDialog.show();
        }

        // The texts are set after show(); they still appear because the views belong to the layout
        // the dialog displays.
        tvTitle.setText(title);
        tvDialogDesc.setText(desc);

        btnHome.setOnClickListener(v1 -> {
            statusDialog.dismiss();
        });

    }

    /**
     * String-keyed variant: "error", "success" and "warning" pick the icon, and an empty or
     * unknown type hides the icon frame. The type must not be null, because switching on a null
     * String throws NullPointerException. Unlike showStatusDialog, it does not cast the Context to
     * Activity, and an empty title or description hides that view instead of showing blank text.
     */
    public static void showStatusDialogByType(Context context, String title, String desc, String type) {
        View v = LayoutInflater.from(context).inflate(R.layout.transaction_status_dialog, null);

        TextView tvTitle = v.findViewById(R.id.tvDialogTitle);
        TextView tvDialogDesc = v.findViewById(R.id.tvDialogDesc);
        ImageView imgStatusIcon = v.findViewById(R.id.imgStatusIcon);
        FrameLayout flStatus = v.findViewById(R.id.flStatus);

        Button btnHome = v.findViewById(R.id.btnHome);
        btnHome.setText("Okay");

        // Zero means no icon was chosen. Only a non-zero resource id makes the icon visible and
        // replaces its image below.
        int icon = 0;

        switch (type) {
            case "error":
                icon = R.drawable.ic_sad_face;
                break;

            case "success":
                icon = R.drawable.ic_happy_face;
                break;

            case "warning":
                icon = R.drawable.ic_warning_face;
                break;

            case "":
                flStatus.setVisibility(View.GONE);
                break;

            default:
                flStatus.setVisibility(View.GONE);
                break;

        }

        if (icon != 0) {
            // Set explicitly so the icon shows even if the layout starts it hidden.
            imgStatusIcon.setVisibility(View.VISIBLE);
            imgStatusIcon.setImageResource(icon);
        }

        AlertDialog.Builder statusDialogBuilder = new AlertDialog.Builder(context);
        statusDialogBuilder.setView(v);
        statusDialogBuilder.setCancelable(false);
        AlertDialog statusDialog = statusDialogBuilder.create();
        statusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        statusDialog.show();

        // TextUtils.isEmpty treats null and "" alike, so either one removes the title with GONE.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(desc)) {
            tvDialogDesc.setText(desc);
        } else {
            tvDialogDesc.setVisibility(View.GONE);
        }

        btnHome.setOnClickListener(v1 -> {
            statusDialog.dismiss();
        });

    }

    /**
     * Converts dp to pixels using this context's display metrics. The float is truncated toward
     * zero: for example, 10 dp at density 2.75 gives 27.5 and returns 27.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the system Resources, so it needs no Context, but it ignores any per-context display
     * configuration. It also truncates: 3 dp at density 1.5 gives 4.5 and returns 4.
     */
    public static int dpToPxSystem(int dps) {
        return (int) (dps * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Hashes the UTF-8 bytes of the message with SHA-512 and returns 128 lowercase hex characters.
     * Any exception, including the one a null message causes, is caught and makes the result null.
     */
    public static String sha512Hex(String message) {
        String digest = null;
        try {
            MessageDigest aDigest = MessageDigest.getInstance("SHA-512");
            aDigest.reset();
            aDigest.update(message.getBytes("utf8"));
            // BigInteger(1, ...) reads the 64 digest bytes as a positive number. %0128x pads with
            // leading zeros so that leading zero bytes survive, since 64 bytes at 2 hex digits
            // each is 128 characters.
            digest = String.format("%0128x", new BigInteger(1, aDigest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Parses a "MM/dd/yyyy" date, steps back seven days and formats the result in the same
     * pattern.
     */
    public static String getDateOneWeekBefore(String date) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Date mdate = null;

        try {

            Date currentDate = format.parse(date);

            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);
            // Adding -7 to DAY_OF_YEAR lets Calendar carry the change into the previous month or
            // year when the date is near a boundary.
            c.add(Calendar.DAY_OF_YEAR, -7);

            mdate = c.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return format.format(mdate);
    }

    /**
     * From API 23 the color goes through ContextCompat, which resolves it against the context's
     * theme. Older releases read it from Resources.getColor(int).
     */
    public static final int getColorCompat(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Returns today's date in the device's default time zone as "MM/dd/yyyy", the same pattern
     * getDateOneWeekBefore reads, so the two can be chained.
     */
    public static String getCurrentDate() {

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();

        return sdf.format(calendar.getTime());

    }

    /**
     * Returns the first letters of the first two words, or the first two characters of a single
     * word, upper-cased. Words after the second are ignored. For example, "  blue  sky ocean"
     * gives "BS" and "river" gives "RI".
     */
    public static String getInitials(String text){

        String name = text;

        // Only runs of space characters are collapsed; tabs and other whitespace stay inside the
        // word they touch.
        name = name.trim().replaceAll(" +", " ");

        String[] space = name.split(" ");

        if( space.length == 1){
            name = space[0].substring(0,2);
        }

        if(space.length > 1){
            name = space[0].substring(0,1) + space[1].substring(0,1);
        }

        name = name.toUpperCase();

        return name;

    }

    /**
     * Toggles the soft keyboard through the input method service. Because it toggles, calling it
     * while the keyboard is already up may hide it. A null activity makes the call do nothing.
     */
    public static void showKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the keyboard using the given view's window token, so the view must be attached to a
     * window. A null activity makes the call do nothing.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
