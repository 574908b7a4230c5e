/*
 * Completes the wallet proceed request. Both callbacks restore the proceed button and hide the
 * spinner. A successful response then hands its data payload to
 * WalletPaymentFragment.initiatePayment to start the payment, and a failure shows an error dialog
 * when a message is present.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class ProceedResponseListener2 implements ResponseCallback {
    public final WalletPaymentFragment owner;

    public ProceedResponseListener2(WalletPaymentFragment walletPaymentFragment) {
        owner = walletPaymentFragment;
    }

    @Override
    public void onSuccess(String s) {
        try {
            Log.e("onSuccessResponse: ", s);
            // The button is reset before parsing, so it recovers even if parsing throws.
            owner.progressBar.setVisibility(View.GONE);
            owner.proceedButton.setText("Proceed");
            owner.proceedButton.setEnabled(true);
            if (ResponseParser.isSuccess(s)) {
                String paymentData = ResponseParser.getData(s);
                WalletPaymentFragment.initiatePayment(owner, paymentData);
            } else {
                String message = ResponseParser.getErrorMessage(s);
                // A null error message leaves the screen reset without a dialog.
                if (message != null) {
                    AppUtils.showStatusDialog(owner.context, "Error", message, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String s) {
        Log.e(WalletPaymentFragment.logTag, "onErrorResponse: " + s);
        owner.progressBar.setVisibility(View.GONE);
        owner.proceedButton.setText("Proceed");
        owner.proceedButton.setEnabled(true);
        if (s != null) {
            AppUtils.showStatusDialog(owner.context, "Error", s, 0);
        }
    }
}
