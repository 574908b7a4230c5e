/*
 * Validates the GST number in BusinessDetailsFragment when the field loses focus. A non-empty
 * value must match a fixed pattern before an availability request goes to the server, and its
 * reply goes to PanValidationCallback. A pattern mismatch sets the layout error. An empty field
 * marks GST as available.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.ValidationUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

public class GstFocusListener implements View.OnFocusChangeListener {

    public final BusinessDetailsFragment fragment;

    public GstFocusListener(BusinessDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The format is checked on blur; gstAvailable is cleared first and left for
        // PanValidationCallback to settle.
        if (!hasFocus) {
            // An empty field skips validation and sets gstAvailable to true, so a blank GST number
            // does not block the form.
            if (!ViewUtils.isTextEmpty(fragment.gstInput)) {
                fragment.gstAvailable = false;

                String gstNo = ViewUtils.getTrimmedText(fragment.gstInput);
                // The pattern expects 15 characters: two digits, five uppercase letters, four
                // digits, one letter, one letter or digit, a literal Z and one letter or digit.
                // For example, "12ABCDE1234F1Z5" matches; lowercase input does not.
                ValidationUtils.gstPattern = Pattern.compile("\\d{2}[A-Z]{5}\\d{4}[A-Z]{1}[A-Z\\d]{1}[Z]{1}[A-Z\\d]{1}");
                ValidationUtils.gstMatcher = ValidationUtils.gstPattern.matcher(gstNo);
                // matches() requires the whole trimmed string to fit, so extra characters at
                // either end fail.
                if (ValidationUtils.gstMatcher.matches()) {
                    fragment.gstLayout.setError(null);
                    try {
                        String gstNumber = fragment.gstInput.getText().toString().trim();
                        HashMap<String, String> headers = new HashMap<>();
                        HashMap<String, String> params = new HashMap<>();
                        // The trimmed number is appended straight onto the base URL as a path or
                        // query suffix, with no encoding.
                        String mURL = ApiUrls.checkGstAvailabilityUrl + gstNumber;
                        Log.e("REGISTRATION", "mURL: " + mURL);
                        // Method 0 with an empty body and no headers; the result is left to
                        // PanValidationCallback.
                        ApiClient.request(fragment.context, mURL, 0, "", params, headers, new PanValidationCallback(fragment));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    fragment.gstLayout.setError("Please enter valid GST number");
                }

            } else {
                fragment.gstAvailable = true;
            }
        }
    }
}
