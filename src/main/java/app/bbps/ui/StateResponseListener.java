/*
 * Handles the state-list reply for BillPaymentFragment. On success it replaces the states, sets
 * isReady and restores the saved selection. A blank reply instead clears isReady and asks the
 * fragment to fetch billers directly. A null or non-success reply changes nothing.
 */
package app.bbps.ui;

import android.text.TextUtils;
import android.util.Log;

import app.util.ResultCallback;
import app.util.ResponseParser;

public class StateResponseListener implements ResultCallback {
    public final BillPaymentFragment fragment;

    public StateResponseListener(BillPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String result) {
        if (result != null) {
            try {
                if (!TextUtils.isEmpty(result.trim())) {
                    if (ResponseParser.isSuccess(result)) {
                        // The old list is cleared before being replaced. Anything else still
                        // holding that list sees it empty.
                        fragment.states.clear();
                        fragment.states = ResponseParser.parseStates(result.trim());
                        fragment.isReady = true;
                        Log.e(fragment.tag, "State List: " + fragment.states.size());
                        BillPaymentFragment.restoreSelectedState(fragment);
                    }
                } else {
                    fragment.isReady = false;
                    fragment.fetchBillers();
                }
            } catch (Exception e) {
                Log.e(fragment.tag, "onSuccess: ");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error) {
    }
}
