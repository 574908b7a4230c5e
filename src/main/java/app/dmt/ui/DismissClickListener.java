package app.dmt.ui;

import android.view.View;

import b.b.k.i_2;

/**
 * Closes the dialog passed in; the fragment argument is not kept.
 */
public class DismissClickListener implements View.OnClickListener {
    public final i_2 dialog;

    public DismissClickListener(BeneficiaryRegistrationFragment fragment,
                                i_2 dialog){
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
