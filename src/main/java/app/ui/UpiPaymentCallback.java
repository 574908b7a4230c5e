/*
 * Handles the reply to a UPI payment request for its fragment: both outcomes first reset the
 * progress bar and proceed button, then a success opens PaymentsActivity with order, transaction,
 * amount, method and VPA in a bundle, and a failure shows a status dialog.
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

import java.util.Set;

/**
 * Turns the server's reply into a PaymentsActivity launch. The reply data (the gateway URL) is read as a URI
 * carrying order_id.
 */
public class UpiPaymentCallback
        implements ResponseCallback {
    public final UpiPaymentFragment owner;
    /**
     * The request body sent to the server; the transaction id and amount passed on are read from
     * it, not from the reply.
     */
    public final String payload;

    public UpiPaymentCallback(UpiPaymentFragment upi, String payload) {
        owner = upi;
        this.payload = payload;
    }

    @Override
    public void onError(String s) {
        ViewUtils.logErrorConcat("onErrorResponse: ", s, UpiPaymentFragment.TAG);
        owner.progressBar.setVisibility(View.GONE);
        owner.proceedButton.setText("Proceed");
        owner.proceedButton.setEnabled(true);
        // A null error string resets the button without showing a dialog.
        if (s != null) {
            AppUtils.showStatusDialog(owner.context, "Error", s, 0);
        }
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            // The button is reset before the reply is read, so it is usable again even when
            // parsing throws.
            owner.progressBar.setVisibility(View.GONE);
            owner.proceedButton.setText("Proceed");
            owner.proceedButton.setEnabled(true);
            if (ResponseParser.isSuccess(response)) {
                Uri parse = Uri.parse(ResponseParser.getData(response));
                String authority = parse.getAuthority();
                String path = parse.getPath();
                String scheme = parse.getScheme();
                Set<String> queryParameterNames = parse.getQueryParameterNames();
                // Only order_id is used from the parsed URI; if it is absent, OrderID is put as
                // null.
                String queryParameter = parse.getQueryParameter("order_id");
                String id = ResponseParser.getTransactionId(payload);
                String amount = ResponseParser.getAmount(payload);
                Intent intent = new Intent(owner.context, PaymentsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("OrderID", queryParameter);
                bundle.putString("TransactionID", id);
                bundle.putString("Amount", amount);
                bundle.putString("Method", "upi");
                // The VPA is read from the field when the reply arrives, not when the request was
                // made.
                bundle.putString("VPA", owner.upiIdEdit.getText().toString().trim());
                intent.putExtras(bundle);
                // The result returns to the fragment with request code 241.
                owner.startActivityForResult(intent, 241);
            } else {
                String errorMessage = ResponseParser.getErrorMessage(response);
                if (errorMessage != null) {
                    AppUtils.showStatusDialog(owner.context, "Error", errorMessage, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
