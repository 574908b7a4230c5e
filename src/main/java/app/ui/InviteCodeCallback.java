package app.ui;

import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

import app.helpers.ViewUtils;

/**
 * This class acts as a callback for the API request made during the invite code
 * validation process in the PincodeFormFragment.
 *
 * The onSuccess method parses the received response and determines whether the
 * invitation code is valid or not. If it is valid, it updates the UI to indicate
 * a successful validation, otherwise it shows an error on the invite code field.
 * Exceptions during the process are printed.
 *
 * The onError method is called when an error occurs during the API request.
 * It logs the error and shows it on the invite code field.
 */
public class InviteCodeCallback implements ResponseCallback {
    public final PincodeFormFragment fragment;

    public InviteCodeCallback(PincodeFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            // The spinner is hidden and the button label restored first, so the UI leaves its
            // loading state even if parsing later throws.
            fragment.inviteProgressBar.setVisibility(View.GONE);
            fragment.applyInviteButton.setText("Apply");
            if (ResponseParser.isSuccess(response)) {
                // The invite code is a company code: one that is already registered is valid.
                boolean isValid = ResponseParser.isRegistered(response);
                if (isValid) {
                    // inviteCodeValid is only ever set on a successful reply, so an error reply
                    // leaves the earlier result in place.
                    fragment.inviteCodeValid = true;
                    fragment.inviteCodeLayout.setEndIconDrawable(ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_done));
                } else {
                    fragment.inviteCodeValid = false;
                    fragment.inviteCodeLayout.setError("This invite code is invalid");
                }
            } else {
                String message = ResponseParser.getErrorMessage(response);
                // Without an error message the field shows nothing, and the user gets no feedback
                // for that failed reply.
                if (message != null)
                    fragment.inviteCodeLayout.setError(message);
            }
        } catch (Exception e) {
            // Exceptions are swallowed, so a malformed reply after the spinner is hidden leaves
            // the field with no error shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String response) {
        ViewUtils.logErrorConcat("onErrorResponse: ", response, "REGISTRATION");
        fragment.inviteProgressBar.setVisibility(View.GONE);
        // The error path makes the button visible, while the success path only resets its text.
        fragment.applyInviteButton.setVisibility(View.VISIBLE);
        // Null error text is skipped, so the layout keeps whatever error it already showed.
        if (response != null) {
            fragment.inviteCodeLayout.setError(response);
        }
    }
}
