/*
 * Opens the beneficiary registration screen when the dashboard's add-new button is clicked. It
 * passes the channel, the sender's mobile number and the available balance as fragment arguments.
 */
package app.dmt.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class OpenChannelClickListener implements View.OnClickListener {
    public final SenderDashboardFragment fragment;

    public OpenChannelClickListener(SenderDashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Fragment beneficiaryRegistrationFragment = new BeneficiaryRegistrationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Channel", fragment.channel);
        bundle.putString("MobileNo", fragment.mobileNo);
        bundle.putDouble("AvailBalance", fragment.availBalance);
        beneficiaryRegistrationFragment.setArguments(bundle);
        // The swap goes through the dashboard's listener, so that listener must be set before the
        // click happens.
        fragment.listener.replaceFragment(beneficiaryRegistrationFragment);
    }
}
