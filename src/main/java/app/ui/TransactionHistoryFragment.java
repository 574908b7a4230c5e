/*
 * Shows a searchable, pull-to-refresh list of transactions, loading reports dated from one week
 * before today through today. On view creation it wires the search field, list and adapter, starts
 * a shimmer and posts PendingRefreshTask after 400 ms. Pull-to-refresh calls loadTransactions the
 * same way, and the search action posts RechargeRefreshTask. The static context and activity, set
 * on attach and cleared on detach, are what the static loader and complaint launcher use, so both
 * need an attached fragment. Rows raise complaints through RaiseComplaintScreen.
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
import app.common2.SessionPreferences;
import app.data.model.Review;

import in.evletix.R;
import in.evletix.activity.RaiseComplaintScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionHistoryFragment extends CallbackFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = TransactionHistoryFragment.class.getSimpleName();

    /**
     * Shared by all instances and read by the static methods; onAttach sets them and onDetach
     * clears them only if they still belong to this fragment.
     */
    public static Context context;
    public static Activity activity;

    public LinearLayout errorLayout;
    public ImageView errorImage;
    public MaterialTextView errorTitle, errorSubTitle;

    public ShimmerFrameLayout shimmerLayout;
    public SwipeRefreshLayout swipeRefresh;

    public EditText searchView;
    public TransactionAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    /**
     * items holds the full loaded list; filteredItems is the list the adapter shows, and it is
     * refilled from items when the search is cleared.
     */
    public ArrayList<Review> items = new ArrayList<>();
    public ArrayList<Review> filteredItems = new ArrayList<>();

    public static void loadTransactions(TransactionHistoryFragment fragment) {
        // Returns quietly when no fragment is attached, since the request needs the static
        // context.
        if (context == null) return;

        try {

            new SessionPreferences(context);

            HashMap<String, String> header = new HashMap<>();
            // The bearer token is read after SessionPreferences is constructed with the static
            // context.
            header.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> postParam = new HashMap<>();

            // The body carries 0 and a date range from one week before the current date to the
            // current date, each converted by toYearMonthDaySlashFromSlash.
            String mRequestBody = NetworkUtils.buildReportBody(
                    0,
                    AppUtils.toYearMonthDaySlashFromSlash(AppUtils.getDateOneWeekBefore(AppUtils.getCurrentDate())),
                    AppUtils.toYearMonthDaySlashFromSlash(AppUtils.getCurrentDate()));

            Log.e(TAG, "mRequestBody: " + mRequestBody);
            String mURL = ApiUrls.b2bReportsUrl;
            Log.e(TAG, "mURL: " + mURL);

            // Without a network connection no request is sent, and the no-internet state is shown
            // instead.
            if (NetworkUtils.isNetworkAvailable(context))
                ApiClient.request(context, mURL, 1, mRequestBody, postParam, header, new ListResponseListener2(fragment));
            else {
                // The error panel replaces the list only while the shimmer still runs; the refresh
                // spinner is stopped either way.
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);

                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showErrorState(context.getResources().getDrawable(R.drawable.ic_no_internet), context.getResources().getString(R.string.no_internet), "Please check your internet settings.");
                }
                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
            }

        } catch (Exception e) {
            // Any exception while building or sending the request shows the generic
            // something_wrong state in the same way.
            e.printStackTrace();
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);

                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showErrorState(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", fragment.getResources().getString(R.string.something_wrong));
            }
            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Reads the static context and activity, so a fragment must be attached. The screen is started
     * with request code 100 and gets the complaint type, service flag and transaction id as
     * extras.
     */
    public static void openRaiseComplaint(String complaintType, boolean isService, String transactionId) {
        Intent mIntent = new Intent(context, RaiseComplaintScreen.class);
        Bundle mUndoBundles = new Bundle();
        mUndoBundles.putString("complaintType", complaintType);
        mUndoBundles.putBoolean("isService", isService);
        mUndoBundles.putString("transactionId", transactionId);
        mIntent.putExtras(mUndoBundles);
        activity.startActivityForResult(mIntent, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_m_pos_sale_transaction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorLayout = view.findViewById(R.id.ll_error);
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(R.id.labelErrorSubTitle);

        shimmerLayout = view.findViewById(R.id.aeps_shimmer_transactions);
        // The shimmer starts immediately, so the loading state shows before the first request.
        shimmerLayout.startShimmer();

        swipeRefresh = view.findViewById(R.id.swipe_refresh_transaction);
        swipeRefresh.setColorSchemeColors(
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.colorCardBackground);
        swipeRefresh.setOnRefreshListener(this);

        searchView = view.findViewById(R.id.aeps_transaction_search_view);
        searchView.setTextIsSelectable(false);
        searchView.addTextChangedListener(new ClearIconWatcher6(this));


        // A tap released over the right compound drawable clears the search and restores the full
        // list; other touches fall through to the field's normal handling.
        searchView.setOnTouchListener((v, event) -> {

            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (searchView.getCompoundDrawables()[2] != null) {
                        // The hit test compares the raw X with the field's right edge minus the
                        // drawable width, so with right 1000 and width 48, taps at 952 or beyond
                        // count.
                        if (event.getRawX() >= (searchView.getRight() - searchView.getCompoundDrawables()[2].getBounds().width())) {
                            searchView.setText("");
                            filteredItems.clear();
                            filteredItems.addAll(items);
                            adapter.notifyDataSetChanged();

                            // If the error panel was showing, it is hidden with the shimmer and
                            // the list is shown again.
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

                // A search while the shimmer runs is consumed without starting a second load.
                if (!shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                    // RechargeRefreshTask runs 400 ms after the shimmer starts, and the keyboard
                    // is hidden through the static activity.
                    ViewUtils.startShimmer(shimmerLayout).
                            postDelayed(new RechargeRefreshTask(this), 400);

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

        // A sale row's complaint is a card-reader complaint (19), the type the support tab raises.
        adapter = new TransactionAdapter(context, filteredItems) {
            @Override
            public void openComplaint(String transactionId) {
                openRaiseComplaint("19", true, transactionId);
            }
        };
        recyclerView.setAdapter(adapter);

        // The list starts hidden behind the shimmer until a load result arrives.
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The initial load is PendingRefreshTask, posted 400 ms after the shimmer starts.
        ViewUtils.startShimmer(shimmerLayout).
                postDelayed(new PendingRefreshTask(this), 400);

        recyclerView.addOnScrollListener(new ScrollEnableListener2(this));

    }

    /**
     * Fills the shared error panel; callers make the panel visible themselves. Glide loads the
     * drawable using the static context.
     */
    public final void showErrorState(Drawable imageDrawable, String titleText, String subTitleText) {
        Glide.with(context).load(imageDrawable).into(errorImage);
        errorTitle.setText(titleText);
        errorSubTitle.setText(subTitleText);
    }

    /**
     * Pull-to-refresh hides the list and error panel, shows the shimmer, and reloads directly with
     * loadTransactions after 400 ms.
     */
    @Override
    public void onRefresh() {
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        ViewUtils.startShimmer(shimmerLayout).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTransactions(TransactionHistoryFragment.this);
            }
        }, 400);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Overwrites the static fields, so the most recently attached instance is the one the
        // static methods use.
        TransactionHistoryFragment.context = context;
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onDetach() {
        // Clears the static fields only if no other instance has attached since, so a newer
        // fragment keeps its context.
        if (context == getContext()) {
            context = null;
            activity = null;
        }
        super.onDetach();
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
    public void onStop() {
        super.onStop();
    }
}
