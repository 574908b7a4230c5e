/*
 * Lists the user's saved bank accounts behind a shimmer placeholder, with pull-to-refresh, a text
 * filter and an add button. onViewCreated wires the views, builds AccountAdapter over accounts
 * with the CallbackFragment listener, and posts the first load 400 ms later through
 * DelayedActionRunnable2. onRefresh posts fetchAccounts the same way. fetchAccounts requests the
 * bank list and passes the reply to ServiceListCallback, or shows the error panel when offline or
 * on an exception. Filtering runs in the adapter's Filter rather than in the fragment.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.helpers.ViewUtils;
import com.bumptech.glide.Glide;
import app.connectivity.NetworkUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.AccountAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.ResponseCallback;
import app.common2.SessionPreferences;
import app.data.model.TransactionData;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletAccountListFragment extends CallbackFragment implements SwipeRefreshLayout.OnRefreshListener {

	public static final String TAG = WalletAccountListFragment.class.getSimpleName();

	/**
	 * Set in onAttach, which runs before onViewCreated, so the adapter, fetchAccounts and
	 * showError all receive it.
	 */
	public Context context;
	public LinearLayoutManager layoutManager;

	public ShimmerFrameLayout shimmerLayout;
	public SwipeRefreshLayout swipeRefresh;
	public RecyclerView recyclerView;
	public AccountAdapter adapter;
	public EditText searchView;

	public LinearLayout errorLayout;
	public ImageView errorImage;
	public MaterialTextView errorTitle;
	public MaterialTextView errorSubTitle;
	public Button addNewButton;

	/**
	 * Handed to the adapter as the list its rows come from.
	 */
	public ArrayList<TransactionData> accounts = new ArrayList<>();

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wallet_user_account_list, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		errorLayout = view.findViewById(R.id.ll_error);
		errorImage = errorLayout.findViewById(R.id.imgError);
		addNewButton = view.findViewById(R.id.btn_add_new);
		errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
		errorSubTitle = errorLayout.findViewById(R.id.labelErrorSubTitle);

		shimmerLayout = view.findViewById(R.id.aeps_shimmer_transactions);
		shimmerLayout.startShimmer();

		swipeRefresh = view.findViewById(R.id.swipe_refresh_transaction);
		swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorPrimary),
				getResources().getColor(R.color.colorPrimaryDark));
		swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.colorCardBackground);
		swipeRefresh.setOnRefreshListener(this);

		searchView = view.findViewById(R.id.aeps_transaction_search_view);
		searchView.setTextIsSelectable(false);
		searchView.addTextChangedListener(new EditTextClearWatcher(this));
		searchView.setOnTouchListener((v, event) -> {
			try {
				// Index 2 is the right-hand compound drawable; without one the touch is not
				// handled here and returns false.
				if (event.getAction() == MotionEvent.ACTION_UP && searchView.getCompoundDrawables()[2] != null) {
					// A raw X within the icon's width of the right edge counts as a tap on it: a
					// right edge of 720 and an icon width of 48 accept 672 and above.
					if (event.getRawX() >= (searchView.getRight() - searchView.getCompoundDrawables()[2].getBounds().width())) {
						searchView.setText("");

						// After clearing, the adapter filter runs with an empty query, and any
						// error panel gives way to the list.
						adapter.getFilter().filter(searchView.getText().toString().trim());

						if (errorLayout.getVisibility() == View.VISIBLE) {
							errorLayout.setVisibility(View.GONE);
							shimmerLayout.setVisibility(View.GONE);
							recyclerView.setVisibility(View.VISIBLE);
						}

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
				// Filters by the trimmed text; returning false lets the editor still apply its
				// default action handling.
				adapter.getFilter().filter(searchView.getText().toString().trim());
			}
			return false;
		});

		recyclerView = view.findViewById(R.id.rvHistory);
		recyclerView.setHasFixedSize(true);
		layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, 1, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// listener comes from CallbackFragment and is passed on so account rows can report back
		// through it.
		adapter = new AccountAdapter(context, accounts, listener);
		recyclerView.setAdapter(adapter);

		// The list stays hidden until the load finishes or an error path runs.
		errorLayout.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		shimmerLayout.setVisibility(View.VISIBLE);

		errorLayout.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		shimmerLayout.setVisibility(View.VISIBLE);

		// DelayedActionRunnable2 performs the first load 400 ms after the shimmer starts.
		ViewUtils.startShimmer(shimmerLayout).postDelayed(new DelayedActionRunnable2(this), 400L);

		// OpenDisputeClickListener gets this fragment to handle the add-new button.
		addNewButton.setOnClickListener(new OpenDisputeClickListener(this));

		recyclerView.addOnScrollListener(new ScrollToTopListener(this));
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		// An instance field, unlike the static one in AepsTransactionFragment, so each instance
		// keeps its own context.
		this.context = context;
		getActivity();
	}

	@Override
	public void onDetach() {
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
		// Returns to the loading state; the fetch runs 400 ms later.
		errorLayout.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		shimmerLayout.setVisibility(View.VISIBLE);

		ViewUtils.startShimmer(shimmerLayout).postDelayed(new Runnable() {
			@Override
			public void run() {
				fetchAccounts(WalletAccountListFragment.this);
			}
		}, 400);
	}

	/**
	 * Static so posted runnables can call it. It reads fragment.context for the session token, the
	 * network check and the request.
	 */
	public static void fetchAccounts(WalletAccountListFragment fragment) {
		try {
			SessionPreferences sessionPrefs = new SessionPreferences(fragment.context);

			HashMap<String, String> mHeaderPart = new HashMap<>();
			mHeaderPart.put("Authorization", "Bearer " + sessionPrefs.getUserToken());

			HashMap<String, String> mBodyPart = new HashMap<>();

			String mURL = ApiUrls.bankListUrl;
			Log.e(TAG, "mURL: " + mURL);

			// proceed only when a network connection is available
			if (NetworkUtils.isNetworkAvailable(fragment.context)) {
				// ServiceListCallback keeps the fragment reference so it can handle the reply.
				ResponseCallback mCallback = new ServiceListCallback(fragment);
				ApiClient.request(fragment.context,
						mURL,
						0,
						"",
						mBodyPart,
						mHeaderPart,
						mCallback);
			} else {
				// The error panel replaces the shimmer only while it is still running; the swipe
				// indicator is stopped either way.
				if (fragment.shimmerLayout.isShimmerStarted()) {
					fragment.shimmerLayout.stopShimmer();
					fragment.shimmerLayout.setVisibility(View.GONE);
					fragment.recyclerView.setVisibility(View.GONE);
					fragment.errorLayout.setVisibility(View.VISIBLE);
					fragment.showError(fragment.context.getResources().getDrawable(R.drawable.ic_no_internet),
							fragment.context.getResources().getString(R.string.no_internet),
							"Please check your internet settings.");
				}

				if (fragment.swipeRefresh.isRefreshing())
					fragment.swipeRefresh.setRefreshing(false);
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Any exception above shows the generic warning under the same shimmer rule.
			if (fragment.shimmerLayout.isShimmerStarted()) {
				fragment.shimmerLayout.stopShimmer();
				fragment.shimmerLayout.setVisibility(View.GONE);
				fragment.recyclerView.setVisibility(View.GONE);
				fragment.errorLayout.setVisibility(View.VISIBLE);
				fragment.showError(fragment.context.getResources().getDrawable(R.drawable.ic_warning),
						"Error Occurred",
						fragment.getResources().getString(R.string.something_wrong));
			}

			if (fragment.swipeRefresh.isRefreshing())
				fragment.swipeRefresh.setRefreshing(false);
		}
	}

	/**
	 * Glide loads the icon with the instance context; callers have already made errorLayout
	 * visible.
	 */
	public final void showError(@NonNull Drawable icon, @NonNull String title, @NonNull String subTitle) {
		Glide.with(context).load(icon).into(errorImage);

		errorTitle.setText(title);
		errorSubTitle.setText(subTitle);
	}
}
