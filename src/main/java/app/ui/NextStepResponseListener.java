/*
 * Handles the reply to the business-details step of registration. Both paths first restore the
 * Next button and hide the spinner. On success it moves on to RegistrationFragment and passes
 * along the B2BUser held since construction. Otherwise it shows the error text, if there is any,
 * in a dialog.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.model.B2BUser;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.AppUtils;

import app.helpers.ViewUtils;

import in.evletix.R;

public class NextStepResponseListener implements ResponseCallback {
    public final BusinessDetailsFragment formFragment;
    /**
     * Passed on unchanged to the next screen as its "B2BUser" argument.
     */
    public final B2BUser b2bUser;

    public NextStepResponseListener(BusinessDetailsFragment fragment, B2BUser user){
        this.formFragment = fragment;
        this.b2bUser = user;
    }

    @Override
    public void onSuccess(String result) {
        try {
            Log.e("onSuccessResponse: ", result);

            formFragment.progressBar.setVisibility(View.GONE);
            formFragment.submitButton.setText("Next");
            formFragment.submitButton.setEnabled(true);

            if(ResponseParser.isSuccess(result)) {
                Fragment nextFragment = new RegistrationFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("B2BUser", b2bUser);
                nextFragment.setArguments(bundle);

                // getActivity() returns null once the fragment is detached; the exception that
                // follows is caught and printed.
                FragmentManager manager = formFragment.getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // The tag is the simple name "RegistrationFragment", so the new screen can be
                // found with findFragmentByTag.
                transaction.replace(R.id.container_body, nextFragment, nextFragment.getClass().getSimpleName());
                // Pressing back returns to the business-details form.
                transaction.addToBackStack(null);
                transaction.commit();
                // Runs the replace at once instead of leaving it for a later pass of the main
                // loop.
                manager.executePendingTransactions();
            }
            else {
                String errorMsg = ResponseParser.getErrorMessage(result);
                if(errorMsg != null){
                    AppUtils.showStatusDialog(formFragment.getActivity(), "Error", errorMsg, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String result) {
        ViewUtils.logErrorConcat("onErrorResponse: ", result, "REGISTRATION");

        formFragment.progressBar.setVisibility(View.GONE);
        formFragment.submitButton.setText("Next");
        formFragment.submitButton.setEnabled(true);

        if(result != null){
            AppUtils.showStatusDialog(formFragment.getActivity(), "Error", result, 0);
        }
    }
}
