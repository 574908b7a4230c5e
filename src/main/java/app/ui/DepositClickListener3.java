/*
 * Validates the net-banking deposit form of a NetBankingFragment on click, then computes the
 * gateway charge from the fragment's Payment item, builds a request body and posts it to the
 * wallet deposit URL with the user's bearer token, handing the reply to ProceedResponseHandler.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;
import app.connectivity.NetworkUtils;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;
import app.data.model.Payment;

import java.util.HashMap;
import java.util.Map;

public class DepositClickListener3 implements View.OnClickListener {
    public final NetBankingFragment owner;

    public DepositClickListener3(NetBankingFragment netBankingFragment) {
        this.owner = netBankingFragment;
    }

    @Override
    public void onClick(View view) {
        boolean valid = false;
        // Checks run in order and only the first failing one shows a snackbar, so a missing bank
        // is reported before any amount problem.
        if (owner.selectedBank == null) {
            owner.showSnackbar("Please select bank");
        } else if (ViewUtils.isTextEmpty(owner.amountInput)) {
            owner.showSnackbar("Please enter amount");
        } else if (ViewUtils.parseInputInt(owner.amountInput) <= 0) {
            owner.showSnackbar("Please enter valid amount");
        } else if (ViewUtils.parseInputInt(owner.amountInput) > 200000) {
            owner.showSnackbar("Maximum limit 2 Lakh per transaction");
        } else if (owner.item == null) {
            owner.showSnackbar("Unable to proceed as PG charge not available");
        } else {
            valid = true;
        }
        if (valid) {
            NetBankingFragment fragment = owner;
            Payment item = fragment.item;
            try {
                new SessionPreferences(fragment.context);

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

                Map<String, String> headers = new HashMap<>();
                // Validation above ensures this parses to a value from 1 to 200000.
                int amount = Integer.parseInt(owner.amountInput.getText().toString().trim());
                // Charge is either a percentage of the amount or a flat value
                double charge = item.method.compareToIgnoreCase("PERCENT") == 0 ? item.amount / 100.0 * amount : item.amount;
                // For example, method "percent" (case ignored), item.amount 1.5 and amount 1000
                // give a charge of 15.0; any other method passes item.amount unchanged.
                String requestBody = NetworkUtils.buildDepositBody(amount, item.status, charge);
                Log.e(NetBankingFragment.TAG, "makeDeposit Body: " + requestBody);
                String mURL = ApiUrls.walletDepositUrl;
                Log.e(NetBankingFragment.TAG, "mURL: " + mURL);
                ApiClient.request(fragment.context, mURL, 1, requestBody, headers, params, new ProceedResponseHandler(fragment));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
