/*
 * Handles the server reply to a KYC submission made from RegistrationFragment, and hides the
 * progress bar first. A successful non-empty reply whose process id parses to 7 opens
 * KycDocumentFragment 100 ms later, passing the fragment's b2bUser and kycRejected flag. An empty
 * reply shows the completion dialog. A null reply, an unsuccessful reply or any other process id
 * changes nothing else on screen.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

/**
 * Handles the response of the KYC submission.
 */
public class KycSubmitCallback implements ResponseCallback {

    public final RegistrationFragment fragment;

    public KycSubmitCallback(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String mResponse) {
        try {
            fragment.progressBar.setVisibility(View.GONE);
            Log.e("onSuccessResponse: ", mResponse);
            if (mResponse != null) {
                if (!mResponse.isEmpty()) {
                    if (ResponseParser.isSuccess(mResponse)) {
                        String mStatusCode = ResponseParser.parseProcessId(mResponse);
                        ResponseParser.parseResponse(mResponse);

                        // Integer.parseInt throws for a non-numeric process id. The outer catch
                        // then only prints the trace, so the screen stays as it is with the
                        // progress bar hidden.
                        if (Integer.parseInt(mStatusCode) == 7) {
                            // new Handler() binds to the looper of the thread running onSuccess,
                            // so the fragment switch runs on that thread after 100 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    KycDocumentFragment mNextFragment = new KycDocumentFragment();
                                    Bundle kycBundle = new Bundle();
                                    kycBundle.putParcelable("B2BUser", fragment.b2bUser);
                                    kycBundle.putBoolean("isKycRejected", fragment.kycRejected);
                                    mNextFragment.setArguments(kycBundle);

                                    // getActivity() returns null if the fragment has been detached
                                    // by the time this runs, and the switch is then skipped.
                                    if (fragment.getActivity() == null) {
                                        return;
                                    }
                                    FragmentManager mFragmentManager = fragment.getActivity().getSupportFragmentManager();
                                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                                    // Replaces whatever is in container_body and records the step
                                    // on the back stack, so Back returns to the previous screen;
                                    // executePendingTransactions applies the commit immediately.
                                    mFragmentTransaction.replace(R.id.container_body, mNextFragment, mNextFragment.getClass().getSimpleName());
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commit();
                                    mFragmentManager.executePendingTransactions();
                                }
                            }, 100);
                        }
                    }
                } else {
                    // Reached only for a non-null empty string, not for a failed reply or a
                    // process id other than 7.
                    RegistrationFragment.showStatusDialog(fragment, "Congratulations!", "You have successfully completed the KYC process from your end.\nWe will verify the details submitted and activate your account in 2-3 working days.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String mError) {
        // Errors are only logged, and no message is shown to the user.
        fragment.progressBar.setVisibility(View.GONE);
        Log.e("REGISTRATION", "onErrorResponse: " + mError);
    }
}
