package app.ui;

import android.view.View;

import text.ViewUtils;

public class AddressFocusListener2 implements View.OnFocusChangeListener {

    public final PersonalDetailsFragment fragment;

    public AddressFocusListener2(PersonalDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (ViewUtils.getTextLength(fragment.addressEdit) > 10) {
                fragment.addressLayout.setError(null);
            } else {
                fragment.addressLayout.setError("Please enter valid address");
            }
        }
    }
}
