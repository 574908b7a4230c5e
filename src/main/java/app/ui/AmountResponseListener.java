/*
 * Receives the result of a purchase request from the service details screen, where either the
 * amount button or the coin button may have started it. Both callbacks reset both buttons and hide
 * both spinners, because the listener is not told which one was used. A success then shows a
 * transaction dialog with the server's message, and a failure shows an error dialog.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class AmountResponseListener implements ResponseCallback {
    public final ServiceDetailsFragment owner;

    public AmountResponseListener(ServiceDetailsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onSuccess(String s) {
        try {
            Log.e("onSuccessResponse: ", s);
            // Both spinners are hidden and both labels restored before the response is parsed, so
            // the buttons recover even if parsing throws below.
            owner.amountProgress.setVisibility(View.GONE);
            owner.coinProgress.setVisibility(View.GONE);
            owner.buyAmountButton.setText("Amount");
            owner.buyCoinButton.setText("Coins");
            if (ResponseParser.isSuccess(s)) {
                String message = ResponseParser.getTransactionMessage(s);
                ServiceDetailsFragment.showTransactionStatusDialog(
                        owner,
                        owner.context,
                        "Success",
                        message,
                        1
                );
            } else {
                String message = ResponseParser.getErrorMessage(s);
                // A null error message shows no dialog, leaving only the reset buttons.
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
        Log.e(owner.logTag, "onErrorResponse: " + s);
        owner.amountProgress.setVisibility(View.GONE);
        owner.coinProgress.setVisibility(View.GONE);
        owner.buyAmountButton.setText("Amount");
        owner.buyCoinButton.setText("Coins");
        if (s != null) {
            AppUtils.showStatusDialog(owner.context, "Error", s, 0);
        }
    }
}
