/*
 * Handles the server's reply to the personal-details Next request. Both outcomes first hide the
 * progress bar and re-enable the Next button. A success reply then replaces the screen with
 * BusinessDetailsFragment carrying the user. A failure reply or a transport error shows the
 * server's message in an error dialog when there is one.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.data.model.B2BUser;

import in.evletix.R;

public class BusinessNavCallback implements ResponseCallback {
    public final PersonalDetailsFragment fragment;
    /**
     * Passed on as the B2BUser argument that BusinessDetailsFragment reads in onCreateView.
     */
    public final B2BUser user;

    public BusinessNavCallback(PersonalDetailsFragment fragment,
                               B2BUser user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);

            fragment.progressBar.setVisibility(View.GONE);
            fragment.nextButton.setText("Next");
            fragment.nextButton.setEnabled(true);

            if (ResponseParser.isSuccess(response)) {
                Fragment businessFragment = new BusinessDetailsFragment();

                Bundle bundle = new Bundle();
                bundle.putParcelable("B2BUser", user);
                businessFragment.setArguments(bundle);

                FragmentManager fragmentManager =
                        fragment.getActivity()
                                .getSupportFragmentManager();

                FragmentTransaction transaction =
                        fragmentManager.beginTransaction();
                transaction.replace(R.id.container_body,
                        businessFragment,
                        businessFragment.getClass().getSimpleName());
                // Adding the replace to the back stack lets Back, or the business screen's back
                // button, return to the personal details form.
                transaction.addToBackStack(null);
                transaction.commit();

                // Runs the committed transaction now instead of on a later main-thread pass.
                fragmentManager.executePendingTransactions();
            } else {
                String error = ResponseParser.getErrorMessage(response);
                if (error != null) {
                    AppUtils.showStatusDialog(
                            fragment.getActivity(),
                            "Error",
                            error,
                            0
                    );
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or switching screens is only printed; the button was
            // already reset above.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        Log.e(fragment.logTag, "onErrorResponse: " + error);

        fragment.progressBar.setVisibility(View.GONE);
        fragment.nextButton.setText("Next");
        fragment.nextButton.setEnabled(true);

        if (error != null) {
            AppUtils.showStatusDialog(
                    fragment.getActivity(),
                    "Error",
                    error,
                    0
            );
        }
    }
}
