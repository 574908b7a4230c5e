/*
 * Validates the card payment form when Proceed is tapped and, if every check passes, sends a
 * wallet deposit request. The checks run in a fixed order, and only the first failure is shown as
 * a snackbar. On success the card details are copied into a fresh Address2 on the screen, and the
 * button is blanked and disabled. After a 400 ms delay, a request is posted with a bearer token
 * and the amount plus the gateway charge. ProceedResponseListener receives the response.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;
import app.data.model.Address2;
import app.data.model.Payment;

import app.connectivity.NetworkUtils;

import app.helpers.ViewUtils;

import java.util.HashMap;

/**
 * ClickListener for the Proceed button in CardPaymentFragment.
 * Validates card details, then posts a deposit request with the PG charge.
 */
public class CardPaymentClickListener implements View.OnClickListener {

    public final CardPaymentFragment screen;

    public CardPaymentClickListener(CardPaymentFragment fragment) {
        this.screen = fragment;
    }

    @Override
    public void onClick(View v) {
        // Each branch below sets this flag to false, so it stays true only when no branch matched.
        boolean allValid = true;

        if (screen == null) throw null;
        // Spaces are removed before checking, so a formatted number such as "4111 1111" counts as
        // its digits only.
        if (TextUtils.isEmpty(screen.cardNumberField.getText().toString().trim().replace(" ", ""))) {
            screen.showSnackbar("Please enter Card Number");
            allValid = false;
        } else if (screen.razorpay == null) {
            screen.showSnackbar("Unable to proceed as payment gateway not available");
            allValid = false;
        } else if (!screen.razorpay.isValidCardNumber(screen.cardNumberField.getText().toString().trim().replace(" ", ""))) {
            screen.showSnackbar("Please enter valid Card Number");
            allValid = false;
        } else if (screen.expiryField.getText().toString().trim().replace("/", "").length() != 4) {
            screen.showSnackbar("Please enter valid Expiry");
            allValid = false;
        } else if (ViewUtils.trimmedLength(screen.cvvField) < 3) {
            screen.showSnackbar("Please enter valid CVV/CVC");
            allValid = false;
        } else if (ViewUtils.trimmedLength(screen.nameField) < 4) {
            screen.showSnackbar("Please enter Name");
            allValid = false;
        } else if (ViewUtils.isTextEmpty(screen.nameField)) {
            screen.showSnackbar("Please enter valid Name");
            allValid = false;
        } else if (ViewUtils.isTextEmpty(screen.amountField)) {
            screen.showSnackbar("Please enter Amount");
            allValid = false;
        } else if (ViewUtils.parseInputInt(screen.amountField) <= 0) {
            screen.showSnackbar("Please enter valid amount");
            allValid = false;
        } else if (ViewUtils.parseInputInt(screen.amountField) > 200000) {
            screen.showSnackbar("Maximum limit 2 Lakh per transaction");
            allValid = false;
        } else if (screen.selectedItem == null) {
            screen.showSnackbar("Unable to proceed as PG charge not available");
            allValid = false;
        }

        if (allValid) {
            // Address2's fields are reused as the card holder: city holds the spaceless card
            // number, street the name, country the CVV, state the expiry month and zip the expiry
            // year.
            screen.wallet = new Address2();
            Address2 addr2 = screen.wallet;
            addr2.city = screen.cardNumberField.getText().toString().trim().replace(" ", "");
            addr2 = screen.wallet;
            addr2.street = ViewUtils.getTrimmedText(screen.nameField);
            addr2 = screen.wallet;
            addr2.country = ViewUtils.getTrimmedText(screen.cvvField);
            String[] expiryParts = screen.expiryField.getText().toString().trim().split("/");
            // Four digits with no slash pass validation, so they are split into month and year here.
            if (expiryParts.length < 2) {
                String expiryDigits = screen.expiryField.getText().toString().trim().replace("/", "");
                expiryParts = new String[]{expiryDigits.substring(0, 2), expiryDigits.substring(2)};
            }
            screen.wallet.state = expiryParts[0];
            screen.wallet.zip = expiryParts[1];
            // The button stays disabled here, so a second tap cannot start another request while
            // this one is pending.
            screen.proceedButton.setText("");
            screen.proceedButton.setEnabled(false);
            ViewUtils.setProgressVisibility(screen.progressBar, 0).postDelayed(new Runnable() {
                @Override
                public void run() {
                    CardPaymentFragment fragment = screen;
                    Payment charge = fragment.selectedItem;
                    if (fragment == null) throw null;
                    try {
                        new SessionPreferences(fragment.context);
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
                        HashMap<String, String> body = new HashMap<>();
                        // The amount is parsed again from the trimmed text. A non-numeric value
                        // throws, and the exception is caught below, so no request is sent.
                        int amount = Integer.parseInt(screen.amountField.getText().toString().trim());
                        // Percentage charges are computed on the entered amount, flat charges are used as is
                        double serviceCharge = charge.method.compareToIgnoreCase("PERCENT") == 0 ? charge.amount / 100.0 * amount : charge.amount;
                        // For example, a PERCENT charge of 2 on an amount of 1000 gives 2 / 100.0
                        // * 1000 = 20.0. A flat charge of 15 gives 15.0. The charge's status is
                        // passed along with both values.
                        String requestBody = NetworkUtils.buildDepositBody(amount, charge.status, serviceCharge);
                        Log.e(fragment.logTag, "makeDeposit Body: " + requestBody);
                        String url = ApiUrls.walletDepositUrl;
                        Log.e(fragment.logTag, "mURL: " + url);
                        ApiClient.request(fragment.context, url, 1, requestBody, body, headers, new ProceedResponseListener(fragment));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 400L);
        }
    }
}
