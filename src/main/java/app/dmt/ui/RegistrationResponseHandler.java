/*
 * Handles a sender status reply for TransferMoreFragment and moves the flow on: an unregistered
 * sender goes to TransferMoreFragment.registerSender, and a registered one goes to submitTransfer
 * with the beneficiary's transferData. Progress bar and text are hidden on arrival and shown
 * again, with a new message, only on those two paths. Failure replies or errors that carry a
 * message show an error dialog and finish the activity.
 */
package app.dmt.ui;

import android.view.View;

import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class RegistrationResponseHandler implements StatusListener {

	public final TransferMoreFragment screen;

	public RegistrationResponseHandler(TransferMoreFragment screen) {
		this.screen = screen;
	}

	@Override
	public void onSuccess(String response) {
		try {
			// Hidden first so that an unmatched status, a null status or an exception leaves no
			// spinner running.
			screen.progressBar.setVisibility(View.GONE);
			screen.progressText.setVisibility(View.GONE);

			if (response != null) {
				if (ResponseParser.isSuccess(response)) {
					String status = ResponseParser.getStatus(response);
					if (status != null) {
						if (status.compareToIgnoreCase("NOTREGISTERED") == 0) {
							screen.progressText.setText("Be patient, while we register you with us ...");
							screen.progressText.setVisibility(View.VISIBLE);
							screen.progressBar.setVisibility(View.VISIBLE);
							TransferMoreFragment.registerSender(screen);
						} else if (status.compareToIgnoreCase("REGISTERED") == 0) {
							screen.progressText.setText("We're almost there sit back & relax, let us do all the hard work ...");
							screen.progressText.setVisibility(View.VISIBLE);
							screen.progressBar.setVisibility(View.VISIBLE);
							TransferMoreFragment.submitTransfer(screen, screen.beneficiary.transferData);
						} else {
							status.compareToIgnoreCase("OTPPENDING");
						}
					}
				} else {
					// With a null error message nothing is shown and the activity stays open, with
					// progress already hidden.
					String message = ResponseParser.getErrorMessage(response);
					if (message != null) {
						UiUtils.showStatusDialog(screen.context, "Error", message, 0);
						screen.getActivity().finish();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String message) {
		screen.progressBar.setVisibility(View.GONE);
		screen.progressText.setVisibility(View.GONE);
		if (message != null) {
			UiUtils.showStatusDialog(screen.context, "Error", message, 0);
			screen.getActivity().finish();
		}
	}
}
