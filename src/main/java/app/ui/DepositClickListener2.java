/*
 * Checks a UPI deposit form when it is clicked, has Razorpay confirm the UPI ID, and then sends a
 * wallet deposit request whose charge comes from the selected payment item. The checks run in a
 * fixed order, and the first one that fails shows its snackbar and ends the flow. Once the ID is
 * confirmed valid, the button is disabled and the progress bar shown. The request is posted 400 ms
 * later, and ProceedResponseListener3 handles the reply.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.connectivity.NetworkUtils;

import com.razorpay.ValidateVpaCallback;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;
import app.data.model.Payment;

import app.helpers.ViewUtils;

import java.util.HashMap;

public class DepositClickListener2 implements View.OnClickListener {

    public final UpiPaymentFragment depositFragment;

    public DepositClickListener2(UpiPaymentFragment walletUpiFragment) {
        this.depositFragment = walletUpiFragment;
    }

    @Override
    public void onClick(View view) {
        // isValid only ever goes from true to false, and the else-if chain means at most one
        // message is shown per click.
        boolean isValid = true;
        if (ViewUtils.isTextEmpty(depositFragment.amountEdit)) {
            isValid = false;
            depositFragment.showSnackbar("Please enter amount");
        } else {
            // Accepted amounts run from 1 to 200000 inclusive, so 200000 passes and 200001 shows
            // the limit message.
            if (ViewUtils.parseInputInt(depositFragment.amountEdit) <= 0) {
                isValid = false;
                depositFragment.showSnackbar("Please enter valid amount");
            } else if (ViewUtils.parseInputInt(depositFragment.amountEdit) > 200000) {
                isValid = false;
                depositFragment.showSnackbar("Maximum limit 2 Lakh per transaction");
            } else if (ViewUtils.isTextEmpty(depositFragment.upiIdEdit)) {
                isValid = false;
                depositFragment.showSnackbar("Please enter UPI ID");
            } else if (depositFragment.selectedItem == null) {
                isValid = false;
                depositFragment.showSnackbar("Unable to proceed as PG charge not available");
            } else if (depositFragment.razorpay == null) {
                isValid = false;
                depositFragment.showSnackbar("Unable to proceed as payment gateway not available");
            }
        }
        if (isValid) {
            depositFragment.razorpay.isValidVpa(ViewUtils.getTrimmedText(depositFragment.upiIdEdit), new ValidateVpaCallback() {
                @Override
                public void onFailure() {
                    UpiPaymentFragment.showMessage(depositFragment, "Something went wrong!! Please try again later.");
                }

                @Override
                public void onResponse(boolean isUpiValid) {
                    if (isUpiValid) {
                        // Clearing the text and disabling the button blocks further taps while the
                        // progress bar shows, and nothing in this listener enables it again.
                        depositFragment.proceedButton.setText("");
                        depositFragment.proceedButton.setEnabled(false);
                        ViewUtils.setProgressVisibility(depositFragment.progressBar, View.VISIBLE).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Payment payment = depositFragment.selectedItem;
                                try {
                                    // A SessionPreferences instance is built from the context
                                    // before the static getUserToken call, and the instance is
                                    // then discarded.
                                    new SessionPreferences(depositFragment.context);
                                    HashMap<String, String> headers = new HashMap<>();
                                    headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
                                    HashMap<String, String> params = new HashMap<>();
                                    int amount = Integer.parseInt(depositFragment.amountEdit.getText().toString().trim());
                                    // Percentage charges scale with the amount, other charges are used as they are
                                    double charge = payment.method.compareToIgnoreCase("PERCENT") == 0 ? payment.amount / 100.0 * amount : payment.amount;
                                    // Example: a PERCENT item with amount 2 on a deposit of 500
                                    // gives 2 / 100.0 * 500 = 10.0, while any other method charges
                                    // 2.0 whatever the deposit.
                                    String body = NetworkUtils.buildDepositBody(amount, payment.status, charge);
                                    Log.e(UpiPaymentFragment.TAG, "makeDeposit Body: " + body);
                                    String mURL = ApiUrls.walletDepositUrl;
                                    Log.e(UpiPaymentFragment.TAG, "mURL: " + mURL);
                                    ApiClient.request(depositFragment.context, mURL, 1, body, params, headers, new ProceedResponseListener3(depositFragment));
                                } catch (Exception e) {
                                    // Failures here are only printed, so no message reaches the
                                    // user and the button stays disabled.
                                    e.printStackTrace();
                                }
                            }
                        }, 400);
                    } else
                        UpiPaymentFragment.showMessage(depositFragment, "UPI ID not valid");
                }
            });
        }
    }
}
