/*
 * Handles the service-charge reply requested by AmountClickListener. Both paths first restore the
 * send button to "Next", enable it and hide the progress bar, undoing the busy state set by the
 * click. A successful reply stores the charge on the fragment and asks
 * DmtTransferFragment.showServiceChargeDialog to show it. A failed reply or a network error shows
 * the server's message when there is one.
 */
package app.dmt.ui;

import android.util.Log;
import android.view.View;

import app.dmt.resources.StringResources;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class ServiceChargeCallback2 implements StatusListener {
    public final DmtTransferFragment fragment;

    public ServiceChargeCallback2(DmtTransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
                    Log.e(this.fragment.TAG, "onSuccess: " + response);
                    this.fragment.sendButton.setText("Next");
                    this.fragment.sendButton.setEnabled(true);
                    this.fragment.progressBar.setVisibility(View.GONE);
                    if (response != null) {
                        if (ResponseParser.isSuccess(response)) {
                            // The charge is stored on the fragment before the dialog is built, so
                            // later steps can read it from there.
                            this.fragment.serviceCharge = ResponseParser.getServiceCharge(response);
                            DmtTransferFragment dmtTransferFragment = this.fragment;
                            // The message is the rupee string resource, then the charge formatted
                            // as a Java double, then the fixed text, so a charge of 10 appears as
                            // 10.0.
                            DmtTransferFragment.showServiceChargeDialog(dmtTransferFragment, dmtTransferFragment.context, "Service Charge", this.fragment.getResources().getString(StringResources.rupee) + this.fragment.serviceCharge + " service charge will be applicable for this transaction");
                        } else {
                            String errorMessage = ResponseParser.getErrorMessage(response);
                            if (errorMessage != null) {
                                UiUtils.showStatusDialog(this.fragment.context, "Error", errorMessage, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }

    @Override
    public void onError(String message) {
        this.fragment.sendButton.setText("Next");
        this.fragment.sendButton.setEnabled(true);
        this.fragment.progressBar.setVisibility(View.GONE);
        if (message != null) {
            UiUtils.showStatusDialog(this.fragment.context, "Error", message, 0);
        }
    }
}
