/*
 * Loads parent bank details for WalletBankAccountSheet when run. With a network connection, it
 * sends the request and the reply goes to ItemListResponseHandler. If there is no network, or
 * building the request throws, it stops the shimmer and swaps the list for the error layout with a
 * no-internet or generic message. These error changes happen only while the shimmer is still
 * running.
 */
package app.ui;

import app.connectivity.NetworkUtils;
import android.util.Log;
import android.view.View;


import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;

import in.evletix.R;

import java.util.HashMap;

public class ReloadRunnable implements Runnable {
    public final WalletBankAccountSheet screen;
    public ReloadRunnable(WalletBankAccountSheet screen) {
        this.screen = screen;
    }

    @Override
    public void run() {

        try {
            SessionPreferences sessionManager = new SessionPreferences(screen.context);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<String, String>();
            String mURL = ApiUrls.parentBankDetailsUrl;
            Log.e(WalletBankAccountSheet.TAG, "mURL: " + mURL);
            // The network is checked first, so when offline no request is sent and the screen goes
            // straight to the error state.
            if (NetworkUtils.isNetworkAvailable(screen.context)) {
                ApiClient.request(screen.context, mURL, 0, "", params, headers,
                        new ItemListResponseHandler(screen));
            } else {
                // If the shimmer has already stopped, the screen is left as it is.
                if (screen.shimmer.isShimmerStarted()) {
                    screen.shimmer.stopShimmer();
                    screen.shimmer.setVisibility(View.GONE);
                    screen.recyclerView.setVisibility(View.GONE);
                    screen.errorLayout.setVisibility(View.VISIBLE);
                    // showError fills the error layout with an icon, a title and a message, after
                    // the shimmer and list are hidden.
                    screen.showError(screen.context.getResources().getDrawable(R.drawable.ic_no_internet),
                            screen.context.getResources().getString(R.string.no_internet),
                            "Please check your internet settings.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The same shimmer check applies after an exception, here with the warning icon and
            // the title "Error Occurred".
            if (screen.shimmer.isShimmerStarted()) {
                screen.shimmer.stopShimmer();
                screen.shimmer.setVisibility(View.GONE);
                screen.recyclerView.setVisibility(View.GONE);
                screen.errorLayout.setVisibility(View.VISIBLE);
                screen.showError(screen.context.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred", screen.getResources().getString(R.string.something_wrong));
            }
        }
    }
}
