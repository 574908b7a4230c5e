/*
 * Runs after a sender registers. It shows a success toast, then builds a SenderDashboardFragment
 * with the channel, the trimmed mobile number and IsNewSender set to true, and asks the fragment's
 * listener to replace the current screen with it.
 */
package app.dmt.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dmt.callback.Callback;

public class SenderRegisteredCallback2 implements Callback {

    public final SenderNumberFragment fragment;

    public SenderRegisteredCallback2(SenderNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void execute() {
        Toast.makeText(fragment.mContext, "Sender registered successfully", Toast.LENGTH_LONG).show();
        Fragment sendDashboardFragment = new SenderDashboardFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Channel", fragment.channel);
        // The number is read from the input at this moment, so an edit made since registration
        // would be passed on.
        bundle.putString("MobileNo", fragment.mobileInput.getText().toString().trim());
        bundle.putBoolean("IsNewSender", true);
        sendDashboardFragment.setArguments(bundle);
        fragment.listener.replaceFragment(sendDashboardFragment);
    }
}
