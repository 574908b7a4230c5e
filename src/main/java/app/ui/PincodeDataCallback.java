/*
 * Handles the pincode lookup response for PersonalDetailsFragment. On success it merges the parsed
 * pincode map's values into the fragment's pincodeSet and rebuilds the sorted pincodeList from
 * that set. It then opens the pincode popup. On a failure reply or a network error it hides the
 * progress bar and shows the message on the pincode input layout.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class PincodeDataCallback implements ResponseCallback {
    public final PersonalDetailsFragment owner;

    public PincodeDataCallback(PersonalDetailsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // The progress bar is hidden before parsing, so it goes away even if parsing later
            // throws.
            owner.pincodeProgressBar.setVisibility(View.GONE);
            Log.e(owner.logTag, "checkBusinessPincodeData: GONE");

            Log.e("onSuccessResponse: ", response);
            if (ResponseParser.isSuccess(response)) {
                // The list is cleared, but pincodeSet is not. The list is therefore rebuilt from
                // everything the set holds, including values added by earlier responses.
                owner.pincodeList.clear();
                Map parsedData = ResponseParser.parsePincodeMap(response);
                owner.pincodeSet.addAll(parsedData.values());
                Log.e(owner.logTag, "getUniquePincodeSet: " + owner.pincodeSet.size());

                owner.pincodeList.addAll(new ArrayList<>(owner.pincodeSet));

                // Sorting uses the elements' natural order, so they must be Comparable. Otherwise
                // a ClassCastException is thrown and caught below.
                Collections.sort(owner.pincodeList);

                Log.e(owner.logTag, "Pincode List Size: " + owner.pincodeList.size());

                // Runs after the sort, so the popup sees the ordered list.
                PersonalDetailsFragment.showPincodePopup(owner);

                // Builds a comma-separated string of tags only for the log; tags "A" and "B" give
                // "A, B".
                String ids = "";
                for (int i = 0; i < owner.pincodeList.size(); i++) {
                    if (i == 0)
                        ids += owner.pincodeList.get(i).tag;
                    else
                        ids += ", " + owner.pincodeList.get(i).tag;
                }
                Log.e(owner.logTag, "IDs: " + ids);

            } else {
                String mErrorMsg = ResponseParser.getErrorMessage(response);
                // A failure reply without a message leaves the layout's error unchanged.
                if (mErrorMsg != null) {
                    owner.pincodeLayout.setError(mErrorMsg);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String error) {
        owner.pincodeProgressBar.setVisibility(View.GONE);
        Log.e(owner.logTag, "checkBusinessPincodeData: GONE");
        ViewUtils.logErrorConcat("onErrorResponse: ", error, owner.logTag);
        if (error != null) {
            owner.pincodeLayout.setError(error);
        }
    }
}
