/*
 * Handles the reply to CardPaymentFragment.initiatePayment; both outcomes remove the progress bar
 * and re-enable the Proceed button. On success, the reply's data is parsed as a URI to get its
 * order_id, and the transaction id and amount are read back from the original request body.
 * PaymentsActivity then starts with request code 241, and its result returns to the fragment's
 * onActivityResult.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.payment.PaymentsActivity;

public class PaymentResponseCallback2 implements ResponseCallback {
    public final CardPaymentFragment fragment;
    /**
     * The body sent to the server, kept so the transaction id and amount can be parsed from it.
     */
    public final String requestBody;

    public PaymentResponseCallback2(CardPaymentFragment fragment, String requestBody) {
        this.fragment = fragment;
        this.requestBody = requestBody;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            fragment.progressBar.setVisibility(View.GONE);
            fragment.proceedButton.setText("Proceed");
            fragment.proceedButton.setEnabled(true);

            if (ResponseParser.isSuccess(response)) {
                Uri uri = Uri.parse(ResponseParser.getData(response));
                uri.getAuthority();
                uri.getPath();
                uri.getScheme();
                uri.getQueryParameterNames();
                // A data URI whose query is order_id=abc gives "abc". Without that parameter,
                // orderId is null and is passed on as null.
                String orderId = uri.getQueryParameter("order_id");
                String transactionId = ResponseParser.getTransactionId(requestBody);
                String amount = ResponseParser.getAmount(requestBody);

                Intent paymentsActivity = new Intent(fragment.context, PaymentsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("OrderID", orderId);
                bundle.putString("TransactionID", transactionId);
                bundle.putString("Amount", amount);
                bundle.putString("Method", "card");
                // Card extras come from the fields of fragment.wallet: street is the name, city
                // the number, state and zip the expiry month and year, and country the CVV. A null
                // wallet throws here; the catch swallows it, so nothing starts.
                bundle.putString("CardName", fragment.wallet.street);
                bundle.putString("CardNumber", fragment.wallet.city);
                bundle.putString("CardExpiryMonth", fragment.wallet.state);
                bundle.putString("CardExpiryYear", fragment.wallet.zip);
                bundle.putString("CardCVV", fragment.wallet.country);
                paymentsActivity.putExtras(bundle);
                fragment.startActivityForResult(paymentsActivity, 241);
            } else {
                String errorMessage = ResponseParser.getErrorMessage(response);
                // When no error message can be parsed, nothing is shown beyond the restored
                // button.
                if (errorMessage != null) {
                    AppUtils.showStatusDialog(fragment.context, "Error", errorMessage, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, fragment.logTag);
        fragment.progressBar.setVisibility(View.GONE);
        fragment.proceedButton.setText("Proceed");
        fragment.proceedButton.setEnabled(true);

        if (error != null) {
            AppUtils.showStatusDialog(fragment.context, "Error", error, 0);
        }
    }
}
