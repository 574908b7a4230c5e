/*
 * Takes the reply to the LPG distributor-list request and, on success, replaces the fragment's
 * distributors with the parsed list; failure replies and errors leave the old list.
 */
package app.bbps.ui;

import android.util.Log;

import app.util.ResponseParser;
import app.util.ResultCallback;

public class DistributorListCallback implements ResultCallback {
    public final BillPaymentFragment owner;

    public DistributorListCallback(BillPaymentFragment billPaymentFragment1) {
        this.owner = billPaymentFragment1;
    }

    @Override
    public void onResult(java.lang.String response) {
        if (response != null) {
            try {
                Log.e("onSuccessResponse: ", response);
                if (ResponseParser.isSuccess(response)) {
                    // The old list is cleared first, so if parsing throws, the fragment is left
                    // with no distributors.
                    owner.distributors.clear();
                    owner.distributors = ResponseParser.parseDistributors(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(java.lang.String error) {

    }
}
