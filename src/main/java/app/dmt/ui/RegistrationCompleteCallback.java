/*
 * Callback that resumes a transfer after registration completes: it shows the progress text and
 * bar, then submits the fragment's pending transfer with the beneficiary's transfer data, the same
 * steps the REGISTERED reply takes in RegisterResponseListener.
 */
package app.dmt.ui;

import android.view.View;

import app.dmt.callback.Callback;

public class RegistrationCompleteCallback implements Callback {
    public final TransferMoreFragment fragment;

    public RegistrationCompleteCallback(TransferMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void execute() {
        this.fragment.progressText.setText("We're almost there sit back & relax, let us do all the hard work ...");
        this.fragment.progressText.setVisibility(View.VISIBLE);
        this.fragment.progressBar.setVisibility(View.VISIBLE);
        TransferMoreFragment fragment = this.fragment;
        TransferMoreFragment.submitTransfer(fragment, fragment.beneficiary.transferData);
    }
}
