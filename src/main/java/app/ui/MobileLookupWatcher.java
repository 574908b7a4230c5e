/*
 * Looks up the operator and circle for a mobile number in MobileRechargeFragment once the field
 * holds exactly ten characters, and passes the reply to MobileLookupResponseListener. Any other
 * length clears the selected operator and circle and empties their text fields. Those selections
 * are static fields of the fragment class, so they are shared by every instance.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import app.helpers.ViewUtils;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;

import java.util.HashMap;

public class MobileLookupWatcher implements TextWatcher {

    public final MobileRechargeFragment fragment;

    public MobileLookupWatcher(MobileRechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Only leading and trailing spaces are trimmed, so " 9876543210 " still counts as ten
        // characters.
        if (charSequence.toString().trim().length() == 10) {
            String mobile = ViewUtils.getTrimmedText(fragment.etMobile);
            try {
                new SessionPreferences(fragment.context);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
                HashMap<String, String> keys = new HashMap<>();
                // The number is appended directly to the lookup URL.
                String mURL = ApiUrls.mobileOperatorCircleUrl + mobile;
                Log.e(MobileRechargeFragment.TAG, "mURL: " + mURL);
                ApiClient.request(fragment.context, mURL, 0, "", keys, headers, new MobileLookupResponseListener(fragment));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            // Because any other length clears the selection, editing a number from ten characters
            // down to nine drops the earlier lookup result.
            MobileRechargeFragment.selectedOperator = null;
            MobileRechargeFragment.selectedCircle = null;
            fragment.etOperator.setText("");
            fragment.etCircle.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
