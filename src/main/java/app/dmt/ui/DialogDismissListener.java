package app.dmt.ui;

import android.view.View;

import b.b.k.i_2;

/**
 * Listener to dismiss dialog
 */
public class DialogDismissListener implements View.OnClickListener {
    public final i_2 dialog;

    /**
     * The fragment argument is ignored; only the dialog is kept.
     */
    public DialogDismissListener(SenderNumberFragment senderNumberFragment, i_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
