/*
 * Checks the business PAN when its field loses focus. An empty field sets panAvailable to true
 * without any request. Otherwise the flag is reset to false and the format is validated. A badly
 * formed PAN shows an error on the layout. A valid one clears the error and sends an availability
 * request to PanValidationListener.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.ValidationUtils;

import app.helpers.ViewUtils;

import java.util.HashMap;

/**
 * Focus change listener that validates PAN card on focus loss.
 * If PAN is valid, checks its availability via API; shows error otherwise.
 */
public class PanCardFocusListener implements View.OnFocusChangeListener {
    public final BusinessDetailsFragment host;

    public PanCardFocusListener(BusinessDetailsFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus does nothing, so checks run only when the user leaves the field.
        if (hasFocus) return;

        if (!ViewUtils.isTextEmpty(this.host.panInput)) {
            // The flag is cleared before any check, so it stays false for an invalid PAN or until
            // the availability response arrives.
            this.host.panAvailable = false;

            if (ValidationUtils.isValidPan(host.panInput.getText().toString().trim())) {
                this.host.panLayout.setError(null);
                BusinessDetailsFragment fragment = this.host;
                if (fragment == null) {
                    throw null;
                }
                try {
                    String panNumber = fragment.panInput.getText().toString().trim();
                    HashMap<String, String> headers = new HashMap<>();
                    HashMap<String, String> body = new HashMap<>();
                    // The trimmed PAN is appended directly to the base URL, with headers and body
                    // left empty.
                    String url = ApiUrls.checkBusinessPanAvailabilityUrl + panNumber;
                    Log.e("REGISTRATION", "mURL: " + url);
                    ApiClient.request(fragment.context, url, 0, "", body, headers, new PanValidationListener(fragment));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.host.panLayout.setError("Please enter valid pancard number");
            }
        } else {
            this.host.panAvailable = true;
        }
    }
}
