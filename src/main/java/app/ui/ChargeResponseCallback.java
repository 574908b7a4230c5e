/*
 * Shows the payment gateway charge note in WalletPaymentFragment from the list of payment methods
 * returned by the server. On success the fragment's payment list is replaced and the first entry
 * with status 11 becomes fragment.paymentItem. The note and charge texts are then shown or hidden
 * depending on whether such an entry was found.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.data.model.Payment;

import in.evletix.R;

public class ChargeResponseCallback implements ResponseCallback {

    public final WalletPaymentFragment fragment;

    public ChargeResponseCallback(WalletPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            boolean success = ResponseParser.isSuccess(response);
            if (success) {
                // The old list is emptied before the field is pointed at the newly parsed list.
                fragment.paymentItems.clear();
                fragment.paymentItems = ResponseParser.parsePayments(response);
                Payment payment = null;
                // Only the first match is kept, so later entries with the same status are ignored,
                // and paymentItem becomes null when none match.
                for (int i = 0; i < fragment.paymentItems.size(); i++) {
                    if (fragment.paymentItems.get(i).status == 11) {
                        payment = fragment.paymentItems.get(i);
                        break;
                    }
                }
                fragment.paymentItem = payment;
                if (fragment.paymentItem != null) {
                    Log.e(WalletPaymentFragment.logTag, "onSuccess: NB NOT NULL");
                    fragment.noteText.setVisibility(View.VISIBLE);
                    fragment.chargeText.setVisibility(View.VISIBLE);
                    // The method is compared without regard to case, so "percent" also gives the
                    // percentage text; for amount 2 it reads "2% will be charge as service
                    // charge". Any other method is shown as a rupee amount.
                    if (fragment.paymentItem.method.compareToIgnoreCase("PERCENT") == 0) {
                        fragment.chargeText.setText(fragment.paymentItem.amount + "% will be charge as service charge");
                    } else {
                        fragment.chargeText.setText(fragment.getResources().getString(R.string.rupee) + fragment.paymentItem.amount + " will be charge as per PG fee");
                    }
                } else {
                    fragment.noteText.setVisibility(View.GONE);
                    fragment.chargeText.setVisibility(View.GONE);
                }
            } else {
                ResponseParser.getErrorMessage(response);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onError(String message) {
        ViewUtils.logErrorConcat("onErrorResponse: ", message, WalletPaymentFragment.logTag);
    }
}
