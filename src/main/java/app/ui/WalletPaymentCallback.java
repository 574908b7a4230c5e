/*
 * Handles the reply to a wallet payment request, and both callbacks hide the progress bar and
 * re-enable the Proceed button. On a successful reply the data field is read as a redirect URL and
 * its order_id query parameter is taken. PaymentsActivity is then started with that order id, the
 * transaction id and amount read from transactionRef, the method "wallet" and the selected
 * wallet's code. Failures show an error dialog when a message is available.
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

public class WalletPaymentCallback implements ResponseCallback {
    public final WalletPaymentFragment fragment;
    /**
     * Request reference from which the transaction id and amount are read when the payment
     * activity is launched.
     */
    public final String transactionRef;

    public WalletPaymentCallback(WalletPaymentFragment fragment, String transactionRef) {
        this.fragment = fragment;
        this.transactionRef = transactionRef;
    }

    @Override
    public void onSuccess(String mResponse) {
        try {
            Log.e("onSuccessResponse: ", mResponse);
            fragment.progressBar.setVisibility(View.GONE);
            fragment.proceedButton.setText("Proceed");
            fragment.proceedButton.setEnabled(true);

            if (ResponseParser.isSuccess(mResponse)) {
                String mRedirectUrl = ResponseParser.getData(mResponse);
                Uri mUri = Uri.parse(mRedirectUrl);
                mUri.getAuthority();
                mUri.getPath();
                mUri.getScheme();
                mUri.getQueryParameterNames();
                // getQueryParameter returns null when the URL has no order_id, and that null is
                // passed on as OrderID.
                String mOrderID = mUri.getQueryParameter("order_id");

                String mTransID = ResponseParser.getTransactionId(transactionRef);
                String mAmount = ResponseParser.getAmount(transactionRef);
                String mMethod = "wallet";
                Intent mIntent = new Intent(fragment.context, PaymentsActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("OrderID", mOrderID);
                mBundle.putString("TransactionID", mTransID);
                mBundle.putString("Amount", mAmount);
                mBundle.putString("Method", mMethod);
                mBundle.putString("Wallet", fragment.selectedWallet.code);

                mIntent.putExtras(mBundle);
                // The outcome comes back through the fragment's onActivityResult under request
                // code 241.
                fragment.startActivityForResult(mIntent, 241);
            } else {
                String mError = ResponseParser.getErrorMessage(mResponse);
                if (mError != null) {
                    AppUtils.showStatusDialog(fragment.context, "Error", mError, 0);
                }
            }
        } catch (Exception e) {
            // Any exception, including Uri.parse receiving a null URL, is only printed, so the
            // restored Proceed button is the only visible effect.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String mError) {
        ViewUtils.logErrorConcat("onErrorResponse: ", mError, WalletPaymentFragment.logTag);
        fragment.progressBar.setVisibility(View.GONE);
        fragment.proceedButton.setText("Proceed");
        fragment.proceedButton.setEnabled(true);
        if (mError != null) {
            AppUtils.showStatusDialog(fragment.context, "Error", mError, 0);
        }
    }
}
