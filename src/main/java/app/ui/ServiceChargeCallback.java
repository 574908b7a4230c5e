/*
 * Loads the service-charge options for UpiPaymentFragment and shows the default one. A successful
 * response replaces items with the parsed payments and makes the first payment with status 2 the
 * selected item. It then fills the note and charge texts from that item, or hides both when there
 * is none.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.data.model.Payment;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class ServiceChargeCallback implements ResponseCallback {
    public final UpiPaymentFragment owner;

    public ServiceChargeCallback(UpiPaymentFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            boolean isSuccess = ResponseParser.isSuccess(response);
            if (isSuccess) {
                // Clearing empties the old list object before the field is pointed at the newly
                // parsed list.
                owner.items.clear();

                owner.items = ResponseParser.parsePayments(response);
                Payment defaultItem = null;

                // Only the first status-2 entry is used and later ones are ignored; selectedItem
                // becomes null when none matches.
                for (int i = 0; i < owner.items.size(); i++) {
                    if (owner.items.get(i).status == 2) {
                        defaultItem = owner.items.get(i);
                        break;
                    }
                }
                owner.selectedItem = defaultItem;
                if (owner.selectedItem != null) {
                    owner.noteText.setVisibility(View.VISIBLE);
                    owner.chargeText.setVisibility(View.VISIBLE);
                    // PERCENT in any letter case shows the amount as a percentage, so 2 gives "2%
                    // will be charge as service charge". Any other method shows the rupee symbol
                    // followed by the amount.
                    if (owner.selectedItem.method.compareToIgnoreCase("PERCENT") == 0) {
                        owner.chargeText.setText(owner.selectedItem.amount + "% will be charge as service charge");
                    } else {
                        owner.chargeText.setText(owner.getResources().getString(R.string.rupee) + owner.selectedItem.amount
                                + " will be charge as per PG fee");
                    }
                } else {
                    owner.noteText.setVisibility(View.GONE);
                    owner.chargeText.setVisibility(View.GONE);
                }
            } else {
                ResponseParser.getErrorMessage(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String serverResponse) {
        ViewUtils.logErrorConcat("onErrorResponse: ", serverResponse, UpiPaymentFragment.TAG);
    }
}
