/*
 * Handles the reply to PlanBottomSheetFragment's plan request. A success reply replaces
 * owner.planList with the parsed plans and rebuilds the tabs through setTabList. Any other reply
 * goes to ResponseParser.handleError. Transport errors are only logged under the fragment's tag.
 */
package app.ui;

import android.util.Log;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import app.helpers.ViewUtils;

public class BankListCallback implements ResponseCallback {
    public final PlanBottomSheetFragment owner;
    public BankListCallback(PlanBottomSheetFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            if (ResponseParser.isSuccess(response)) {
                owner.planList = ResponseParser.parsePlanList(response);
                Log.e(PlanBottomSheetFragment.TAG, "onSuccess: " + owner.planList.size());
                PlanBottomSheetFragment.setTabList(owner);
            } else {
                ResponseParser.handleError(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, PlanBottomSheetFragment.TAG);
    }
}
