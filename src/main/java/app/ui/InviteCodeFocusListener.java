/*
 * On focus loss, checks PincodeFormFragment's invite code, which is treated as optional. An empty
 * code, or one with 6 or more trimmed characters, clears the error; 1 to 5 characters, such as
 * "AB12", set it.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class InviteCodeFocusListener implements View.OnFocusChangeListener {
    public final PincodeFormFragment form;

    public InviteCodeFocusListener(PincodeFormFragment form) {
        this.form = form;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (ViewUtils.trimmedLength(form.inviteCodeEdit) < 6 && ViewUtils.trimmedLength(form.inviteCodeEdit) != 0) {
                form.inviteCodeLayout.setError("Please enter valid invite code");
            } else {
                form.inviteCodeLayout.setError(null);
            }
        }
    }
}
