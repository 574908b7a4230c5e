/*
 * Handles the pincode lookup reply for the pincode form. On success it adds the parsed map's
 * values to the fragment's pincode set, rebuilds the sorted pincode list from that set and
 * refreshes the popup. On failure it shows the message as an error on the pincode field. The first
 * statement on each path hides the pincode progress bar.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class PincodeResponseCallback implements ResponseCallback {
    public final PincodeFormFragment fragment;

    public PincodeResponseCallback(PincodeFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            fragment.pincodeProgressBar.setVisibility(View.GONE);
            Log.e("REGISTRATION", "checkBusinessPincodeData: GONE");
            Log.e("onSuccessResponse: ", response);

            if (ResponseParser.isSuccess(response)) {
                // Only the list is cleared. pincodeSet keeps entries from earlier replies, so the
                // rebuilt list holds the union of every lookup so far.
                fragment.pincodeList.clear();
                Map pincodeMap = ResponseParser.parsePincodeMap(response);
                // Adding the map's values to a set drops duplicates, judged by the element type's
                // equality.
                fragment.pincodeSet.addAll(pincodeMap.values());
                Log.e("REGISTRATION", "getUniquePincodeSet: " + fragment.pincodeSet.size());
                fragment.pincodeList.addAll(new ArrayList(fragment.pincodeSet));
                // The sort uses the elements' natural order. If the element type is not
                // Comparable, it throws, and the catch below handles it.
                Collections.sort(fragment.pincodeList);
                Log.e("REGISTRATION", "Pincode List Size: " + fragment.pincodeList.size());

                // The popup is refreshed only after sorting, so it gets the final order.
                PincodeFormFragment.setPincodePopupList(fragment);

                // Builds a comma-separated id string used only for the log. For example, ids 4 and
                // 7 give "4, 7".
                String ids = "";
                for (int i = 0; i < fragment.pincodeList.size(); i++) {
                    if (i == 0) {
                        ids = ids + fragment.pincodeList.get(i).id;
                    } else {
                        ids = ids + ", " + fragment.pincodeList.get(i).id;
                    }
                }
                Log.e("REGISTRATION", "IDs: " + ids);

            } else {
                String errorMsg = ResponseParser.getErrorMessage(response);
                if (errorMsg != null) {
                    // The server's message appears on the pincode field. A null message leaves the
                    // field unchanged.
                    fragment.pincodeLayout.setError(errorMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        // The spinner is hidden before the error is handled. A null error sets no field error.
        fragment.pincodeProgressBar.setVisibility(View.GONE);
        Log.e("REGISTRATION", "checkBusinessPincodeData: GONE");
        Log.e("REGISTRATION", "onErrorResponse: " + error);
        if (error != null) {
            fragment.pincodeLayout.setError(error);
        }
    }
}
