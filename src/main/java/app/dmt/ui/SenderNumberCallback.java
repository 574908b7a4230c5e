/*
 * Handles the sender-lookup reply for SenderNumberFragment. After restoring the progress bar and
 * Next button, a successful reply is parsed into the fragment's senderRequest, which is then given
 * the typed mobile number. Next comes either a balance-exhausted path or a switch to
 * SenderDashboardFragment carrying the channel and mobile number. Error replies and transport
 * errors only show a dialog.
 */
package app.dmt.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.dmt.model.SenderChannel;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

/**
 * Status Listener for getting sender details
 */
public class SenderNumberCallback implements StatusListener {
    public final SenderNumberFragment fragment;

    public SenderNumberCallback(SenderNumberFragment senderNumberFragment) {
        fragment = senderNumberFragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("SenderNumberFragment", "onSuccess: " + response);
            fragment.progressBar.setVisibility(View.GONE);
            fragment.registerButton.setText("Next");
            fragment.registerButton.setEnabled(true);
            boolean balExhusted;
            String cName;
            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    balExhusted = ResponseParser.isBalanceExhausted(response);
                    cName = ResponseParser.getChannelName(response);
                    fragment.senderRequest = ResponseParser.parseSenderRequest(response);
                    // The mobile number comes from the input field, trimmed, rather than from the
                    // reply.
                    fragment.senderRequest.mobileNumber =  fragment.mobileInput.getText().toString().trim();

                    if (balExhusted) {
                        // With no channel name in the reply there is nothing to switch to, so only
                        // an error dialog is shown.
                        if (cName == null) {
                            UiUtils.showStatusDialog( fragment.mContext, "Error", "All available balance is exhausted", 0);
                        } else {
                            // The fragment's channel is replaced with one carrying only the
                            // returned name; its type and status stay 0.
                            fragment.channel = new SenderChannel();
                            fragment.channel.channelName = cName;
                            SenderNumberFragment.showStatusDialog(fragment, fragment.mContext, "Sender available balance exhausted, would you like to switch to new channel?", "");
                        }
                    } else {
                        Fragment nextFragment = new SenderDashboardFragment();
                        Bundle bundle = new Bundle();
                        // The channel passed is whatever the fragment holds at this point, which
                        // may be null; a Bundle accepts a null Parcelable.
                        bundle.putParcelable("Channel", fragment.channel);
                        bundle.putString("MobileNo", fragment.mobileInput.getText().toString().trim());
                        nextFragment.setArguments(bundle);
                        // listener comes from BaseFragment and is set only when the host activity
                        // implements Listener.
                        fragment.listener.replaceFragment(nextFragment);
                    }
                }else {
                    String messageText = ResponseParser.getErrorMessage(response);
                    if (messageText != null) {
                        UiUtils.showStatusDialog( fragment.mContext, "Error", messageText, 0);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, leaving the screen as it was after the button
            // was restored.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.registerButton.setText("Next");
        fragment.registerButton.setEnabled(true);
        // Unlike the registration callback, a transport error here keeps the activity open.
        if (error != null) {
            UiUtils.showStatusDialog( fragment.mContext, "Error", error, 0);
        }
    }
}
