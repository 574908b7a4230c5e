/*
 * Recomputes the charge line on the owner fragment while an amount is typed, picking one of two
 * charges from the owner's pendingRequest by amount band and showing the proceed button, note and
 * total. The amount is read from owner.amountInput, not from the changed text, and nothing happens
 * until pendingRequest is set. Only onTextChanged has a body.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import in.evletix.R;

public class ChargeTextWatcher implements TextWatcher {
    public final WalletAccountDetailsFragment owner;

    public ChargeTextWatcher(WalletAccountDetailsFragment wallet) {
        this.owner = wallet;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Blank or whitespace-only text skips the update, so clearing the field leaves the last
        // charge line and button visibility in place.
        if (charSequence.toString().trim().length() > 0 ) {
            WalletAccountDetailsFragment fragment = owner;
            if (fragment == null) {
                throw null;
            }
            try {
                if (fragment.pendingRequest != null) {
                    // A non-numeric or out-of-int-range entry makes parseInt throw; the catch
                    // below only logs it, so the views keep their previous state.
                    int mAmount = Integer.parseInt(fragment.amountInput.getText().toString().trim());
                    // 500 to 24999 uses latitude, and 25000 to 200000 uses
                    // longitude. For example, 1000 with a charge of 10 shows a total of
                    // 1010.0. Amounts outside both bands leave the views as they were, so the
                    // button stays visible if it was shown before.
                    if (mAmount >= 500 && mAmount <= 24999) {
                        owner.proceedButton.setVisibility(View.VISIBLE);
                        owner.noteText.setVisibility(View.VISIBLE);
                        owner.chargeText.setVisibility(View.VISIBLE);
                        double total = mAmount + owner.pendingRequest.latitude;
                        owner.chargeText.setText("Charges " + owner.getResources().getString(R.string.rupee) + owner.pendingRequest.latitude + ". Total " + owner.getResources().getString(R.string.rupee) + total);
                    } else if (Integer.parseInt(owner.amountInput.getText().toString().trim()) >= 25000 && Integer.parseInt(owner.amountInput.getText().toString().trim()) <= 200000) {
                        // Both bounds of this band are inclusive, so 200000 takes this branch
                        // while 200001 falls outside both bands and changes nothing.
                        owner.proceedButton.setVisibility(View.VISIBLE);
                        owner.noteText.setVisibility(View.VISIBLE);
                        owner.chargeText.setVisibility(View.VISIBLE);
                        double total = mAmount + owner.pendingRequest.longitude;
                        owner.chargeText.setText("Charges " + owner.getResources().getString(R.string.rupee) + owner.pendingRequest.longitude + ". Total " + owner.getResources().getString(R.string.rupee) + total);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


}
