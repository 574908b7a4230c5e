/*
 * Shows or clears the pincode error when the field loses focus. The decision uses the owner's
 * serviceAvailable flag rather than the typed text, so the result depends on whatever last set
 * that flag.
 */
package app.ui;

import android.view.View;

public class PincodeFocusListener2 implements View.OnFocusChangeListener {
    public final BusinessDetailsFragment owner;

    public PincodeFocusListener2(BusinessDetailsFragment activity) {
        owner = activity;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (!b) {
            if (owner.serviceAvailable) {
                owner.pincodeLayout.setError(null);
            } else {
                owner.pincodeLayout.setError("Please enter valid pincode");
            }
        }
    }
}
