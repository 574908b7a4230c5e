/*
 * Stores the chosen beneficiary type on the registration form, then shows the transaction section
 * for status 1 and hides it for status 2. For any other id the option is still stored but the
 * section's visibility stays as it was.
 */
package app.dmt.ui;

import android.view.View;

import app.dmt.model.StatusOption;
import app.dmt.callback.Marker;

public class TransferModeListener implements Marker {
    public final BeneficiaryRegistrationFragment form;

    public TransferModeListener(BeneficiaryRegistrationFragment form) {
        this.form = form;
    }

    @Override
    public void onModeChanged(StatusOption option) {
        BeneficiaryRegistrationFragment form = this.form;
        form.selectedBeneficiaryType = option;
        if (option.statusId == 1) {
            form.llTransaction.setVisibility(View.VISIBLE);
        } else if (option.statusId == 2) {
            form.llTransaction.setVisibility(View.GONE);
        }
    }
}
