/*
 * Click handler that dismisses the AlertDialog given at construction, so any view it is attached
 * to closes that dialog.
 */
package app.dmt.ui;

import androidx.appcompat.app.AlertDialog;

import android.view.View;


public class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(BeneficiaryRegistrationFragment fragment,
                                AlertDialog dialog){
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
