/*
 * Handles the create button on the virtual account screen. When the trimmed account code is
 * exactly 10 characters, it puts the button into a busy state and sends a request to the
 * save-account-code endpoint with the code appended to the path. CreateResponseListener then
 * restores the button and reports the result. For any other length it shows a snackbar and sends
 * nothing.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;

import java.util.HashMap;

public class AccountCodeClickListener implements View.OnClickListener {
    public final VirtualAccountFragment owner;

    public AccountCodeClickListener(VirtualAccountFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the length of the trimmed text is checked here, so leading or trailing spaces do
        // not count toward the 10.
        if (owner.accountCodeInput.getText().toString().trim().length() == 10) {
            // Clearing the label, showing the spinner and disabling the button stop a second tap
            // from sending a duplicate request; CreateResponseListener undoes all three in both of
            // its callbacks.
            owner.createButton.setText("");
            owner.progressBar.setVisibility(View.VISIBLE);
            owner.createButton.setEnabled(false);
            try {
                new SessionPreferences(owner.context);
                HashMap<String, String> headerParams = new HashMap<>();
                headerParams.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
                HashMap<String, String> postParams = new HashMap<>();
                String accountCode = owner.accountCodeInput.getText().toString().trim();
                String mURL = ApiUrls.cdmSaveAccodeUrl + "/" + accountCode;
                Log.e(VirtualAccountFragment.TAG, "mURL: " + mURL);
                // The account code travels only in the URL, with an empty body string and empty
                // post map; for example, code 1234567890 gives cdmSaveAccodeUrl + "/1234567890".
                ApiClient.request(owner.context, mURL, 0, "", postParams, headerParams, new CreateResponseListener(owner));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Snackbar snackbar = Snackbar.make(owner.rootLayout, "Please enter 10 digit Account Code", Snackbar.LENGTH_LONG);
            snackbar.setAction("OK", VirtualAccountFragment::ignoreClick);
            snackbar.show();
        }
    }
}
