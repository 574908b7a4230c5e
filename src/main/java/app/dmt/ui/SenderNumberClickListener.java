/*
 * Handles the Next tap on the sender number screen. It copies the channel currently selected in
 * the adapter into fragment.channel and validates the mobile input. When both are usable, it sends
 * the channel as JSON to the registration check URL for that number, and SenderCheckCallback
 * handles the reply. An invalid number or a missing channel shows a snackbar and sends nothing.
 */
package app.dmt.ui;

import app.connectivity.NetworkUtils;

import android.util.Log;
import android.view.View;


import com.google.android.material.snackbar.Snackbar;

import app.ui.adapter.ChannelAdapter;
import app.dmt.api.ApiUrls;
import app.dmt.network.ApiClient;
import app.dmt.network.PhoneValidator;
import app.dmt.network.PrefsHelper;

import java.util.HashMap;

public class SenderNumberClickListener implements View.OnClickListener {
    public final SenderNumberFragment fragment;

    public SenderNumberClickListener(SenderNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ChannelAdapter adapter = fragment.registrationState;
        // A selectedPosition of -1 means no channel is chosen. The channel becomes null, and the
        // check below then shows the channel snackbar.
        fragment.channel = adapter.selectedPosition != -1 ? adapter.channels.get(adapter.selectedPosition) : null;
        // The mobile number is checked first, so an invalid number reports that message even when
        // no channel is chosen.
        if (PhoneValidator.isValidMobileNumber(fragment.mobileInput.getText().toString().trim())) {
            if (fragment.channel != null) {
                fragment.registerButton.setText("");
                fragment.progressBar.setVisibility(View.VISIBLE);
                fragment.registerButton.setEnabled(false);
                try {
                    PrefsHelper prefsHelper = new PrefsHelper(fragment.mContext);
                    HashMap<String, String> cHeaders = new HashMap<>();
                    cHeaders.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
                    HashMap<String, String> params = new HashMap<>();
                    String mJson = NetworkUtils.toChannelJson(fragment.channel);
                    Log.e("SenderNumberFragment", "CheckSenderIsRegistered: " + mJson);
                    // The trimmed number is appended after a slash; an input of " 9876543210 "
                    // becomes senderRegisteredUrl + "/9876543210".
                    String mURL = ApiUrls.senderRegisteredUrl + "/" + fragment.mobileInput.getText().toString().trim();
                    Log.e("SenderNumberFragment", "mURL: " + mURL);
                    ApiClient.sendRequest(fragment.mContext, mURL, 1, mJson, params, cHeaders, new SenderCheckCallback(fragment));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // The OK action runs noop, and tapping a snackbar action also dismisses the bar.
                Snackbar.make(fragment.rootLayout, "Please select channel", Snackbar.LENGTH_LONG).setAction("OK", SenderNumberFragment::noop).show();
            }
        } else {
            Snackbar.make(fragment.rootLayout, "Please enter valid mobile", Snackbar.LENGTH_LONG).setAction("OK", SenderNumberFragment::noop).show();
        }
    }
}
