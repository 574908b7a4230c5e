/*
 * Handles the operator lookup result for an OperatorSheet. On a success response it replaces the
 * sheet's operators with the parsed entries and refreshes its adapter. Any other response leaves
 * the list unchanged, and errors and parse exceptions are only logged.
 */
package app.ui;

import android.util.Log;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class ResultCallback implements ResponseCallback {

    public final OperatorSheet fragment;

    public ResultCallback(OperatorSheet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            if (ResponseParser.isSuccess(response)) {
                //Operator Found
                fragment.operators.clear();
                fragment.operators.addAll(ResponseParser.parseOperators(response));
                Log.e(OperatorSheet.TAG, "onSuccess: " + fragment.operators.size());
                fragment.operatorAdapter.notifyDataSetChanged();

            } else {
                //Operators Not Found
                ResponseParser.getMessage(response);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        Log.e(OperatorSheet.TAG, "onErrorResponse: " + error);
    }
}
