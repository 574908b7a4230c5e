/*
 * Routes the top-up category reply to one of two virtual account screens through the fragment's
 * navigator. A successful reply that reports an existing account opens VirtualAccountFragment2. A
 * successful reply without one, or an empty reply, opens VirtualAccountFragment. A failure reply
 * or a network error with a message shows an error dialog instead.
 */
package app.ui;

import android.util.Log;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.fragment.TopUpCategoriesFragment;

public class TopUpCategoryCallback implements ResponseCallback {
    public final TopUpCategoriesFragment fragment;

    public TopUpCategoryCallback(TopUpCategoriesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        // A null reply is ignored entirely: no navigation and no dialog.
        if (response != null) {

            try {

                // An empty reply is treated the same as a success without an account and opens
                // VirtualAccountFragment.
                if (!response.isEmpty()) {
                    if (ResponseParser.isSuccess(response)) {
                        // The parsed flag alone decides which screen a successful reply opens.
                        boolean mIsVAExist = ResponseParser.hasVirtualAccount(response);
                        if (mIsVAExist) {
                            Log.e(TopUpCategoriesFragment.TAG, "VA Exist: ");
                            VirtualAccountFragment2 virtualAccountFragment = new VirtualAccountFragment2();
                            fragment.fragmentNavigator.navigateTo(virtualAccountFragment);
                        } else {
                            Log.e(TopUpCategoriesFragment.TAG, "VA Not Exist: ");
                            VirtualAccountFragment virtualAccountFragment = new VirtualAccountFragment();
                            fragment.fragmentNavigator.navigateTo(virtualAccountFragment);
                        }

                    } else {
                        // A failure reply with no message shows nothing, and the user stays on
                        // this screen.
                        String mErrorMsg = ResponseParser.getErrorMessage(response);
                        if (mErrorMsg != null) {
                            AppUtils.showStatusDialog(fragment.context, "Error", mErrorMsg, 0);
                        }
                    }
                } else {
                    VirtualAccountFragment virtualAccountFragment = new VirtualAccountFragment();
                    fragment.fragmentNavigator.navigateTo(virtualAccountFragment);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onError(String error) {
        // The error is logged even when null, but the dialog appears only for a non-null message.
        ViewUtils.logErrorConcat("onErrorResponse: ", error, TopUpCategoriesFragment.TAG);
        if (error != null) {
            AppUtils.showStatusDialog(fragment.context, "Error", error, 0);
        }
    }
}
