/*
 * Opens the bank list screen when the picker is tapped, starting it for a result keyed by the
 * form's bankRequestCode, so the chosen bank comes back through the fragment's activity-result
 * callback.
 */
package app.dmt.ui;

import android.content.Intent;
import android.view.View;

import in.evletix.app.dmt.activity.BankListScreen;

public class BankPickerClickListener implements View.OnClickListener {
    public final BeneficiaryRegistrationFragment form;

    public BankPickerClickListener(BeneficiaryRegistrationFragment form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        BeneficiaryRegistrationFragment fragment = this.form;
        fragment.startActivityForResult(new Intent(fragment.context, BankListScreen.class), fragment.bankRequestCode);
    }
}
