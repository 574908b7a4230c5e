/*
 * Fills the circle bottom sheet's list from the circle-list response. On success it replaces the
 * owner's circles in place and notifies the adapter; request errors are only logged.
 */
package app.ui;

import android.util.Log;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class CircleListResponseListener implements ResponseCallback {
    public final CircleBottomSheetFragment owner;

    public CircleListResponseListener(CircleBottomSheetFragment sheet) {
        owner = sheet;
    }

    @Override
    public void onSuccess(String s) {
        try {
            Log.e("onSuccessResponse: ", s);
            if (ResponseParser.isSuccess(s)) {
                // Clearing and refilling the same list object, instead of assigning a new one,
                // keeps the adapter pointing at the data it displays.
                owner.circles.clear();
                owner.circles.addAll(ResponseParser.parseCircleList(s));
                Log.e(CircleBottomSheetFragment.TAG, "onSuccess: " + owner.circles.size());
                owner.adapter.notifyDataSetChanged();
            } else {
                ResponseParser.getErrorMessage(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String s) {
        Log.e(CircleBottomSheetFragment.TAG, "onErrorResponse: " + s);
    }
}
