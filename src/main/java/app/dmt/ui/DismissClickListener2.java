package app.dmt.ui;

import android.view.View;

import b.b.k.i_2;

/**
 * Cancel action that only closes the dialog it was given; the fragment argument is not kept.
 */
public class DismissClickListener2 implements View.OnClickListener {
    public final i_2 dialog;

    public DismissClickListener2(DmtTransferFragment fragment, i_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
