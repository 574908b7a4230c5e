package app.ui;

import android.view.View;

import text.ViewUtils;

public class InviteCodeFocusListener implements View.OnFocusChangeListener {
    public final SignUpContactFragment form;

    public InviteCodeFocusListener(SignUpContactFragment form) {
        this.form = form;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // An empty invite code is accepted. Any non-empty code needs at least 6 characters.
            if (ViewUtils.getLength(form.inviteCodeEdit) < 6 && ViewUtils.getLength(form.inviteCodeEdit) != 0) {
                form.inviteCodeLayout.setError("Please enter valid invite code");
            } else {
                form.inviteCodeLayout.setError(null);
            }
        }
    }
}
