/*
 * Closes the given AlertDialog when its view is clicked; the transfer screen sets it on the
 * service-charge dialog's cancel button.
 */
package app.dmt.ui;

import androidx.appcompat.app.AlertDialog;

import android.view.View;


public class DismissClickListener2 implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener2(DmtTransferFragment fragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
