/*
 * Validates the PAN field when it loses focus: a well-formed PAN clears the error and calls
 * PersonalDetailsFragment.validatePan, an ill-formed one shows an error, and gaining focus does
 * nothing.
 */
package app.ui;

import android.view.View;

import app.common2.ValidationUtils;

public class PanFocusListener implements View.OnFocusChangeListener {

    public final PersonalDetailsFragment flow;

    public PanFocusListener(PersonalDetailsFragment flow) {
        this.flow = flow;
    }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        if (!isFocused) {
            String pan = flow.panEdit.getText().toString().trim();
            if (ValidationUtils.isValidPan(pan)) {
                flow.panLayout.setError(null);
                PersonalDetailsFragment.validatePan(flow);
            } else {
                flow.panLayout.setError("Please enter valid pancard number");
            }
        }
    }
}
