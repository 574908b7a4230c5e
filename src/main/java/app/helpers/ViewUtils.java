/*
 * Static helpers shared across screens: most join values into strings or StringBuilders, often
 * passing the result to Logger.logDebug or android.util.Log, while others read and trim text from
 * EditText and TextInputEditText fields, apply colour resources to views, set up RecyclerViews and
 * wrap cursor and SQLite calls with logging. The class keeps no state of its own. Several methods
 * write into a StringBuilder that the caller supplies, so that builder is changed and can be
 * reused by a later call. Where a StringBuilder is built from an int argument, that int only sets
 * the builder's starting capacity and never appears in the text.
 */
package app.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common2.AppUtils;
import app.payment.Logger;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ViewUtils {
    /**
     * Copies containerLen bytes from container, starting at offset, into buffer at bufferLenIndex,
     * then decodes content with the platform default charset. The returned text reflects that copy
     * only when content is the same array as buffer. Out-of-range offsets or lengths make
     * arraycopy throw ArrayIndexOutOfBoundsException before any string is built.
     */
    public static String copyBytesToString(byte[] container, int offset,
                                    byte[] buffer, int bufferLenIndex,
                                    int containerLen, byte[] content) {
        System.arraycopy(container, offset, buffer, bufferLenIndex, containerLen);

        return new String(content);
    }

    /**
     * length is only the starting capacity. The four strings are appended in order, and a null one
     * appears as the text null.
     */
    public static StringBuilder concatFour(int length, String j, String append, String sessionToken, String append2) {
        return new StringBuilder(length).append(j).append(append).append(sessionToken).append(append2);
    }

    public static StringBuilder newBuilderWith(String resultString) {
        return new StringBuilder().append(resultString);
    }

    /**
     * The int is appended as decimal digits, so ("Len ", 5, " chars") gives "Len 5 chars".
     */
    public static StringBuilder concatWithInt(String append, int trimmedLength, String category) {
        return new StringBuilder().append(append).append(trimmedLength).append(category);
    }

    /**
     * Whitespace is trimmed before measuring, so "  ab " counts as 2.
     */
    public static int trimmedLength(TextInputEditText textInputEditText) {
        return textInputEditText.getText().toString().trim().length();
    }

    public static StringBuilder concatMixed(String otpValue, int trimmedLength, String string, int maxPasswordLength, String qrCodeString) {
        return new StringBuilder().append(otpValue).append(trimmedLength).append(string).append(maxPasswordLength).append(qrCodeString);
    }

    public static StringBuilder concatTwo(String association, String append) {
        return new StringBuilder().append(association).append(append);
    }

    /**
     * Only logs the input. The returned JSONObject is always new and empty, and nothing from input
     * is parsed into it.
     */
    public static JSONObject logToJson(String input) {
        Logger.logDebug(input);
        return new JSONObject();
    }

    /**
     * idRes must be a colour resource id. It is resolved to a packed colour through the context's
     * resources, and an unknown id makes getColor throw Resources.NotFoundException. The two
     * setters below follow the same rule.
     */
    public static void tintImageFromColor(Context context, int idRes, ImageView imageView) {
        imageView.setColorFilter(context.getResources().getColor(idRes));
    }

    public static void setTextColorFromRes(Context context, int idRes, TextView textView) {
        textView.setTextColor(context.getResources().getColor(idRes));
    }

    public static void setMaterialTextColorFromRes(Context context, int idRes, MaterialTextView materialTextView) {
        materialTextView.setTextColor(context.getResources().getColor(idRes));
    }

    /**
     * The cursor is closed before logging, so callers must not read it afterwards. The array is
     * logged as its JSON text.
     */
    public static void closeCursorAndLog(Cursor cursor, String msg, JSONArray array) {
        cursor.close();
        Logger.logDebug(new StringBuilder(msg).append(array).toString());
    }

    /**
     * The row count is appended to the caller's builder, so it stays there after this call
     * returns.
     */
    public static void logCursorCount(Cursor cursor, StringBuilder builder) {
        builder.append(cursor.getCount());
        Logger.logDebug(builder.toString());
    }

    public static void setDefaultText(EditText editText) {
        editText.setText(AppUtils.toDayMonthYearText(AppUtils.getCurrentDate()));
    }

    /**
     * String.valueOf turns a null str into "null", which counts as 4. ("abc", 2) gives 5.
     */
    public static int lengthPlusInt(String str, int days) {
        return String.valueOf(str).length() + days;
    }

    public static void setDefaultItemAnimator(RecyclerView recyclerView) {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * A null exception message is appended as "null". The stack trace goes to standard error,
     * separately from Logger.
     */
    public static void logException(Exception e, StringBuilder builder) {
        builder.append(e.getMessage());
        Logger.logDebug(builder.toString());
        e.printStackTrace();
    }

    public static void logWarningInt(String warningMessage, int number, String tag) {
        Log.w(tag, warningMessage + number);
    }

    public static void logMessage(String prefix, String message) {
        Logger.logDebug(new StringBuilder(prefix).append(message).toString());
    }

    /**
     * (5, 1, 2, 3) gives (5 - 1) * 2 + 3 = 11.
     */
    public static float scaleOffset(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }

    public static void logErrorConcat(String number, String errorMessage, String tag) {
        Log.e(tag, number + errorMessage);
    }

    /**
     * (2, 3, 4, 5) gives 2 * 3 + 4 + 5 = 15.
     */
    public static int multiplyAdd(int a, int b, int c, int d) {
        return a * b + c + d;
    }

    public static void logWarningConcat(String message, String details, String tag) {
        Log.w(tag, message + details);
    }

    /**
     * Both ints are appended as decimal text between the strings.
     */
    public static void appendAllMixed(StringBuilder builderResult, int o, String uri, int hieght, String divider) {
        builderResult.append(o);
        builderResult.append(uri);
        builderResult.append(hieght);
        builderResult.append(divider);
    }

    /**
     * i only sets capacity, so (16, "bin", 3) returns "bin3".
     */
    public static String formatPair(int i, String binSample, int j) {
        return new StringBuilder(i).append(binSample).append(j).toString();
    }

    /**
     * upperBound is appended as a character, not as its numeric code.
     */
    public static void appendWithChar(StringBuilder o, String value, char upperBound, String string) {
        o.append(value);
        o.append(upperBound);
        o.append(string);
    }

    /**
     * i only sets capacity, so (16, "a", 1, "-", 2) returns "a1-2".
     */
    public static String buildFive(int i, String binSample, int j, String minEntryDif, int k) {
        return new StringBuilder(i).append(binSample).append(j).append(minEntryDif).append(k).toString();
    }

    /**
     * Logs s followed by category, then runs regex as SQL with args bound to its ? placeholders.
     * The returned cursor belongs to the caller, who must close it, for example through
     * closeCursorAndLog.
     */
    public static Cursor rawQueryLogged(String s, String category, SQLiteDatabase sqLiteDatabase, String regex, String[] args) {
        Logger.logDebug(new StringBuilder(s).append(category).toString());
        return sqLiteDatabase.rawQuery(regex, args);
    }

    public static String concatThree(int i, String binSample, String minEntryDif) {
        return new StringBuilder(i).append(binSample).append(minEntryDif).toString();
    }

    /**
     * The caller's builder keeps the appended string, and the view shows the builder's whole
     * content.
     */
    public static void setTextFromBuilder(StringBuilder builder, String string, TextView textView) {
        builder.append(string);
        textView.setText(builder.toString());
    }

    public static String concatFourWithInt(int i, String upTo, String concat, String to_string) {
        return new StringBuilder(i).append(upTo).append(concat).append(to_string).toString();
    }

    /**
     * Appends o to the caller's builder and logs the full builder at error level under the tag
     * log. The warning variant below does the same at warning level.
     */
    public static void logErrorBuilder(StringBuilder builderResult, String o, String log) {
        builderResult.append(o);
        Log.e(log, builderResult.toString());
    }

    public static void logWarningBuilder(StringBuilder builderResult, String o, String log) {
        builderResult.append(o);
        Log.w(log, builderResult.toString());
    }

    public static String getTrimmedText(EditText view) {
        return view.getText().toString().trim();
    }

    public static void appendFour(StringBuilder builderResult, String o, String uri, String divider, String tebelElement) {
        builderResult.append(o);
        builderResult.append(uri);
        builderResult.append(divider);
        builderResult.append(tebelElement);
    }

    public static String getEncodedText(EditText doB) {
        return AppUtils.toMonthDayYearDashed(doB.getText().toString().trim());
    }

    public static void logJsonBuilder(StringBuilder builderResult, JSONObject response) {
        builderResult.append(response);
        Logger.logDebug(builderResult.toString());
    }

    /**
     * Each object is written through its toString, so a missing adapter or layout manager shows as
     * null.
     */
    public static String appendViewState(RecyclerView cartRecyclerView, StringBuilder builderResult) {
        builderResult.append(" " + cartRecyclerView + ", adapter:" + cartRecyclerView.getAdapter() + ", layout:" + cartRecyclerView.getLayoutManager() + ", context:" + cartRecyclerView.getContext());
        return builderResult.toString();
    }

    /**
     * Text made only of whitespace counts as empty.
     */
    public static boolean isTextEmpty(EditText otpValue) {
        return TextUtils.isEmpty(otpValue.getText().toString().trim());
    }

    public static boolean isInputEmptyTrimmed(TextInputEditText textInputEditText) {
        String trim = textInputEditText.getText().toString().trim();
        return TextUtils.isEmpty(trim);

    }

    public static int multiplyDivideAdd(int i, int j, int k, int l) {
        return i * j / k + l;
    }

    public static boolean isTrimmedEmpty(TextInputEditText textInputEditText) {
        return textInputEditText.getText().toString().trim().isEmpty();
    }

    public static String getTrimmedInput(TextInputEditText textInputEditText) {
        return textInputEditText.getText().toString().trim();
    }

    /**
     * Like startShimmer, the returned Handler is bound to the calling thread's Looper.
     */
    public static Handler setProgressVisibility(ProgressBar progressBar, int visibleType) {
        progressBar.setVisibility(visibleType);
        return new Handler();
    }

    public static String prefixWithInt(String msg, int data) {
        return new StringBuilder(msg).append(data).toString();
    }

    /**
     * Starts the shimmer and returns a new Handler bound to the calling thread's Looper, which
     * throws on a thread without one.
     */
    public static Handler startShimmer(ShimmerFrameLayout shimmerFrameLayout) {
        shimmerFrameLayout.startShimmer();
        return new Handler();
    }

    public static String concatInt(String id, int v) {
        return id + v;
    }

    /**
     * height becomes the RecyclerView's item view cache size. border and appUuid are passed as the
     * new manager's orientation and reverseLayout, and the manager is not attached to recyclerView
     * here.
     */
    public static LinearLayoutManager createLinearLayoutManager(RecyclerView recyclerView, int height, int border, boolean appUuid) {
        recyclerView.setItemViewCacheSize(height);
        return new LinearLayoutManager(recyclerView.getContext(), border, appUuid);
    }

    public static String concatLong(String image, long contactId) {
        return image + contactId;
    }

    public static String concatUri(String format2, Uri imageBitmap) {
        return format2 + imageBitmap;
    }

    public static String concatFragment(String language, Fragment eventDetailFragment, String post) {
        return language + eventDetailFragment + post;
    }

    public static String concatPair(String patientProfile, String id) {
        return patientProfile + id;
    }

    public static String concatTriple(String ptt, String s, String value) {
        return ptt + s + value;
    }

    public static String appendIntAndString(StringBuilder builderResult, int o, String uri) {
        builderResult.append(o);
        builderResult.append(uri);
        return builderResult.toString();
    }

    public static String appendTwoStrings(StringBuilder builderResult, String o, String uri) {
        builderResult.append(o);
        builderResult.append(uri);
        return builderResult.toString();
    }

    /**
     * Throws NumberFormatException for empty, non-numeric or out-of-int-range text. " 42 " gives
     * 42.
     */
    public static int parseInputInt(TextInputEditText editName) {
        String s = editName.getText().toString().trim();
        return Integer.parseInt(s);
    }

    public static String appendThreeStrings(StringBuilder builderResult, String o, String uri, String divider) {
        builderResult.append(o);
        builderResult.append(uri);
        builderResult.append(divider);
        return builderResult.toString();
    }

    /**
     * The parser's position description comes first, followed by message.
     */
    public static String appendPositionDescription(XmlPullParser xmlPullParser, StringBuilder builderResult, String message) {
        builderResult.append(xmlPullParser.getPositionDescription());
        builderResult.append(message);
        return builderResult.toString();
    }
}
