/*
 * Callback run once a sender is registered. It shows a confirmation toast, then replaces the
 * current screen with a SenderDashboardFragment whose arguments carry the channel, the trimmed
 * mobile number and a flag marking the sender as new.
 */
package app.dmt.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dmt.callback.Callback;

public class SenderRegisteredCallback implements Callback {
    public final SenderRegistrationFragment fragment;

    public SenderRegisteredCallback(SenderRegistrationFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void execute() {
        // Show success toast
        Toast.makeText(fragment.context, "Sender registered successfully", Toast.LENGTH_LONG)
                .show();

        // Navigate to dashboard
        Fragment senderDashboardFragment = new SenderDashboardFragment();
        // Same keys and values as the REGISTERED branch in SenderStatusCallback, so both paths
        // open the dashboard the same way.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Channel", fragment.channel);
        bundle.putString("MobileNo", fragment.mobileEdit.getText().toString().trim());
        bundle.putBoolean("IsNewSender", true);
        senderDashboardFragment.setArguments(bundle);
        fragment.listener.replaceFragment(senderDashboardFragment);
    }
}
