/*
 * Checks that a string is a ten-digit mobile number starting with 6, 7, 8 or 9, compiling the
 * pattern on each call and storing it and its matcher in shared static fields.
 */
package app.dmt.network;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneValidator {

    public static Pattern pattern;
    public static Matcher matcher;

    private static final String PHONE_PATTERN = "^[6789]\\d{9}$";

    public static boolean isValidMobileNumber(String phone) {
        pattern = Pattern.compile(PHONE_PATTERN);
        matcher = pattern.matcher(phone);
        if (phone.trim().length() > 0) {
            return ((phone.charAt(0)!='0') && matcher.matches()) && (phone.length()==10);
        }else{
            return false;
        }
    }
}
