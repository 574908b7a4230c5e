/*
 * Starts ChooseBankScreen for a result when the view it is attached to is clicked. The launching
 * BusinessDetailsFragment supplies the context and receives the result.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import in.evletix.activity.ChooseBankScreen;

public class OpenBankListener implements View.OnClickListener {
    public final BusinessDetailsFragment activity;

    public OpenBankListener(BusinessDetailsFragment t) {
        this.activity = t;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.context, ChooseBankScreen.class);
        // The result comes back to the fragment's onActivityResult under request code 1565. The
        // handler there must check for the same number.
        activity.startActivityForResult(intent, 1565);
    }
}
