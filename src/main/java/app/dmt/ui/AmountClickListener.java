/*
 * Checks the transfer amount typed into DmtTransferFragment and, if it passes, requests the
 * service charge for that amount. A click reads the amount input and rejects empty or non-numeric
 * text. It then requires the amount to be at least 100 and no more than the fragment's available
 * balance. A valid amount disables the send button, shows the progress bar and sends a request
 * whose URL ends in the channel name and the amount. ServiceChargeCallback2 later restores the
 * button and handles the reply.
 */
package app.dmt.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.dmt.api.ApiUrls;
import app.dmt.network.ApiClient;
import app.dmt.network.PrefsHelper;
import app.dmt.network.UiUtils;

import java.util.HashMap;

public class AmountClickListener implements View.OnClickListener {
    public final DmtTransferFragment fragment;

    public AmountClickListener(DmtTransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        DmtTransferFragment fragment;
        // ViewUtils.isTrimmedEmpty decides the empty case, which shows the "Please enter amount"
        // dialog in the else branch.
        if (!ViewUtils.isTrimmedEmpty(this.fragment.amountInput)) {
            // Non-numeric text such as "12a" is reported as an error.
            double amount;
            try {
                amount = Double.parseDouble(this.fragment.amountInput.getText().toString().trim());
            } catch (NumberFormatException e) {
                UiUtils.showStatusDialog(this.fragment.context, "Error", "Please enter a valid amount", 0);
                return;
            }
            // Both bounds are inclusive. With a balance of 500, amounts of 100 and 500 go on to
            // the request, while 99.5 or 500.01 fall through to the limit dialog below.
            if (amount >= 100.0) {
                fragment = this.fragment;
                if (amount <= fragment.availableBalance) {
                    // The button text is cleared and the button disabled so a second click cannot
                    // send another request while this one runs.
                    fragment.sendButton.setText("");
                    this.fragment.sendButton.setEnabled(false);
                    this.fragment.progressBar.setVisibility(View.VISIBLE);
                    if (fragment == null) {
                        throw null;
                    }
                    try {
                        new PrefsHelper(this.fragment.context);
                        HashMap<String, String> headers = new HashMap <>();
                        headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
                        HashMap<String, String> params = new HashMap <>();
                        String amountText = this.fragment.amountInput.getText().toString().trim();
                        // Whitespace in the channel name becomes %20 so the name can sit in the
                        // URL path; a channel "Main Channel" and amount 250 give a URL ending in
                        // Main%20Channel/250.
                        String mURL = ApiUrls.serviceChargeUrl + this.fragment.channel.channelName.replaceAll("\\s", "%20") + "/" + amountText;
                        Log.e(this.fragment.TAG, "mURL: " + mURL);
                        ApiClient.sendRequest(this.fragment.context, mURL, 0, "", params, headers, new ServiceChargeCallback2(this.fragment));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            // Reached for any parsed amount below 100 or above the available balance, and the
            // balance itself is appended to the message.
            fragment = this.fragment;
            UiUtils.showStatusDialog(fragment.context, "Error", ViewUtils.newBuilderWith("Transfer amount should be more than 100 and less than available limit ").append(fragment.availableBalance).toString(), 0);
        } else {
            UiUtils.showStatusDialog(this.fragment.context, "Error", "Please enter amount", 0);
        }
    }
}
