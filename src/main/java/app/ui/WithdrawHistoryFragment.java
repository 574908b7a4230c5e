/*
 * Wallet withdraw history list with shimmer loading, pull-to-refresh, local search and an error
 * panel. The adapter is bound to filteredTransactions, while allTransactions holds the full set
 * that search resets to. Loading is started from onViewCreated and onRefresh, each after a 400 ms
 * shimmer delay, through the static loadTransactions. That method uses the statically held context
 * and hands the reply to HistoryResponseCallback. Views toggle among three states: shimmer, list,
 * and error panel.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.helpers.ViewUtils;
import com.bumptech.glide.Glide;
import app.connectivity.NetworkUtils;

import com.android.volley.Request;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.CompactTransactionAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.SessionPreferences;
import app.data.model.Transaction;

import in.evletix.R;
import in.evletix.activity.RaiseComplaintScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class WithdrawHistoryFragment extends CallbackFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = WithdrawHistoryFragment.class.getSimpleName();
    /**
     * Activity and context are held statically so static helpers such as openComplaint and
     * loadTransactions can reach them. The last fragment attached wins; it clears them on detach,
     * and a load that fires after detach does nothing.
     */
    public static Activity hostActivity;
    public static Context appContext;
    /**
     * The adapter shows filteredTransactions. Changes go into that list and are followed by
     * notifyDataSetChanged.
     */
    public ArrayList<Transaction> allTransactions, filteredTransactions;
    public ShimmerFrameLayout shimmerLayout;
    public LinearLayout errorLayout;
    public RecyclerView historyList;
    public CompactTransactionAdapter adapter;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout refreshLayout;
    public MaterialTextView errorTitle, errorSubtitle;
    public ImageView errorImage;
    public EditText searchEdit;

    public WithdrawHistoryFragment() {
        allTransactions = new ArrayList<>();
        filteredTransactions = new ArrayList<>();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Each attach overwrites the static pair, so the most recent fragment is the one static
        // helpers use.
        appContext = context;
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_withdraw_transaction, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorLayout = view.findViewById(R.id.ll_error);
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubtitle = errorLayout.findViewById(R.id.labelErrorSubTitle);

        shimmerLayout = view.findViewById(R.id.aeps_shimmer_transactions);
        // Shimmer starts at once so that the isShimmerStarted checks in loadTransactions see the
        // loading state.
        shimmerLayout.startShimmer();

        refreshLayout = view.findViewById(R.id.swipe_refresh_transaction);
        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorCardBackground);
        refreshLayout.setOnRefreshListener(this);

        searchEdit = view.findViewById(R.id.aeps_transaction_search_view);
        searchEdit.setTextIsSelectable(false);
        searchEdit.addTextChangedListener(new ClearIconWatcher5(this));
        searchEdit.setOnTouchListener((v, event) -> {
            try {
                // Compound drawable index 2 is the end icon that ClearIconWatcher5 sets. A tap is
                // treated as hitting it when the raw x position falls within the icon's width of
                // the field's right edge.
                if (event.getAction() == MotionEvent.ACTION_UP && searchEdit.getCompoundDrawables()[2] != null
                        && event.getRawX() >= searchEdit.getRight() - searchEdit.getCompoundDrawables()[2].getBounds().width()) {
                    searchEdit.setText("");
                    // Clearing the search restores the full list by copying allTransactions back
                    // into the adapter's list.
                    filteredTransactions.clear();
                    filteredTransactions.addAll(allTransactions);
                    adapter.notifyDataSetChanged();
                    // The error panel is swapped for the list only when it is showing, so a clear
                    // after a "no results" state brings the rows back.
                    if (errorLayout.getVisibility() == View.VISIBLE) {
                        errorLayout.setVisibility(View.GONE);
                        shimmerLayout.setVisibility(View.GONE);
                        historyList.setVisibility(View.VISIBLE);
                    }
                    // Returning true consumes the touch, so the tap does not move the cursor.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
        searchEdit.setOnEditorActionListener((view1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A search started while shimmer is already running is ignored, but the key is
                // still consumed.
                if (!shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.setVisibility(View.VISIBLE);
                    historyList.setVisibility(View.GONE);
                    ViewUtils.startShimmer(shimmerLayout).postDelayed(new EmptyRunnable(this), 400);
                    AppUtils.hideKeyboard(hostActivity, view);
                }
                return true;
            }
            return false;
        });
        historyList = view.findViewById(R.id.rvHistory);
        historyList.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(historyList, 20, 1, false);
        historyList.setLayoutManager(layoutManager);
        historyList.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given the list itself, so later edits to filteredTransactions show after
        // notifying it.
        adapter = new CompactTransactionAdapter(appContext, filteredTransactions);
        historyList.setAdapter(adapter);
        errorLayout.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        historyList.addOnScrollListener(new RefreshEnableScrollListenerB(this));
        errorLayout.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The first load runs 400 ms after shimmer starts.
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTransactions(WithdrawHistoryFragment.this);
            }
        }, 400);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        // The static fields are cleared only if they still belong to this fragment, so detaching
        // an older instance does not wipe a newer one's.
        if (appContext == getContext()) {
            appContext = null;
            hostActivity = null;
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void loadTransactions(WithdrawHistoryFragment fragment) {
        // A load posted before detach that runs afterwards finds appContext null and does nothing.
        if (appContext == null) return;
        try {
            SessionPreferences sessionPref = new SessionPreferences(appContext);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();
            String mURL = ApiUrls.walletHistoryUrl;
            Log.e(TAG, "mURL: " + mURL);
            // When there is no network, no request is made and the no-internet state is shown instead.
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                ApiClient.request(appContext, mURL, Request.Method.GET,
                        "", params, headers, new HistoryResponseCallback(fragment));
            } else {
                // The no-internet panel replaces the view only while shimmer is running, meaning a
                // load is in progress.
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.historyList.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(appContext.getResources().getDrawable(R.drawable.ic_no_internet),
                            appContext.getResources().getString(R.string.no_internet),
                            "Please check your internet settings.");
                }

                // The pull-to-refresh spinner is stopped on every path that makes no request.
                if (fragment.refreshLayout.isRefreshing()) {
                    fragment.refreshLayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors thrown while preparing the request use the same shimmer check as the offline
            // path, but show a warning panel instead.
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.historyList.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(appContext.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred",
                        fragment.getResources().getString(R.string.something_wrong));
            }

            if (fragment.refreshLayout.isRefreshing()) {
                fragment.refreshLayout.setRefreshing(false);
            }
        }
    }

    public final void showError(Drawable icon, String title, String subTitle) {
        // Glide loads the given Drawable into the error image using the static context.
        Glide.with(appContext).load(icon).into(errorImage);
        errorTitle.setText(title);
        errorSubtitle.setText(subTitle);
    }

    @Override
    public void onRefresh() {
        // This repeats the initial loading sequence: it hides the error panel and list, shows
        // shimmer, then loads after 400 ms.
        errorLayout.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTransactions(WithdrawHistoryFragment.this);
            }
        }, 400);
    }

    public static void openComplaint(String complaintTitle, boolean b2cAvailable, String refId) {
        Intent intent = new Intent(appContext, RaiseComplaintScreen.class);
        Bundle bundle = new Bundle();
        // RaiseComplaintScreen receives the complaint type, the service flag and the transaction
        // id under these keys.
        bundle.putString("complaintType", complaintTitle);
        bundle.putBoolean("isService", b2cAvailable);
        bundle.putString("transactionId", refId);
        intent.putExtras(bundle);
        // hostActivity is only set in onAttach and cleared on detach, so calling this while no
        // fragment is attached throws a NullPointerException.
        hostActivity.startActivityForResult(intent, 100);
    }
}
