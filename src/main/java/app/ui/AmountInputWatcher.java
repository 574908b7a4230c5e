/*
 * Reacts to edits in the fragment's pincode field. Every change discards the previously resolved
 * pincode and availability flag, clears the field's end icon and error, and re-applies numeric
 * input with a six-character limit. After the edit, an empty field closes the suggestion popup. A
 * trimmed length of exactly five with a valid pincode calls BusinessDetailsFragment.fetchPincode.
 * Other valid non-empty text, once pincodeList is loaded, refreshes the popup list. Each of these
 * UI actions is posted through runOnUiThread on the fragment's activity.
 */
package app.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;

import app.helpers.ViewUtils;

import app.common2.ValidationUtils;

public class AmountInputWatcher implements TextWatcher {

    public final BusinessDetailsFragment fragment;

    public AmountInputWatcher(BusinessDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cleared before the new text is judged, so a pincode resolved for the old text never
        // survives an edit.
        this.fragment.pincode = null;
        this.fragment.serviceAvailable = false;
        this.fragment.pincodeLayout.setEndIconDrawable(null);
        this.fragment.pincodeLayout.setError(null);
        this.fragment.pincodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.fragment.pincodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (ViewUtils.isTextEmpty(this.fragment.pincodeInput)) {
            this.fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AmountInputWatcher.this.fragment.pincodePopup != null) {
                        AmountInputWatcher.this.fragment.pincodePopup.dismiss();
                    }
                }
            });
        } else if (ViewUtils.trimmedLength(this.fragment.pincodeInput) == 5) {
            if (ValidationUtils.isValidPincode(this.fragment.pincodeInput.getText().toString().trim())) {
                this.fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BusinessDetailsFragment.fetchPincode(AmountInputWatcher.this.fragment);
                    }
                });
            }
        } else if (!ViewUtils.isTextEmpty(this.fragment.pincodeInput) && this.fragment.pincodeList.size() > 0 && ValidationUtils.isValidPincode(this.fragment.pincodeInput.getText().toString().trim())) {
            this.fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BusinessDetailsFragment.setPincodePopupList(AmountInputWatcher.this.fragment);
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }
}
