package app.common2;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks on what the user types.
 */
public class ValidationUtils {

    /**
     * True when the field holds something other than spaces.
     */
    public static boolean hasText(EditText editText) {
        // Only spaces counts as empty, because the text is trimmed before the check.
        return !TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /**
     * A user id is the agent's e-mail address; the other accepted username, a 10-digit mobile
     * number, is checked by the caller.
     */
    public static boolean isValidUserId(String userId) {
        // matches() requires the whole string to be an address, not just contain one.
        return Patterns.EMAIL_ADDRESS.matcher(userId).matches();
    }

    public static boolean isNumber(String text) {
        // TextUtils.isDigitsOnly is true for an empty string, so the length check is needed to
        // reject "".
        return !text.isEmpty() && TextUtils.isDigitsOnly(text);
    }

    /**
     * Shared by the forms that compile their own password / GST patterns before matching.
     */
    public static Pattern pattern, gstPattern;
    public static Matcher matcher, gstMatcher;

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A PAN: five capital letters, four digits, one capital letter.
     */
    public static boolean isValidPan(String pan) {
        return pan.matches("[A-Z]{5}[0-9]{4}[A-Z]");
    }

    /**
     * Digits of a pincode as typed so far: up to six, not starting with 0 (the lookup starts at
     * five).
     */
    public static boolean isValidPincode(String pincode) {
        // Accepts one to six digits, so partial input such as "5600" passes. A full pincode is not
        // enforced here.
        return pincode.matches("[1-9][0-9]{0,5}");
    }

    /**
     * An Indian mobile number: ten digits starting with 6 to 9.
     */
    public static boolean isValidMobile(String mobile) {
        return mobile.matches("[6-9][0-9]{9}");
    }
}
