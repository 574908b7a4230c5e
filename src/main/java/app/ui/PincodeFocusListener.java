/*
 * On focus loss, sets or clears PersonalDetailsFragment's pincode error from its serviceAvailable
 * flag alone, not from the text. The flag must therefore be current before focus leaves the field.
 */
package app.ui;

import android.view.View;

public class PincodeFocusListener implements View.OnFocusChangeListener {
    public final PersonalDetailsFragment form;

    public PincodeFocusListener(PersonalDetailsFragment form) {
        this.form = form;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (form.serviceAvailable) {
                form.pincodeLayout.setError(null);
            } else {
                form.pincodeLayout.setError("Please enter valid pincode");
            }
        }
    }
}
