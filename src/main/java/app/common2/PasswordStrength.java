/*
 * Gives a password one point for its first non-letter-or-digit character, one for its first digit,
 * one once both an upper and a lower case letter have appeared, and one for a length above
 * strongLength. A length below minLength resets the score to 0. Scores 0, 1 and 2 map to WEAK,
 * MEDIUM and STRONG, and 3 or more maps to VERY_STRONG. The password must not be null.
 */
package app.common2;

import android.graphics.Color;

import in.evletix.R;

/**
 * Rates a password by its character classes (special character, digit,
 * upper and lower case letters) and its length.
 */
public enum PasswordStrength {
    WEAK(R.string.weak, Color.parseColor("#EA4335")),
    MEDIUM(R.string.fair, Color.parseColor("#FBBC05")),
    STRONG(R.string.good, Color.parseColor("#4285F4")),
    VERY_STRONG(R.string.strong, Color.parseColor("#34A853"));

    public int stringResId;
    /**
     * These limits are public, static and mutable, so changing them affects every later
     * evaluation.
     */
    public static int minLength = 8;
    public static int strongLength = 15;

    PasswordStrength(int resId, int color) {
        stringResId = resId;
    }

    public static PasswordStrength evaluate(String password) {
        int strength = 0;
        boolean containsSpecialChar = false;
        boolean containsDigit = false;
        boolean containsLcLetter = false;
        boolean containsUcLetter = false;

        // Example: "Abc#12345" has 9 characters. 'b' completes both cases (+1), '#' adds 1 and '1'
        // adds 1. The length of 9 is within 8..15, so no bonus is added: the score is 3, which
        // gives VERY_STRONG.
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (!containsSpecialChar && !Character.isLetterOrDigit(c)) {
                strength++;
                containsSpecialChar = true;
            } else if (!containsDigit && Character.isDigit(c)) {
                strength++;
                containsDigit = true;
            } else if (!containsUcLetter || !containsLcLetter) {
                if (Character.isUpperCase(c)) {
                    containsUcLetter = true;
                } else if (Character.isLowerCase(c)) {
                    containsLcLetter = true;
                }
                if (containsUcLetter && containsLcLetter) {
                    strength++;
                }
            }
        }

        int len = password.length();
        if (len > strongLength) {
            strength++;
        } else if (len >= minLength) {
            strength += 0;
        } else {
            // Too short: always weak
            strength = 0;
        }

        switch (strength) {
            case 0:
                return WEAK;
            case 1:
                return MEDIUM;
            case 2:
                return STRONG;
            case 3:
            default:
                return VERY_STRONG;
        }
    }
}
