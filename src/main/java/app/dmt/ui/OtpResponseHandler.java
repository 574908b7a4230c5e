/*
 * Reacts to the registration-status reply on TransferMoreFragment by branching on the status text
 * the parser returns. NOTREGISTERED shows a dialog and finishes the host activity. REGISTERED
 * opens the sender dashboard for the same channel and mobile number. OTPPENDING asks for
 * beneficiary details when onboarding is required. Transport errors also show a dialog and finish
 * the activity.
 */
package app.dmt.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dmt.network.StatusListener;
import app.dmt.network.ResponseParser;
import app.dmt.network.UiUtils;

public class OtpResponseHandler implements StatusListener {
    public final TransferMoreFragment fragment;

    public OtpResponseHandler(TransferMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        TransferMoreFragment fragment = this.fragment;
        try {
            Log.e(fragment.tag, "onSuccess: " + response);
            // The progress indicators are hidden first, before the null check, so they go away for
            // every reply, including ones that end in the catch block.
            fragment.progressBar.setVisibility(View.GONE);
            fragment.progressText.setVisibility(View.GONE);
            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    // Despite its name, this holds the status value that picks the branch; a null
                    // status does nothing further.
                    String error = ResponseParser.getStatus(response);
                    String successMessage = ResponseParser.getMessage(response);
                    boolean OnboardReqd = ResponseParser.isOnboardRequired(response);
                    if (error != null) {
                        if (error.compareToIgnoreCase("NOTREGISTERED") == 0) {
                            UiUtils.showStatusDialog(fragment.context, error, successMessage, 0);
                            fragment.getActivity().finish();
                        } else if (error.compareToIgnoreCase("REGISTERED") == 0) {
                            Toast.makeText(fragment.context, successMessage, Toast.LENGTH_LONG).show();
                            fragment.recipientName = ResponseParser.getRecipientName(response);
                            // The dashboard receives the next channel and the sender's mobile
                            // number as arguments, and the listener is closed before the fragment
                            // replacement is requested.
                            Fragment fragment2 = new SenderDashboardFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("Channel", fragment.nextChannel);
                            bundle.putString("MobileNo", fragment.sender.mobileNumber);
                            fragment2.setArguments(bundle);
                            fragment.listener.close();
                            fragment.listener.replaceFragment(fragment2);
                        } else if (error.compareToIgnoreCase("OTPPENDING") == 0) {
                            fragment.recipientName = ResponseParser.getRecipientName(response);
                            // The beneficiary dialog needs both a recipient name and the
                            // onboarding flag; otherwise the pending state shows nothing.
                            if (fragment.recipientName != null && OnboardReqd) {
                                TransferMoreFragment.showBeneficiaryDialog(fragment, fragment.recipientName);
                            }
                        }
                    }
                } else {
                    // A reply not marked as success shows the server message in an error dialog
                    // but leaves the activity open, unlike onError.
                    String failureMessage = ResponseParser.getErrorMessage(response);
                    if (failureMessage != null) {
                        UiUtils.showStatusDialog(fragment.context, "Error", failureMessage, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        TransferMoreFragment fragment = this.fragment;
        fragment.progressBar.setVisibility(View.GONE);
        fragment.progressText.setVisibility(View.GONE);
        if (error != null) {
            UiUtils.showStatusDialog(fragment.context, "Error", error, 0);
            fragment.getActivity().finish();
        }
    }
}
