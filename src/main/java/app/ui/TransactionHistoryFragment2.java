/*
 * Shows the wallet transaction history with a loading shimmer, swipe-to-refresh, a search field
 * with a clear icon, and an error panel for no network or failures. The static loadTransactions
 * requests walletHistoryUrl with the user's bearer token and passes the reply to
 * ReportRefreshCallback. onRefresh calls it after a 400 ms shimmer, while the first load and the
 * search key post RefreshRunnable and SearchLoadRunnable after the same delay. The adapter shows
 * filteredTransactions, and clearing the search copies transactions back into it. context and
 * activity are static: onAttach sets them, onDetach clears them, and the static helpers depend on
 * them.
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

import app.connectivity.NetworkUtils;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.WalletTransactionAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.SessionPreferences;
import app.data.model.Transaction;

import in.evletix.R;
import in.evletix.activity.RaiseComplaintScreen;

import app.helpers.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionHistoryFragment2 extends CallbackFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = TransactionHistoryFragment2.class.getSimpleName();
    /**
     * Static so that loadTransactions and openRaiseComplaint can reach it. onDetach clears it only
     * while it still holds this fragment's context.
     */
    public static Context context;
    public static Activity activity;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public WalletTransactionAdapter adapter;
    public LinearLayoutManager layoutManager;
    public EditText searchView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * The full list. filteredTransactions is the list given to the adapter, and it is refilled
     * from this one when the search is cleared.
     */
    public ArrayList<Transaction> transactions = new ArrayList<>();
    public ArrayList<Transaction> filteredTransactions = new ArrayList<>();
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public MaterialTextView errorTitle, errorSubTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_deposit_transaction, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // errorLayout is looked up first because the error image and both titles are found inside
        // it.
        errorLayout = view.findViewById(R.id.ll_error);
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(R.id.labelErrorSubTitle);
        shimmerLayout = view.findViewById(R.id.aeps_shimmer_transactions);
        shimmerLayout.startShimmer();
        swipeRefresh = view.findViewById(R.id.swipe_refresh_transaction);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.colorCardBackground);
        swipeRefresh.setOnRefreshListener(this);
        searchView = view.findViewById(R.id.aeps_transaction_search_view);
        searchView.setTextIsSelectable(false);
        searchView.addTextChangedListener(new ClearIconTextWatcher(this));
        searchView.setOnTouchListener((v, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, and it is null
                    // when none is set. A release counts as a tap on it when raw X reaches
                    // getRight() minus its width: with a right edge of 1000 and an icon 48 wide, X
                    // 960 clears the field and X 900 does not.
                    if (searchView.getCompoundDrawables()[2] != null) {
                        // Touch landed on the clear icon at the end of the field
                        if (event.getRawX() >= (searchView.getRight() - (searchView.getCompoundDrawables()[2]).getBounds().width())) {
                            // Clearing copies the full list into the filtered one and, if the
                            // error panel was showing, swaps it for the list. Returning true
                            // consumes the touch, while other touches return false so the field
                            // handles them normally.
                            searchView.setText("");
                            filteredTransactions.clear();
                            filteredTransactions.addAll(transactions);
                            adapter.notifyDataSetChanged();
                            if (errorLayout.getVisibility() == View.VISIBLE) {
                                errorLayout.setVisibility(View.GONE);
                                shimmerLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A search press while the shimmer is already running does nothing but is still
                // reported as handled, so repeated presses do not queue more loads.
                if (!shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    ViewUtils.startShimmer(shimmerLayout).postDelayed(new SearchLoadRunnable(this), 400);
                    AppUtils.hideKeyboard(activity, view);
                }
                return true;
            }
            return false;
        });
        recyclerView = view.findViewById(R.id.rvHistory);
        recyclerView.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // The adapter is built over filteredTransactions, the list that the clear action refills
        // before it calls notifyDataSetChanged.
        adapter = new WalletTransactionAdapter(context, filteredTransactions);
        recyclerView.setAdapter(adapter);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // On the first load, the list and the error panel stay hidden behind the shimmer until
        // RefreshRunnable runs 400 ms later.
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new RefreshRunnable(this), 400);
        recyclerView.addOnScrollListener(new RefreshScrollListener(this));
    }

    /**
     * Returns at once when no fragment is attached, since context is then null. Online, it sends
     * the request to walletHistoryUrl with an empty body and empty params. Offline, it shows the
     * no-internet panel, and in either failure path the swipe spinner is stopped.
     */
    public static void loadTransactions(TransactionHistoryFragment2 fragment) {
        if (context == null) return;
        try {
            new SessionPreferences(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();

            String mURL = ApiUrls.walletHistoryUrl;
            Log.e(TAG, "mURL: " + mURL);
            if (NetworkUtils.isNetworkAvailable(context))
                ApiClient.request(context, mURL, 0, "", params, headers, new ReportRefreshCallback(fragment));
            else {
                // The panel replaces the shimmer only while the shimmer is running. Otherwise the
                // current view stays, and only the swipe spinner is stopped if it is active.
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(context.getResources().getDrawable(R.drawable.ic_no_internet), context.getResources().getString(R.string.no_internet), "Please check your internet settings.");
                }
                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or sending the request gets the same handling, with a
            // warning icon and a generic message.
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", fragment.getResources().getString(R.string.something_wrong));
            }
            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Opens RaiseComplaintScreen with the complaint type, the isAeps flag under the key isService,
     * and the transaction id. It is started from the static activity with request code 100, so the
     * result goes to that activity, and it relies on a fragment being attached.
     */
    public static void openRaiseComplaint(String comp, boolean isAeps, String id) {
        Intent intent = new Intent(context, RaiseComplaintScreen.class);
        Bundle bundle = new Bundle();
        bundle.putString("complaintType", comp);
        bundle.putBoolean("isService", isAeps);
        bundle.putString("transactionId", id);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 100);
    }

    // Swipe-to-refresh callback: show the shimmer and reload the list
    @Override
    public void onRefresh() {
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        ViewUtils.startShimmer(shimmerLayout).postDelayed(() -> loadTransactions(this), 400);
    }

    /**
     * Sets only the image and the two texts. Callers make errorLayout visible and hide the shimmer
     * and the list themselves.
     */
    public final void showError(Drawable img, String labelError, String labelErrorSub) {
        Glide.with(context)
                .load(img)
                .into(errorImage);
        errorTitle.setText(labelError);
        errorSubTitle.setText(labelErrorSub);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored statically so the static helpers can use this context and the host activity.
        TransactionHistoryFragment2.context = context;
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        // The identity check leaves the statics alone when a newer instance has attached since and
        // replaced them. That way this fragment detaching does not clear the newer instance's
        // context.
        if (context == getContext()) {
            context = null;
            activity = null;
        }
        super.onDetach();
    }

    /**
     * This and the following lifecycle overrides only call the superclass.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
    public void onDestroy() {
        super.onDestroy();
    }
}
