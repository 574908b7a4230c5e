/*
 * Click handler that dismisses the AlertDialog it was built with; the SenderNumberFragment
 * argument is accepted but not stored.
 */
package app.dmt.ui;

import androidx.appcompat.app.AlertDialog;

import android.view.View;


/**
 * Listener to dismiss dialog
 */
public class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissListener(SenderNumberFragment senderNumberFragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
