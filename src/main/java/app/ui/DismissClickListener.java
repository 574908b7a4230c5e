/*
 * Click listener that dismisses the AlertDialog it was constructed with, whichever view is
 * clicked.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(VirtualAccountFragment virtualAccountFragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
