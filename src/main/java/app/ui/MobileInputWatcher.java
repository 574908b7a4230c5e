package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any edit of the mobile number drops the tick and the error shown for the previous number.
 */
public class MobileInputWatcher implements TextWatcher {
    public final PincodeFormFragment owner;

    public MobileInputWatcher(PincodeFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, so a tick or error earned by an earlier number never stays on an
        // edited one.
        owner.mobileLayout.setEndIconDrawable(null);
        owner.mobileLayout.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
}
