/*
 * Checks the mobile field of PincodeFormFragment on blur. Exactly ten trimmed characters clears
 * the error and starts the fragment's availability check; any other length sets the error.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

public class MobileFocusListener implements View.OnFocusChangeListener {

    public final PincodeFormFragment fragment;

    public MobileFocusListener(PincodeFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // Only the length is tested here. For example, "98765 43210" trims to eleven
            // characters and fails, while any ten characters pass on to the availability check.
            if (ViewUtils.trimmedLength(fragment.mobileEdit) == 10) {
                Log.e("REGISTRATION", "Verifying Mobile Number");
                fragment.mobileLayout.setError(null);
                PincodeFormFragment.checkMobileAvailability(fragment);
            } else {
                fragment.mobileLayout.setError("Please enter valid mobile number");
            }
        }
    }
}
