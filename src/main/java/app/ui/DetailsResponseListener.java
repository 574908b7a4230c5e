/*
 * Handles the pending-request lookup for WalletAccountDetailsFragment. On a successful reply it
 * stores the parsed pending request on the fragment and sets the proceed, note and charge views
 * from it. An unsuccessful reply goes to parseMessage, and a network error is only logged.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class DetailsResponseListener implements ResponseCallback {
    public final WalletAccountDetailsFragment owner3;

    public DetailsResponseListener(WalletAccountDetailsFragment walletAccountDetailsFragment) {
        this.owner3 = walletAccountDetailsFragment;
    }

    @Override
    public void onSuccess(String str) {
        try {
            Log.e("onSuccessResponse: ", str);
            if (ResponseParser.isSuccess(str)) {
                // The parsed result is stored on the fragment even when it is null.
                this.owner3.pendingRequest = ResponseParser.parsePendingRequest(str);
                if (this.owner3.pendingRequest != null) {
                    // Proceed is shown only when a pending request exists and chargeRate is above
                    // zero. With a chargeRate of 0.0 nothing changes, so every view keeps its
                    // earlier visibility.
                    if (this.owner3.chargeRate > 0.0) {
                        this.owner3.proceedButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                // With no pending request, the note, the charge and the proceed button are all
                // hidden.
                this.owner3.noteText.setVisibility(View.GONE);
                this.owner3.chargeText.setVisibility(View.GONE);
                this.owner3.proceedButton.setVisibility(View.GONE);
                return;
            }
            ResponseParser.parseMessage(str);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onError(String str) {
        ViewUtils.logErrorConcat("onErrorResponse: ", str, WalletAccountDetailsFragment.TAG);
    }
}
