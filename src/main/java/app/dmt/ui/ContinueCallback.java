/*
 * Adapts a BeneficiaryRegistrationFragment to Callback: execute runs
 * BeneficiaryRegistrationFragment.proceed on the stored fragment.
 */
package app.dmt.ui;

import app.dmt.callback.Callback;

public class ContinueCallback implements Callback {
	
	public final BeneficiaryRegistrationFragment fragment;
	
	public ContinueCallback(BeneficiaryRegistrationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void execute() {
		BeneficiaryRegistrationFragment.proceed(fragment);
	}
}
