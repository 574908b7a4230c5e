/*
 * Handles the reply to a sender registration request made by SenderNumberFragment. Both outcomes
 * first hide the progress bar and re-enable the Next button. On success, the remitter status in
 * the reply decides the next step. On error, a dialog is shown and the activity is finished.
 */
package app.dmt.ui;

import android.view.View;

import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

/**
 * Status Listener for Registration response
 */
public class RegistrationResponseCallback implements StatusListener {
    public final SenderNumberFragment fragment;

    public RegistrationResponseCallback(SenderNumberFragment senderNumberFragment) {
        fragment = senderNumberFragment;
    }

    @Override
    public void onSuccess(String response) {
      try {
          fragment.progressBar.setVisibility(View.GONE);
          fragment.registerButton.setText("Next");
          fragment.registerButton.setEnabled(true);
          // A null reply changes nothing beyond the button and progress bar that were restored
          // above.
          if (response != null) {
              if (ResponseParser.isSuccess(response)) {
                  String remitterStatus = ResponseParser.getRemitterStatus(response);
                  String messageText = ResponseParser.getMessage(response);
                  boolean otpSendAfterReg = ResponseParser.isOtpSentAfterRegistration(response);

                  // Statuses are matched ignoring case. A null status, or any status other than
                  // the three below, falls through with no action. OTPPENDING acts only when the
                  // reply also reports that an OTP was sent after registration.
                  if (remitterStatus == null) {
                  } else if (remitterStatus.compareToIgnoreCase("NOTREGISTERED") == 0) {
                      // For NOTREGISTERED, the activity is finished right after the dialog is
                      // requested.
                      UiUtils.showStatusDialog( fragment.mContext, remitterStatus, messageText, 0);
                      fragment.getActivity().finish();
                  } else if (remitterStatus.compareToIgnoreCase("REGISTERED") == 0) {
                      // REGISTERED moves straight on to loading the sender's details.
                      SenderNumberFragment.fetchSenderDetails(fragment);
                  } else if (remitterStatus.compareToIgnoreCase("OTPPENDING") == 0 && otpSendAfterReg) {
                      SenderNumberFragment.showSenderDialog(fragment);
                  }
              } else {
                  String messageText = ResponseParser.getErrorMessage(response);
                  if (messageText != null) {
                      UiUtils.showStatusDialog( fragment.mContext, "Error", messageText, 0);
                  }
              }
          }
      }catch (Exception e){
          // Any exception while parsing or updating views is only printed; the button was already
          // re-enabled before parsing began.
          e.printStackTrace();
      }
    }

    @Override
    public void onError(String error) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.registerButton.setText("Next");
        fragment.registerButton.setEnabled(true);
        if (error != null) {
            UiUtils.showStatusDialog( fragment.mContext, "Error", error, 0);
            // A transport error closes the activity, whereas an error reported inside a successful
            // reply leaves it open.
            fragment.getActivity().finish();
        }
    }
}
