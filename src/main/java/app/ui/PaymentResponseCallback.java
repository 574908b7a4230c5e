/*
 * Handles the reply to a net-banking payment request from NetBankingFragment. Both outcomes first
 * hide the progress bar and restore the Proceed button. On success, the returned URL's order_id,
 * and the transaction id and amount taken from paymentRef, are passed with the selected bank code
 * to PaymentsActivity. Otherwise the server or error message is shown in a status dialog.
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

public class PaymentResponseCallback implements ResponseCallback {

    public final NetBankingFragment paymentFragment;
    /**
     * Reference string that is parsed again on success to get the transaction id and the amount.
     */
    public final String paymentRef;

    public PaymentResponseCallback(NetBankingFragment fragment, String paymentRef) {
        paymentFragment = fragment;
        this.paymentRef = paymentRef;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);

            // Because the button is reset before parsing, it is usable again even if the parsing
            // below throws.
            paymentFragment.progressBar.setVisibility(View.GONE);
            paymentFragment.proceedButton.setText("Proceed");
            paymentFragment.proceedButton.setEnabled(true);

            if (ResponseParser.isSuccess(response)) {
                String webURL = ResponseParser.getData(response);
                Uri url = Uri.parse(webURL);
                url.getAuthority();
                url.getPath();
                url.getScheme();
                url.getQueryParameterNames();
                // The order id comes from the order_id query parameter; a URL without that
                // parameter leaves the OrderID extra null.
                String orderId = url.getQueryParameter("order_id");

                String txnId = ResponseParser.getTransactionId(paymentRef);
                String amount = ResponseParser.getAmount(paymentRef);

                Intent intent = new Intent(paymentFragment.context, PaymentsActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("OrderID", orderId);
                bundle.putString("TransactionID", txnId);
                bundle.putString("Amount", amount);
                bundle.putString("Method", "netbanking");
                bundle.putString("Bank", paymentFragment.selectedBank.code);

                intent.putExtras(bundle);

                // Started from the fragment, so the result under request code 241 returns to
                // NetBankingFragment.
                paymentFragment.startActivityForResult(intent, 241);
            } else {
                // No dialog is shown when the reply carries no message.
                String mMessage = ResponseParser.getMessage(response);
                if (mMessage != null)
                    AppUtils.showStatusDialog(paymentFragment.context, "Error", mMessage, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, NetBankingFragment.TAG);
        paymentFragment.progressBar.setVisibility(View.GONE);
        paymentFragment.proceedButton.setText("Proceed");
        paymentFragment.proceedButton.setEnabled(true);

        // A null error message only resets the button, with no dialog.
        if (error != null)
            AppUtils.showStatusDialog(paymentFragment.context, "Error", error, 0);
    }
}
