/*
 * Watches the invite-code text field of a PincodeFormFragment. On each text change it clears the
 * fragment's earlier validation state and shows or hides the apply controls based on the entered
 * length.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class AccountCodeWatcher implements TextWatcher {
    public final PincodeFormFragment owner;

    public AccountCodeWatcher(PincodeFormFragment passedFragment) {
        this.owner = passedFragment;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Any edit invalidates an earlier check, so the flag, end icon and error are all reset
        // before the length test runs.
        this.owner.inviteCodeValid = false;
        this.owner.inviteCodeLayout.setEndIconDrawable(null);
        this.owner.inviteCodeLayout.setError(null);

        // Six or more characters (e.g. "ABC123") show both the container and the button. Five or
        // fewer hide only the container and leave the button's visibility as it was.
        if (charSequence.toString().length() >= 6) {
            this.owner.applyInviteButton.setVisibility(View.VISIBLE);
            this.owner.inviteCodeContainer.setVisibility(View.VISIBLE);
        } else {
            this.owner.inviteCodeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }
}
