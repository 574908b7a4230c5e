/*
 * Handles the reply to a service-charge request for BeneficiaryRegistrationFragment: a successful
 * reply stores the charge on the fragment and shows it in a dialog, and an error reply or
 * transport error with a message shows an error dialog.
 */
package app.dmt.ui;

import android.util.Log;

import app.dmt.resources.StringResources;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class ServiceChargeCallback implements StatusListener {
    public final BeneficiaryRegistrationFragment f;

    public ServiceChargeCallback(BeneficiaryRegistrationFragment f) {
        this.f = f;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e(f.tag, "onSuccess: " + response);
            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    // Stored on the fragment before the dialog opens; a charge of "10" gives the
                    // rupee string followed by "10 service charge will be applicable for this
                    // transaction".
                    f.serviceCharge = ResponseParser.getServiceCharge(response);

                    BeneficiaryRegistrationFragment.showServiceChargeDialog(f, f.context, "Service Charge",
                            f.getResources().getString(StringResources.rupee)
                                    + f.serviceCharge + " service charge will be applicable for this transaction");

                } else {
                    String message = ResponseParser.getErrorMessage(response);
                    if (message != null) {
                        UiUtils.showStatusDialog(f.context, "Error", message, 0);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from parsing, is only printed, so no dialog appears.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message) {
        if (message != null) {
            UiUtils.showStatusDialog(f.context, "Error", message, 0);
        }
    }
}
