/*
 * Handles the sender-balance reply for SenderDashboardFragment. On success it stores the balance
 * and transfer flag on the fragment and shows the greeting and the balance. It then either opens
 * beneficiary registration for a new sender or requests the beneficiary list. A failed reply or a
 * network error shows a dialog when a message exists.
 */
package app.dmt.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class SenderLoadCallback implements StatusListener {
    public final SenderDashboardFragment fragment;

    public SenderLoadCallback(SenderDashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e(this.fragment.tag, "onSuccess: " + response);
            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    this.fragment.availBalance = ResponseParser.getBalance(response);
                    this.fragment.transferEnabled = ResponseParser.parseBoolean(response);
                    this.fragment.userNameText.setText("Hello, " + ResponseParser.getUserName(response));
                    // The balance is shown with Double.toString, so 2500 appears as "2500.0".
                    this.fragment.userLimitText.setText(Double.toString(this.fragment.availBalance));
                    // Registration receives the balance stored just above, which is why this step
                    // follows the assignment.
                    if (this.fragment.isNewSender) {
                        Fragment beneficiaryRegistrationFragment = new BeneficiaryRegistrationFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Channel", this.fragment.channel);
                        bundle.putString("MobileNo", this.fragment.mobileNo);
                        bundle.putDouble("AvailBalance", this.fragment.availBalance);
                        beneficiaryRegistrationFragment.setArguments(bundle);
                        this.fragment.listener.replaceFragment(beneficiaryRegistrationFragment);
                    } else {
                        SenderDashboardFragment.fetchBeneficiaries(this.fragment);
                    }
                } else {
                    // On failure the shimmer keeps running, because only BeneficiaryListCallback
                    // stops it.
                    String errorMessage = ResponseParser.getErrorMessage(response);
                    if (errorMessage != null) {
                        UiUtils.showStatusDialog(this.fragment.context, "Error", errorMessage, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message) {
        if (message != null) {
            UiUtils.showStatusDialog(this.fragment.context, "Error", message, 0);
        }
    }
}
