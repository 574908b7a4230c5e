package app.dmt.ui;

import android.view.View;

import b.b.k.i_2;

/**
 * Listener to close dialog
 */
public class DialogCloseListener implements View.OnClickListener {
    public final i_2 dialog;

    /**
     * The fragment argument is ignored; the click only dismisses the dialog.
     */
    public DialogCloseListener(SenderNumberFragment senderNumberFragment, i_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
