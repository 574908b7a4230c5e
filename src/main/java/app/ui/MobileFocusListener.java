package app.ui;

import android.util.Log;
import android.view.View;

import text.ViewUtils;

public class MobileFocusListener implements View.OnFocusChangeListener {

    public final SignUpContactFragment fragment;

    public MobileFocusListener(SignUpContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Exactly 10 characters starts the availability check on blur; any other length shows an
        // error.
        if (!hasFocus) {
            if (ViewUtils.getTextLength(fragment.mobileEdit) == 10) {
                Log.e("REGISTRATION", "Verifying Mobile Number");
                fragment.mobileLayout.setError(null);
                SignUpContactFragment.checkMobileAvailability(fragment);
            } else {
                fragment.mobileLayout.setError("Please enter valid mobile number");
            }
        }
    }
}
