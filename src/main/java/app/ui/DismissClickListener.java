package app.ui;

import android.view.View;

import b.b.k.i_2;

/**
 * Closes the given dialog when clicked; the fragment argument is not kept.
 */
public class DismissClickListener implements View.OnClickListener {
    public final i_2 dialog;

    public DismissClickListener(VirtualAccountFragment virtualAccountFragment, i_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
