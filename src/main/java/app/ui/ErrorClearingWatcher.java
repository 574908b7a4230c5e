/*
 * Clears the error on the form's last-name layout on every text change; the before and after
 * callbacks do nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ErrorClearingWatcher implements TextWatcher {

	public final PersonalDetailsFragment form;

	public ErrorClearingWatcher(PersonalDetailsFragment form) {
		this.form = form;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		form.lastNameLayout.setError(null);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
