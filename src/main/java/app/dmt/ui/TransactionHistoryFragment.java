/*
 * Screen that lists transactions, with a shimmer placeholder, pull-to-refresh and a search box.
 * Once the view is created it starts the shimmer and, 400 ms later, calls loadTransactions. That
 * method sends a GET to top10DmtUrl with the user's bearer token and hands the reply to
 * BankListResponseHandler, or shows a no-internet panel when offline. The context and activity
 * live in static fields that are set in onAttach and cleared in onDetach, so the static helpers
 * work only while a fragment is attached. The adapter displays filteredList; transactionList keeps
 * the full set.
 */
package app.dmt.ui;

import com.bumptech.glide.Glide;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.connectivity.NetworkUtils;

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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import app.dmt.resources.AppColors;
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;
import app.dmt.resources.StringResources;
import app.ui.adapter.TransactionAdapter2;
import app.dmt.api.ApiUrls;
import app.dmt.model.Transaction;
import app.dmt.network.ApiClient;
import app.dmt.network.PrefsHelper;
import app.dmt.network.UiUtils;

import in.evletix.app.dmt.activity.RaiseComplaintScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = TransactionHistoryFragment.class.getSimpleName();
    /**
     * Static so that the static loadTransactions and openComplaint can reach them. They hold the
     * most recently attached fragment's context and activity and are shared by every instance.
     */
    public static Context appContext;
    public static Activity activity;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public TransactionAdapter2 adapter;
    public EditText searchView;
    public ShimmerFrameLayout shimmerLayout;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public MaterialTextView errorTitle, errorSubTitle;
    /**
     * transactionList keeps the full loaded set; filteredList backs the adapter and is reset to a
     * copy of transactionList when the search is cleared.
     */
    public ArrayList<Transaction> transactionList = new ArrayList<>();
    public ArrayList<Transaction> filteredList = new ArrayList<>();

    public static void loadTransactions(TransactionHistoryFragment fragment) {
        // Returns quietly when no fragment is attached, for example when a delayed reload fires
        // after onDetach has cleared appContext.
        if (appContext == null) return;
        try {
            // A PrefsHelper is built with the context before the static getUserToken call reads
            // the token.
            new PrefsHelper(appContext);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap<String, String> params = new HashMap<>();

            String mURL = ApiUrls.top10DmtUrl;
            Log.e(TAG, "mURL: " + mURL);
            // Connectivity is checked first, so an offline device gets the no-internet panel
            // instead of a request.
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                // 0 = GET
                ApiClient.sendRequest(appContext, mURL,
                        0, "", params, headers,
                        new BankListResponseHandler(fragment));
            } else {
                // The error panel is shown only while the shimmer placeholder is still visible, so
                // results already on screen are not hidden.
                if (fragment.shimmerLayout.getVisibility() == View.VISIBLE) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(appContext.getResources().getDrawable(DrawableRes.ic_no_internet),
                            appContext.getResources().getString(StringResources.no_internet),
                            "Please check your internet settings.");
                }
                // The refresh spinner is stopped on every offline path, including the one where
                // earlier results stay on screen.
                if (fragment.swipeRefresh.isRefreshing())
                    fragment.swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Here the panel depends on whether the shimmer was started, not on whether it is
            // visible as in the offline branch.
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(appContext.getResources().getDrawable(DrawableRes.ic_warning),
                        "Error Occurred",
                        fragment.getResources().getString(StringResources.something_wrong));
            }
            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Opens the complaint screen for one transaction, with its category, service flag and id as
     * extras. It uses the static activity, so it must be called while a fragment is attached; the
     * result returns to that activity with request code 100.
     */
    public static void openComplaint(String category, boolean scType, String ID){
        Intent intent = new Intent(appContext, RaiseComplaintScreen.class);
        Bundle extras = new Bundle();
        extras.putString("complaintType", category);
        extras.putBoolean("isService", scType);
        extras.putString("transactionId", ID);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment attached later overwrites the context and activity stored by an earlier
        // instance.
        appContext = context;
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        // The statics are cleared only if they still belong to this fragment, so detaching an
        // older instance does not wipe a newer one's context.
        if (appContext == getContext()) {
            appContext = null;
            activity = null;
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppLayouts.fragment_dmt_transaction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorLayout = view.findViewById(AppIds.ll_error);
        errorImage = errorLayout.findViewById(AppIds.imgError);
        errorTitle = errorLayout.findViewById(AppIds.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(AppIds.labelErrorSubTitle);

        shimmerLayout = view.findViewById(AppIds.aeps_shimmer_transactions);
        // The shimmer starts at once, so the placeholder animates during the delayed first load.
        shimmerLayout.startShimmer();
        swipeRefresh = view.findViewById(AppIds.swipe_refresh_transaction);
        swipeRefresh.setColorSchemeColors(getResources().getColor(AppColors.colorAccent),
                getResources().getColor(AppColors.colorPrimary),
                getResources().getColor(AppColors.colorPrimaryDark));
        swipeRefresh.setProgressBackgroundColorSchemeResource(AppColors.colorCardBackground);
        swipeRefresh.setOnRefreshListener(this);

        searchView = view.findViewById(AppIds.aeps_transaction_search_view);
        searchView.setLongClickable(false);
        searchView.setTextIsSelectable(false);
        searchView.addTextChangedListener(new ClearIconWatcher2(this));
        // A tap on the right-hand compound drawable acts as a clear button: on ACTION_UP the
        // handler checks whether the raw x falls within that drawable's width of the view's right
        // edge.
        searchView.setOnTouchListener((v, event) -> {
            try {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
                // drawable.
                final int DRAWABLE_RIGHT = 2;
                if(event.getAction() == MotionEvent.ACTION_UP
                        && searchView.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                    // Example: with getRight() at 1000 and an icon 48 px wide, a raw x of 952 or
                    // more counts as a tap on the icon.
                    if(event.getRawX() >= (searchView.getRight() - searchView.getCompoundDrawables()
                            [DRAWABLE_RIGHT].getBounds().width())) {
                        searchView.setText("");
                        // Clearing the search restores the full list and hides any error panel, so
                        // the list shows again.
                        filteredList.clear();
                        filteredList.addAll(transactionList);
                        adapter.notifyDataSetChanged();
                        if (errorLayout.getVisibility() == View.VISIBLE){
                            errorLayout.setVisibility(View.GONE);
                            shimmerLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        // Returning true consumes the tap, so the field does not also handle it as
                        // a normal touch.
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                // The search action is ignored while the shimmer is running, so pressing the
                // search key again does not post a second DmtFetchTask.
                if(!shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    // The fetch task is posted 400 ms after the shimmer starts, the same delay as
                    // the initial load.
                    ViewUtils.startShimmer(shimmerLayout)
                            .postDelayed(new DmtFetchTask(this), 400);
                    UiUtils.hideKeyboard(activity, view);
                }
                // The search action is reported as handled even when it was skipped because a
                // fetch was already running.
                return true;
            }
            return false;
        });

        recyclerView = view.findViewById(AppIds.rvHistory);
        recyclerView.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is bound to filteredList itself, so edits to that list appear after
        // notifyDataSetChanged.
        adapter = new TransactionAdapter2(appContext, filteredList);
        recyclerView.setAdapter(adapter);

        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // Initial load: the reload runs 400 ms after the shimmer starts. If the fragment has been
        // detached by then, loadTransactions returns early.
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new ReloadTransactionsRunnable(this), 400);

        // With this listener, pull-to-refresh is disabled whenever the list is not scrolled to its
        // top.
        recyclerView.addOnScrollListener(new ScrollEnableListener(this));
    }

    @Override
    public void onRefresh() {
        // Same sequence as the initial load: hide the error panel and list, show the shimmer, and
        // reload after 400 ms.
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


    /**
     * Shows the given error image, title and subtitle in the error layout.
     *
     * @param errorImage    the image drawable to be displayed
     * @param errorTitle    the title of the error
     * @param errorSubTitle the subtitle of the error
     */
    public final void showError(Drawable errorImage, String errorTitle, String errorSubTitle) {
        // Glide is bound to the shared static appContext, so this needs an attached fragment.
        Glide.with(appContext)
                .load(errorImage)
                .into(this.errorImage);
        this.errorTitle.setText(errorTitle);
        this.errorSubTitle.setText(errorSubTitle);
    }


}
