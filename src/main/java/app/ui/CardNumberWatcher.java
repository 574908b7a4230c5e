/*
 * Watches CardPaymentFragment's card number field. Each change clears the field's error. Once more
 * than six digits are present, it asks the razorpay object for the card network and its expected
 * length, and logs both.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import app.helpers.ViewUtils;

public class CardNumberWatcher implements TextWatcher {
    public final CardPaymentFragment screen;
    public CardNumberWatcher(CardPaymentFragment screen) {
        this.screen = screen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        screen.cardNumberField.setError(null);
        // Spaces are removed before counting, so "4111 1111" counts as 8 digits and passes the
        // check below.
        String number = screen.cardNumberField.getText().toString().trim().replace(" ", "");
        // Lookups start only at the seventh digit, and only after screen.razorpay has been set.
        if (number.trim().length() > 6 && screen.razorpay != null) {
            String cardNetwork = screen.razorpay.getCardNetwork(number);
            ViewUtils.logErrorConcat("cardNetworkName: ", cardNetwork, screen.logTag);
            int cardNumLen = screen.razorpay.getCardNetworkLength(cardNetwork);
            Log.e(screen.logTag, "cardNetworkLength: " + cardNumLen);
        }

    }
}
