/*
 * TextWatcher for PersonalDetailsFragment's pincode field. Each edit drops any previous selection,
 * marks the service unavailable and restores the numeric, six-character input. After the edit, an
 * empty field closes the suggestion popup. At exactly five trimmed characters that pass
 * isValidPincode, a lookup starts. At other non-empty lengths, if suggestions are already loaded
 * and the text passes isValidPincode, the popup is shown.
 */
package app.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;

import app.helpers.ViewUtils;

import app.common2.ValidationUtils;

public class PincodeWatcher implements TextWatcher {

    public final PersonalDetailsFragment fragment;

    public PincodeWatcher(PersonalDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the selection on every edit means a pincode must be chosen again after any
        // change to the text.
        fragment.selectedPincode = null;
        fragment.serviceAvailable = false;
        fragment.pincodeLayout.setEndIconDrawable(null);
        fragment.pincodeLayout.setError(null);
        // Resets the input back to numbers only and six characters, undoing any wider text mode
        // set when a label was shown.
        fragment.pincodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        fragment.pincodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (ViewUtils.isTextEmpty(fragment.pincodeEdit)) {
            // TextWatcher callbacks already run on the UI thread, so runOnUiThread executes these
            // runnables immediately.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fragment.pincodePopup != null) {
                        fragment.pincodePopup.dismiss();
                    }
                }
            });
        } else if (ViewUtils.trimmedLength(fragment.pincodeEdit) == 5) {
            if (ValidationUtils.isValidPincode(fragment.pincodeEdit.getText().toString().trim())) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PersonalDetailsFragment.requestPincodeLookup(fragment);
                    }
                });
            }
        } else if (!ViewUtils.isTextEmpty(fragment.pincodeEdit) && fragment.pincodeList.size() > 0) {
            if (ValidationUtils.isValidPincode(fragment.pincodeEdit.getText().toString().trim())) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PersonalDetailsFragment.showPincodePopup(fragment);
                    }
                });
            }
        }
    }
}
