/*
 * Click handler that dismisses the given AlertDialog; the SenderNumberFragment argument is
 * accepted but not kept.
 */
package app.dmt.ui;

import androidx.appcompat.app.AlertDialog;

import android.view.View;


/**
 * Listener to close dialog
 */
public class DialogCloseListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogCloseListener(SenderNumberFragment senderNumberFragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
