/*
 * Takes the reply to the district-list request and, on success, replaces the fragment's districts
 * with the list parsed from the trimmed reply; failure replies and errors leave the old list.
 */
package app.bbps.ui;

import android.util.Log;

import app.util.ResponseParser;
import app.util.ResultCallback;

public class DistrictListCallback implements ResultCallback {
    public final BillPaymentFragment owner;

    public DistrictListCallback(BillPaymentFragment billPaymentFragment1) {
        this.owner = billPaymentFragment1;
    }

    @Override
    public void onResult(java.lang.String response) {
        if (response != null) {
            try {
                Log.e("onSuccessResponse: ", response);
                if (ResponseParser.isSuccess(response)) {
                    // The old list is cleared first, so if parsing throws, the fragment is left
                    // with no districts.
                    owner.districts.clear();
                    owner.districts = ResponseParser.parseDistricts(response.trim());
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
