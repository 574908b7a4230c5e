/*
 * Runs when the beneficiary verification dialog completes: it opens SenderDashboardFragment for
 * the next channel and the sender's mobile number, and hands it to the host's listener to replace
 * the current fragment.
 */
package app.dmt.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.dmt.callback.Callback;

public class TransferMoreCallback
        implements Callback {
    public final TransferMoreFragment host;

    public TransferMoreCallback(TransferMoreFragment fragment) {
        host = fragment;
    }

    @Override
    public void execute() {
        Bundle args = new Bundle();

        args.putParcelable("Channel", host.nextChannel);
        args.putString("MobileNo", host.sender.mobileNumber);

        Fragment fragment = new SenderDashboardFragment();
        fragment.setArguments(args);

        host.listener.replaceFragment(fragment);
    }
}
