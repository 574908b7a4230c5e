/*
 * Clears the location field's end icon and error on every text change, so an icon or message set
 * for the earlier text does not stay on edited text; the other two callbacks do nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ClearErrorWatcher4 implements TextWatcher {
    public final PincodeFormFragment owner;

    public ClearErrorWatcher4(PincodeFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        owner.locationLayout.setEndIconDrawable(null);
        owner.locationLayout.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
}
