/*
 * A posted task that searches mobile recharge transactions using the search text of
 * TransactionHistoryFragment3. It reads that class's static context for the token and the network
 * check. When online it sends the request with SearchResultCallback; otherwise it shows the
 * no-internet panel. Any exception shows the generic warning instead.
 */
package app.ui;

import android.util.Log;
import android.view.View;


import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.ResponseCallback;
import app.common2.SessionPreferences;

import in.evletix.R;

import java.util.HashMap;

public class RechargeFetchTask implements Runnable {

	public final TransactionHistoryFragment3 fragment;

	public RechargeFetchTask(TransactionHistoryFragment3 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			SessionPreferences sessionPrefs = new SessionPreferences(TransactionHistoryFragment3.context);

			HashMap<String, String> mHeaderPart = new HashMap<>();
			mHeaderPart.put("Authorization", "Bearer " + sessionPrefs.getUserToken());

			HashMap<String, String> mBodyPart = new HashMap<>();

			// The trimmed query becomes a path segment before the recharge type: a query of " 42 "
			// gives transactionSearchUrl followed by "42/Mobile%20Recharge".
			String mURL = ApiUrls.transactionSearchUrl + fragment.searchView
					.getText()
					.toString()
					.trim() + "/Mobile%20Recharge";
			Log.e(TransactionHistoryFragment3.TAG, "mURL: " + mURL);

			// proceed only when a network connection is available
			if (app.connectivity.NetworkUtils.isNetworkAvailable(TransactionHistoryFragment3.context)) {
				ResponseCallback mCallback = new SearchResultCallback(fragment);
				ApiClient.request(TransactionHistoryFragment3.context,
						mURL,
						0,
						null,
						mBodyPart,
						mHeaderPart,
						mCallback);
			} else {
				// The panel replaces the shimmer only while it is still running; the swipe
				// indicator is stopped either way.
				if (fragment.shimmerLayout.isShimmerStarted()) {
					fragment.shimmerLayout.stopShimmer();
					fragment.shimmerLayout.setVisibility(View.GONE);
					fragment.recyclerView.setVisibility(View.GONE);
					fragment.errorLayout.setVisibility(View.VISIBLE);
					fragment.showError(TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_no_internet),
							TransactionHistoryFragment3.context.getResources().getString(R.string.no_internet),
							"Please check your internet settings.");
				}

				if (fragment.swipeRefresh.isRefreshing())
					fragment.swipeRefresh.setRefreshing(false);
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Failures anywhere above lead to the same shimmer rule, with the warning icon and the
			// generic message.
			if (fragment.shimmerLayout.isShimmerStarted()) {
				fragment.shimmerLayout.stopShimmer();
				fragment.shimmerLayout.setVisibility(View.GONE);
				fragment.recyclerView.setVisibility(View.GONE);
				fragment.errorLayout.setVisibility(View.VISIBLE);
				fragment.showError(TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_warning),
						"Error Occurred",
						TransactionHistoryFragment3.context.getResources().getString(R.string.something_wrong));
			}

			if (fragment.swipeRefresh.isRefreshing())
				fragment.swipeRefresh.setRefreshing(false);
		}
	}
}
