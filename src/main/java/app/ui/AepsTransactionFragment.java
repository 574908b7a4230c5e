/*
 * Shows a week of transaction records in a list that starts behind a shimmer placeholder, with
 * pull-to-refresh, a clear icon and a search action. onViewCreated wires the views, builds the
 * adapter over filteredTransactions and posts the first load 400 ms later. onRefresh posts
 * fetchTransactions the same way. fetchTransactions sends the report request and hands the reply
 * to ListResultCallback; when offline or on an exception it swaps the shimmer for the error panel
 * through showError. Because appContext and hostActivity are static, fetchTransactions, showError
 * and openRaiseComplaint all depend on onAttach having run for a live instance.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.helpers.ViewUtils;
import com.bumptech.glide.Glide;
import app.connectivity.NetworkUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.TransactionAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.SessionPreferences;
import app.data.model.Review;

import in.evletix.R;
import in.evletix.activity.RaiseComplaintScreen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment that lists transactions, filters them from a search box and shows a shimmer placeholder
 * while loading. The context and activity are held in static fields, so they point at whichever
 * instance attached last; that instance clears them on detach, and a load that fires after detach
 * does nothing.
 */
public class AepsTransactionFragment extends CallbackFragment implements SwipeRefreshLayout.OnRefreshListener {

	public static final String TAG = AepsTransactionFragment.class.getSimpleName();

	/**
	 * Set in onAttach and cleared in onDetach only by the instance that set it; fetchTransactions,
	 * showError, openRaiseComplaint and the adapter all read it.
	 */
	public static Context appContext;
	/**
	 * The complaint screen is started on this activity with startActivityForResult, so its result
	 * is delivered to the activity rather than to the fragment.
	 */
	public static Activity hostActivity;

	public ShimmerFrameLayout shimmerLayout;
	public SwipeRefreshLayout swipeRefresh;
	public RecyclerView recyclerView;
	public LinearLayoutManager layoutManager;
	public TransactionAdapter adapter;
	public EditText searchView;

	public LinearLayout errorLayout;
	public ImageView errorImage;
	public MaterialTextView errorTitle;
	public MaterialTextView errorSubTitle;

	/**
	 * Unfiltered source: tapping the clear icon copies it back into filteredTransactions.
	 */
	public ArrayList<Review> allTransactions = new ArrayList<>();
	/**
	 * The adapter reads this list, so the visible rows change only when this list is edited and
	 * the adapter is notified.
	 */
	public ArrayList<Review> filteredTransactions = new ArrayList<>();

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_m_pos_withdraw_transaction, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		errorLayout = view.findViewById(R.id.ll_error);
		errorImage = errorLayout.findViewById(R.id.imgError);
		errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
		errorSubTitle = errorLayout.findViewById(R.id.labelErrorSubTitle);

		shimmerLayout = view.findViewById(R.id.aeps_shimmer_transactions);
		// The shimmer is started here; the fetch paths below check shimmerLayout.isShimmerStarted() before
		// swapping in the error view, so the error view is only shown while it is still running.
		shimmerLayout.startShimmer();

		swipeRefresh = view.findViewById(R.id.swipe_refresh_transaction);
		swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorPrimary),
				getResources().getColor(R.color.colorPrimaryDark));
		swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.colorCardBackground);
		swipeRefresh.setOnRefreshListener(this);

		searchView = view.findViewById(R.id.aeps_transaction_search_view);
		searchView.setTextIsSelectable(false);
		searchView.addTextChangedListener(new DrawableClearWatcher(this));
		searchView.setOnTouchListener((v, event) -> {
			try {
				// Index 2 of getCompoundDrawables is the right-hand drawable; with no clear icon
				// set the touch falls through and returns false.
				if (event.getAction() == MotionEvent.ACTION_UP && searchView.getCompoundDrawables()[2] != null) {
					// A tap counts as hitting the icon when its raw X lies within the icon's width
					// of the view's right edge: a right edge of 1000 and an icon width of 48
					// accept raw X from 952 upward.
					if (event.getRawX() >= (searchView.getRight() - searchView.getCompoundDrawables()[2].getBounds().width())) {
						searchView.setText("");

						// Restores the full list without sending a request, then hides any error
						// panel so the list shows again.
						filteredTransactions.clear();
						filteredTransactions.addAll(allTransactions);

						adapter.notifyDataSetChanged();

						if (errorLayout.getVisibility() == View.VISIBLE) {
							errorLayout.setVisibility(View.GONE);
							shimmerLayout.setVisibility(View.GONE);
							recyclerView.setVisibility(View.VISIBLE);
						}

						// Consuming the event keeps the EditText from also handling this tap.
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		});
		searchView.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// A search is ignored while the shimmer is running, so repeated presses during a
				// load queue no extra tasks; the action is consumed either way.
				if (!shimmerLayout.isShimmerStarted()) {
					shimmerLayout.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
					// MobileRechargeFetchTask runs 400 ms later with this fragment, and the
					// keyboard is hidden through the static host activity.
					ViewUtils.startShimmer(shimmerLayout).postDelayed(new MobileRechargeFetchTask(this), 400L);
					AppUtils.hideKeyboard(hostActivity, view);
				}
				return true;
			}
			return false;
		});

		recyclerView = view.findViewById(R.id.rvHistory);
		recyclerView.setHasFixedSize(true);
		layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, 1, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

		// The adapter is built over filteredTransactions, so every later change to the display has
		// to edit that list.
		// A withdrawal row's complaint is a card-reader complaint (19), the type the support tab raises.
		adapter = new TransactionAdapter(appContext, filteredTransactions) {
			@Override
			public void openComplaint(String transactionId) {
				openRaiseComplaint("19", true, transactionId);
			}
		};
		recyclerView.setAdapter(adapter);

		// The list stays hidden behind the shimmer until a callback or an error path changes
		// visibility.
		errorLayout.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		shimmerLayout.setVisibility(View.VISIBLE);

		errorLayout.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		shimmerLayout.setVisibility(View.VISIBLE);

		// ShowTaskRunnable performs the first load after a 400 ms delay.
		ViewUtils.startShimmer(shimmerLayout).postDelayed(new ShowTaskRunnable(this), 400L);

		recyclerView.addOnScrollListener(new ListScrollRefreshListener(this));
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		// Overwrites the static fields even if another instance set them, so the most recently
		// attached fragment owns them.
		appContext = context;
		hostActivity = getActivity();
	}

	@Override
	public void onDetach() {
		// Compares against this fragment's own context, so detaching an older instance does not
		// wipe values a newer one set.
		if (appContext == getContext()) {
			appContext = null;
			hostActivity = null;
		}
		super.onDetach();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		// Resets to the loading state before the delayed fetch. fetchTransactions itself stops the
		// swipe indicator only on its offline and exception paths.
		errorLayout.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		shimmerLayout.setVisibility(View.VISIBLE);

		ViewUtils.startShimmer(shimmerLayout).postDelayed(new Runnable() {
			@Override
			public void run() {
				fetchTransactions(AepsTransactionFragment.this);
			}
		}, 400);
	}

	/**
	 * Static so posted runnables can call it with the fragment. It returns at once when appContext
	 * is null, which is the case after the owning instance detaches.
	 */
	public static void fetchTransactions(AepsTransactionFragment fragment) {
		if (appContext == null) return;
		try {
			SessionPreferences sessionPrefs = new SessionPreferences(appContext);

			HashMap<String, String> mHeaderPart = new HashMap<>();
			mHeaderPart.put("Authorization", "Bearer " + sessionPrefs.getUserToken());

			HashMap<String, String> mBodyPart = new HashMap<>();

			// request body built from the two formatted dates
			String mRequestBody = NetworkUtils.buildReportBody(0,
					AppUtils.toYearMonthDaySlashFromSlash(AppUtils.getDateOneWeekBefore(AppUtils.getCurrentDate())),
					AppUtils.toYearMonthDaySlashFromSlash(AppUtils.getCurrentDate()));
			// The body covers the week ending today: the start date is getDateOneWeekBefore of the
			// current date, and both ends pass through toYearMonthDaySlashFromSlash.
			Log.e(TAG, "mRequestBody: " + mRequestBody);

			String mURL = ApiUrls.b2bReportsUrl;
			Log.e(TAG, "mURL: " + mURL);

			// proceed only when a network connection is available
			if (NetworkUtils.isNetworkAvailable(appContext)) {
				// ListResultCallback keeps the fragment reference so the reply can be handled
				// against its views.
				ResponseCallback mCallback = new ListResultCallback(fragment);
				ApiClient.request(appContext,
						mURL,
						1,
						mRequestBody,
						mBodyPart,
						mHeaderPart,
						mCallback);
			} else {
				// The error panel replaces the shimmer only while it is still running; if it has
				// already stopped, the screen is left as it is and only the swipe indicator is
				// reset.
				if (fragment.shimmerLayout.isShimmerStarted()) {
					fragment.shimmerLayout.stopShimmer();
					fragment.shimmerLayout.setVisibility(View.GONE);
					fragment.recyclerView.setVisibility(View.GONE);
					fragment.errorLayout.setVisibility(View.VISIBLE);
					fragment.showError(appContext.getResources().getDrawable(R.drawable.ic_no_internet),
							appContext.getResources().getString(R.string.no_internet),
							"Please check your internet settings.");
				}

				if (fragment.swipeRefresh.isRefreshing())
					fragment.swipeRefresh.setRefreshing(false);
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Any exception while building or sending the request ends here and shows the generic
			// warning under the same shimmer rule.
			if (fragment.shimmerLayout.isShimmerStarted()) {
				fragment.shimmerLayout.stopShimmer();
				fragment.shimmerLayout.setVisibility(View.GONE);
				fragment.recyclerView.setVisibility(View.GONE);
				fragment.errorLayout.setVisibility(View.VISIBLE);
				fragment.showError(appContext.getResources().getDrawable(R.drawable.ic_warning),
						"Error Occurred",
						fragment.getResources().getString(R.string.something_wrong));
			}

			if (fragment.swipeRefresh.isRefreshing())
				fragment.swipeRefresh.setRefreshing(false);
		}
	}

	/**
	 * Glide loads the icon with the static appContext, so this expects an attached instance.
	 * Callers set the panel's visibility before calling it.
	 */
	public final void showError(@NonNull Drawable icon, @NonNull String title, @NonNull String subTitle) {
		Glide.with(appContext)
				.load(icon)
				.into(errorImage);

		errorTitle.setText(title);
		errorSubTitle.setText(subTitle);
	}

	/**
	 * The complaint screen receives complaintType, isService and transactionId as extras. Its
	 * result goes to hostActivity under request code 100, not to this fragment.
	 */
	public static void openRaiseComplaint(String complaintType, boolean isService, String transactionId) {
		Intent intent = new Intent(appContext, RaiseComplaintScreen.class);

		Bundle bundle = new Bundle();

		bundle.putString("complaintType", complaintType);
		bundle.putBoolean("isService", isService);
		bundle.putString("transactionId", transactionId);

		intent.putExtras(bundle);

		hostActivity.startActivityForResult(intent, 100);
	}
}
