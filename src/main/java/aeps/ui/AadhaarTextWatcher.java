/*
 * Formats the Aadhaar field as groups of digits while the user types. On every edit it also clears
 * the form's balance-enquiry flag and the Aadhaar error, so an earlier validation result does not
 * stay on screen.
 */
package aeps.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.common.AppUtils;

public class AadhaarTextWatcher implements TextWatcher {
    public final AepsMainFragment form;
    public AadhaarTextWatcher(AepsMainFragment form) {
        this.form = form;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Rewrite the text as up to 12 digits in groups of four separated by dashes
        if (!AppUtils.isFormattedDigits(s, 15, 5, '-')) {
            // The length is taken before rebuilding so that the replace at the end covers the
            // whole old text.
            final int len = s.length();
            char[] chars = new char[12];
            int j = 0;

            // Non-digits are dropped and at most 12 digits are kept. Unused slots stay as char 0,
            // and the next loop treats that as the end.
            for (int i = 0; i < s.length() && j < 12; ++i) {
                char c = s.charAt(i);
                if (Character.isDigit(c)) {
                    chars[j++] = c;
                }
            }

            final StringBuilder sb = new StringBuilder();
            int pos = 0;

            while (pos < 12) {
                if (chars[pos] != 0) {
                    sb.append(chars[pos]);
                    // A dash follows positions 3 and 7 but never 11, so "123456789012" becomes
                    // "1234-5678-9012" and "1234" becomes "1234-".
                    if (pos > 0 && pos < (12 - 1) && ((pos + 1) % 4) == 0) {
                        sb.append('-');
                    }
                }
                ++pos;
            }

            s.replace(0, len, sb.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        /* added to implement */
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        form.balanceEnquiryChecked = false;
        form.aadhaarLayout.setError(null);
    }

}
