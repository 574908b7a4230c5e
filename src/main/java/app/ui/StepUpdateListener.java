/*
 * Handles the reply to a registration step update sent from RegistrationFragment. The step number
 * given at construction decides what happens after a success: step 9 opens the KYC document
 * screen, and any other step reloads the fragment's document list. A failed update or a network
 * error hides the spinner again.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class StepUpdateListener implements ResponseCallback {
    public final RegistrationFragment registrationFragment;
    /**
     * Only written to the log; it does not change the flow.
     */
    public final int processId;
    public final int stepId;

    public StepUpdateListener(RegistrationFragment fragment, int id, int step){
        this.registrationFragment = fragment;
        this.processId = id;
        this.stepId = step;
    }

    @Override
    public void onSuccess(String result) {
        try {

            Log.e("UpdateSteps Suces: ", result);
            boolean isSuccess = ResponseParser.isSuccess(result);
            // The spinner is turned visible here; on success the next screen or the document
            // reload takes over from it, and a failed update hides it again.
            registrationFragment.progressBar.setVisibility(View.VISIBLE);
            if(isSuccess){
                Log.e("REGISTRATION", "onSuccess ProcessID/StepID: " + this.processId +"/"+ stepId);
                // For example, stepId 9 replaces the screen with KycDocumentFragment, while stepId
                // 4 calls fetchDocumentList on the same fragment.
                if(stepId==9) {
                    Fragment nextFragment = new KycDocumentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("B2BUser", registrationFragment.b2bUser);
                    // Both arguments are read from the registration fragment when the reply
                    // arrives, not when this listener is built.
                    bundle.putBoolean("isKycRejected", registrationFragment.kycRejected);
                    nextFragment.setArguments(bundle);

                    FragmentManager manager = registrationFragment.getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.container_body, nextFragment, nextFragment.getClass().getSimpleName());
                    transaction.addToBackStack(null);
                    transaction.commit();
                    // Runs the replace at once, as KycSubmitCallback does.
                    manager.executePendingTransactions();
                }
                else {
                    RegistrationFragment.fetchDocumentList(registrationFragment);
                }
            }
            else {
                registrationFragment.progressBar.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String result) {

        // A network error only hides the spinner and logs the text; the user is shown nothing.
        registrationFragment.progressBar.setVisibility(View.GONE);

        Log.e("REGISTRATION", "onErrorResponse: "+ result);
    }
}
