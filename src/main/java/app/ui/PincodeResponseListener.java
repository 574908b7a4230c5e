/*
 * Handles the pincode lookup for BusinessDetailsFragment. On success it rebuilds the fragment's
 * sorted pincodeList from the parsed map and refreshes the pincode popup. On an unsuccessful reply
 * or a network error, a non-null message becomes the pincode field's error. The pincode progress
 * indicator is hidden on both the success and the error callbacks.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class PincodeResponseListener implements ResponseCallback {
    public final BusinessDetailsFragment owner;

    public PincodeResponseListener(BusinessDetailsFragment businessDetailsFragment) {
        this.owner = businessDetailsFragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            this.owner.pincodeProgress.setVisibility(View.GONE);
            Log.e("REGISTRATION", "checkBusinessPincodeData: GONE");
            Log.e("onSuccessResponse: ", response);

            String message;
            boolean success = ResponseParser.isSuccess(response);
            if (success) {
                // Only pincodeList is cleared. allItems keeps its earlier entries and gains this
                // reply's values, and pincodeList is then rebuilt from all of them.
                owner.pincodeList.clear();
                Map pincodeMap = ResponseParser.parsePincodeMap(response);
                owner.allItems.addAll(pincodeMap.values());
                Log.e("REGISTRATION", "getUniquePincodeSet: " + owner.allItems.size());
                owner.pincodeList.addAll(new ArrayList(owner.allItems));
                // Collections.sort uses the elements' natural order, so they must be Comparable.
                // Otherwise the ClassCastException is caught below and the popup is not refreshed.
                Collections.sort(owner.pincodeList);

                Log.e("REGISTRATION", "Pincode List Size: " + owner.pincodeList.size());
                BusinessDetailsFragment.setPincodePopupList(owner);

                // Builds a comma-separated id string for the log, such as "3, 7" for ids 3 and 7;
                // the separator is skipped before the first id.
                String joinedIds = "";
                for (int i = 0; i < this.owner.pincodeList.size(); i++) {
                    if (i == 0) {
                        joinedIds = joinedIds + owner.pincodeList.get(i).id;
                    } else {
                        joinedIds = joinedIds + ", " + owner.pincodeList.get(i).id;
                    }
                }
                Log.e("REGISTRATION", "IDs: " + joinedIds);
            } else {
                message = ResponseParser.getErrorMessage(response);
                // A null message leaves the field's current error unchanged.
                if (message != null) {
                    owner.pincodeLayout.setError(message);
                    return;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        owner.pincodeProgress.setVisibility(View.GONE);
        Log.e("REGISTRATION", "checkBusinessPincodeData: GONE");
        Log.e("REGISTRATION", "onErrorResponse: " + error);
        if (error != null) {
            // A null error only hides the progress indicator and logs.
            owner.pincodeLayout.setError(error);
        }
    }
}
