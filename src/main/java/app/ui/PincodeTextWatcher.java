/*
 * Keeps the form's pincode field numeric and reacts to its length. Each edit first clears the
 * selection, the serviceable flag, the end icon and the error, and restores numeric input limited
 * to 6 characters. After the edit, an empty field closes the popup. Exactly 5 trimmed characters
 * that pass isValidPincode trigger the business pincode check. Any other non-empty valid text
 * refreshes the popup list when the owner's list has entries.
 */
package app.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;

import app.helpers.ViewUtils;

import app.common2.ValidationUtils;

public class PincodeTextWatcher implements TextWatcher {
    public final PincodeFormFragment owner;

    public PincodeTextWatcher(PincodeFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit invalidates an earlier pick, so the selection and serviceable flag are reset
        // before the new text is judged.
        owner.selectedPincode = null;
        owner.pincodeServiceable = false;
        owner.pincodeLayout.setEndIconDrawable(null);
        owner.pincodeLayout.setError(null);
        owner.pincodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces the whole filter array, so only the 6-character limit remains after
        // each change.
        owner.pincodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (ViewUtils.isTextEmpty(owner.pincodeEdit)) {
            // getActivity() must be non-null here. The popup may not have been created yet, hence
            // the null check inside the task.
            owner.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (owner.pincodePopup != null) {
                        owner.pincodePopup.dismiss();
                    }
                }
            });
        } else {
            // Exactly 5 trimmed characters, such as "40001", trigger the check. Six characters go
            // to the popup branch below.
            if (ViewUtils.trimmedLength(owner.pincodeEdit) == 5) {
                String pincode = owner.pincodeEdit.getText().toString().trim();
                if (ValidationUtils.isValidPincode(pincode)) {
                    owner.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PincodeFormFragment.checkBusinessPincodeData(owner);
                        }
                    });
                }
            } else {
                // pincodeList must be non-null here because size() is called on it.
                if (!ViewUtils.isTextEmpty(owner.pincodeEdit) &&
                        owner.pincodeList.size() > 0) {
                    String code = owner.pincodeEdit.getText().toString().trim();
                    if (ValidationUtils.isValidPincode(code)) {
                        owner.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PincodeFormFragment.setPincodePopupList(owner);
                            }
                        });
                    }
                }
            }
        }
    }
}
