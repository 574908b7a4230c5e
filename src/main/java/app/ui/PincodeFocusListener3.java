/*
 * On focus loss, sets or clears the pincode field error on the owner fragment from its
 * pincodeServiceable flag; gaining focus changes nothing.
 */
package app.ui;

import android.view.View;

public class PincodeFocusListener3
        implements View.OnFocusChangeListener {
    public final PincodeFormFragment owner;

    public PincodeFocusListener3(PincodeFormFragment pincodeFormFragment) {
        this.owner = pincodeFormFragment;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (!b) {
            if (owner.pincodeServiceable) {
                owner.pincodeLayout.setError(null);
            } else {
                owner.pincodeLayout.setError("Please enter valid pincode");
            }
        }
    }
}
