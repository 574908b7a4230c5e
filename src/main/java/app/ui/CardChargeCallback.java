/*
 * Handles the response to the payment gateway charge request for the card payment screen. On
 * success it replaces the host's charge list with the parsed one and picks the entry for the card
 * type the host has set. It stores that entry on the host, where the Proceed listener later reads
 * it. It then shows or hides the note and charge text to match.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import app.helpers.ViewUtils;

import in.evletix.R;

/**
 * API response callback for PG (payment gateway) charge fetch in CardPaymentFragment.
 * Parses the list of charges and picks the one for the debit or credit card.
 */
public class CardChargeCallback implements ResponseCallback {
    public final CardPaymentFragment host;

    public CardChargeCallback(CardPaymentFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            if (ResponseParser.isSuccess(response)) {
                host.items.clear();
                // The old list is cleared first, and then the field points to the freshly parsed
                // list, so no stale charges remain reachable through the host.
                host.items = ResponseParser.parsePayments(response);

                // A debit card looks up the entry with code 10 and a credit card the entry with
                // code 5. Either lookup can return null when the response holds no such code.
                if (host.isDebit) {
                    host.selectedItem = CardPaymentFragment.findItemByCode(host, 10);
                } else {
                    host.selectedItem = CardPaymentFragment.findItemByCode(host, 5);
                }

                // Without a matching charge, both labels are hidden, and the Proceed listener
                // refuses to continue because selectedItem is null.
                if (host.selectedItem != null) {
                    host.noteText.setVisibility(View.VISIBLE);
                    host.chargeText.setVisibility(View.VISIBLE);
                    // The match ignores case. An entry with method "percent" and amount 2 shows
                    // "2% will be charge as service charge", while any other method shows the
                    // rupee symbol before the amount.
                    if (host.selectedItem.method.compareToIgnoreCase("PERCENT") == 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(host.selectedItem.amount);
                        sb.append("% will be charge as service charge");
                        host.chargeText.setText(sb.toString());
                    } else {
                        CardPaymentFragment cardPaymentFragment = host;
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(host.getResources().getString(R.string.rupee));
                        sb2.append(host.selectedItem.amount);
                        sb2.append(" will be charge as per PG fee");
                        cardPaymentFragment.chargeText.setText(sb2.toString());
                    }
                } else {
                    host.noteText.setVisibility(View.GONE);
                    host.chargeText.setVisibility(View.GONE);
                }
            } else {
                ResponseParser.getErrorMessage(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String it) {
        // Network errors are only logged under the host's tag, and nothing changes on screen.
        ViewUtils.logErrorConcat("onErrorResponse: ", it, host.logTag);
    }
}
