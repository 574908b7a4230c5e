/*
 * Applies an operator and circle lookup result to the mobile recharge screen. On success, and only
 * while the mobile field still holds 10 trimmed characters, the parsed operator and circle are
 * stored in MobileRechargeFragment's static selections. Their labels are then written to the
 * operator and circle fields. Each of the two is applied only if it parsed to a non-null value.
 */
package app.ui;

import android.util.Log;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.data.model.Code;
import app.data.model.Message2;

public class MobileLookupResponseListener implements ResponseCallback {
    public final MobileRechargeFragment owner;

    public MobileLookupResponseListener(MobileRechargeFragment mobileRecharge) {
        owner = mobileRecharge;
    }

    @Override
    public void onSuccess(String s) {
        try {
            Log.e("onSuccessResponse: ", s);
            if (ResponseParser.isSuccess(s)) {
                String mobile = owner.etMobile.getText().toString().trim();
                // The current field is checked again because the user may have edited the number
                // after the lookup was sent, so a result is not applied to a number that is no
                // longer 10 characters long.
                if (mobile.length() == 10) {
                    Message2 operator = ResponseParser.parseOperator(s);
                    Code circle = ResponseParser.parseCircle(s);
                    if (operator != null) {
                        MobileRechargeFragment.selectedOperator = operator;
                        owner.etOperator.setText(MobileRechargeFragment.selectedOperator.text);
                    }
                    if (circle != null) {
                        MobileRechargeFragment.selectedCircle = circle;
                        owner.etCircle.setText(MobileRechargeFragment.selectedCircle.message);
                    }
                }
            } else {
                ResponseParser.getErrorMessage(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String s) {
        Log.e(MobileRechargeFragment.TAG, "onErrorResponse: " + s);
    }
}
