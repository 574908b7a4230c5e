/*
 * Validates the host fragment's wallet deposit form and, if it passes, sends a deposit request
 * whose service charge comes from the host's payment item. Validation stops at the first failing
 * check and reports it in a snackbar. A sent request hands its response to
 * ProceedResponseListener2, bound to the same host.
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

public class DepositClickListener implements View.OnClickListener{
    public final WalletPaymentFragment host;

    public DepositClickListener(WalletPaymentFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Checks run in this order: wallet chosen, amount present, amount above zero, amount at
        // most 200000, payment charge loaded; only the first failure is shown.
        boolean valid = true;
        if (host.selectedWallet == null) {
            valid = false;
            host.showSnackbar("Please select bank");
        } else if (ViewUtils.isInputEmptyTrimmed(host.amountInput)) {
            valid = false;
            host.showSnackbar("Please enter amount");
        } else if (ViewUtils.parseInputInt(host.amountInput) <= 0) {
            valid = false;
            host.showSnackbar("Please enter valid amount");
        } else if (ViewUtils.parseInputInt(host.amountInput) > 200000) {
            valid = false;
            host.showSnackbar("Maximum limit 2 Lakh per transaction");
        } else if (host.paymentItem == null) {
            valid = false;
            host.showSnackbar("Unable to proceed as PG charge not available");
        }

        if (valid) {
            Payment item = host.paymentItem;
            try {
                new SessionPreferences(host.context);
                HashMap<String, String> header = new HashMap<>();
                // The bearer token is read after SessionPreferences is constructed with the host
                // context.
                header.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

                HashMap<String, String> postParam = new HashMap<>();

                int amount = Integer.parseInt(host.amountInput.getText().toString().trim());
                double serviceCharge = item.amount;

                // A PERCENT method treats item.amount as a rate, so rate 1.5 on an amount of 1000
                // gives 15.0; any other method uses item.amount as a flat charge.
                if (item.method.compareToIgnoreCase("PERCENT") == 0)
                    serviceCharge = ((item.amount / 100.0) * (double) amount);
                String mRequestBody = NetworkUtils.buildDepositBody(amount, item.status, serviceCharge);
                Log.e(WalletPaymentFragment.logTag, "makeDeposit Body: " + mRequestBody);

                String mURL = ApiUrls.walletDepositUrl;
                Log.e(WalletPaymentFragment.logTag, "mURL: " + mURL);

                ApiClient.request(host.context, mURL, 1, mRequestBody, postParam, header,
                        new ProceedResponseListener2(host));

            } catch (Exception e) {
                // Any exception, such as a parse failure on the amount, is only printed and no
                // request is sent.
                e.printStackTrace();
            }
        }
    }
}
