/*
 * Loads a transaction list from ApiUrls.dthRechargeTop10Url and shows it with a shimmer
 * placeholder, pull-to-refresh and a search box. The static context and activity are set in
 * onAttach. They let the static loadTransactions and openRaiseComplaint reach Android objects,
 * while loadTransactions receives the fragment and passes it to StatementResponseCallback. The
 * adapter shows filteredTransactions, while transactions holds the full list that clearing the
 * search copies back. Each path that refreshes the screen (first view, swipe or search action)
 * shows the shimmer and posts its work 400 ms later.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.TransactionAdapter;
import app.data.model.Review;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.SessionPreferences;
import app.api.ApiUrls;
import app.helpers.ViewUtils;

import in.evletix.R;
import in.evletix.activity.RaiseComplaintScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class DthTransactionFragment extends CallbackFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = TransactionHistoryFragment3.class.getSimpleName();
    /**
     * Static, and reassigned on every attach, so it always points at the most recently attached
     * instance's context; that instance clears it and the activity on detach.
     */
    public static Context context;
    /**
     * Set from getActivity in onAttach. openRaiseComplaint and the search action's keyboard hiding
     * both go through it, so they need an attached fragment.
     */
    public static Activity activity;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public TransactionAdapter adapter;
    /**
     * Full list: clearing the search copies it into filteredTransactions.
     */
    public ArrayList<Review> transactions = new ArrayList<>();
    /**
     * The subset the adapter displays; it is refilled in place, never reassigned.
     */
    public ArrayList<Review> filteredTransactions = new ArrayList<>();
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public MaterialTextView errorTitle, errorSubTitle;
    public ShimmerFrameLayout shimmerLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    public EditText searchView;

    /**
     * Requests the top-10 DTH recharge list with the stored user token as a bearer header. Runs
     * only after onAttach has set the static context; while it is null (before attach or after
     * detach) it does nothing.
     */
    public static void loadTransactions(DthTransactionFragment dthRechargesFragment) {
        if (context == null) return;
        try {
            new SessionPreferences(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization" , "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();

            String mUrl = ApiUrls.dthRechargeTop10Url;
            Log.e(TAG, "mURL: " + mUrl);

            if (app.connectivity.NetworkUtils.isNetworkAvailable(context)) {
                // The request goes to the list URL with the integer 0 and an empty body, and the
                // reply is handled by StatementResponseCallback with this fragment.
                ApiClient.request(context, mUrl, 0, "", params, headers, new StatementResponseCallback(dthRechargesFragment));
            } else {
                // Offline, the no-internet panel replaces the shimmer only if the shimmer is
                // running. Both here and in the exception path, any swipe spinner is also stopped
                // so the pull gesture can be used again.
                if (dthRechargesFragment.shimmerLayout.isShimmerStarted()) {
                    dthRechargesFragment.shimmerLayout.stopShimmer();
                    dthRechargesFragment.shimmerLayout.setVisibility(View.GONE);
                    dthRechargesFragment.recyclerView.setVisibility(View.GONE);
                    dthRechargesFragment.errorLayout.setVisibility(View.VISIBLE);
                    dthRechargesFragment.showError(context.getResources().getDrawable(R.drawable.ic_no_internet), context.getResources().getString(R.string.no_internet), "Please check your internet settings.");
                }
                if (dthRechargesFragment.swipeRefreshLayout.isRefreshing()) {
                    dthRechargesFragment.swipeRefreshLayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (dthRechargesFragment.shimmerLayout.isShimmerStarted()) {
                dthRechargesFragment.shimmerLayout.stopShimmer();
                dthRechargesFragment.shimmerLayout.setVisibility(View.GONE);
                dthRechargesFragment.recyclerView.setVisibility(View.GONE);
                dthRechargesFragment.errorLayout.setVisibility(View.VISIBLE);
                dthRechargesFragment.showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", dthRechargesFragment.getResources().getString(R.string.something_wrong));
            }
            if (dthRechargesFragment.swipeRefreshLayout.isRefreshing()) {
                dthRechargesFragment.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Opens RaiseComplaintScreen with the complaint type, service flag and transaction id as
     * extras, using request code 100. It reads the static context and activity, so a fragment must
     * be attached when this is called.
     */
    public static void openRaiseComplaint(String mService, boolean isService, String mTransactionID) {
        Intent mIntent = new Intent(context, RaiseComplaintScreen.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("complaintType", mService);
        mBundle.putBoolean("isService", isService);
        mBundle.putString("transactionId", mTransactionID);
        mIntent.putExtras(mBundle);
        activity.startActivityForResult(mIntent, 100);
    }

    /**
     * A swipe hides the list and the error panel, shows the shimmer, and calls loadTransactions
     * 400 ms later; the spinner is turned off in loadTransactions' offline and exception paths.
     */
    @Override
    public void onRefresh() {
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        ViewUtils.startShimmer(shimmerLayout).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        loadTransactions(DthTransactionFragment.this);
                    }
                }, 400);
    }

    /**
     * Glide uses the static context, so this needs an attached fragment. Visibility is left to the
     * callers.
     */
    public final void showError(Drawable drawable, String labelErrorTitle, String labelErrorSubtitle) {
        Glide.with(context).load(drawable).into(errorImage);
        errorTitle.setText(labelErrorTitle);
        errorSubTitle.setText(labelErrorSubtitle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Overwrites whatever an earlier attach left here, so the static fields follow the latest
        // attach.
        DthTransactionFragment.context = context;
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dthtransaction, container, false);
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
        // The statics are cleared only if they still hold this fragment's context; values stored
        // by an attach with a different context are kept.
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorLayout = view.findViewById(R.id.ll_error);
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(R.id.labelErrorSubTitle);
        shimmerLayout = view.findViewById(R.id.aeps_shimmer_transactions);
        shimmerLayout.startShimmer();

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_transaction);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorCardBackground);
        // Swipes are handled by this fragment's onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);

        searchView = view.findViewById(R.id.aeps_transaction_search_view);
        searchView.setTextIsSelectable(false);
        searchView.addTextChangedListener(new CloseIconWatcher(this));
        // Tapping the right drawable clears the search and restores the full list
        searchView.setOnTouchListener((view_, motionEvent) -> {
            try {
                // Index 2 of getCompoundDrawables is the right drawable (order: left, top, right,
                // bottom). Only a finger lift over it counts: the text is cleared, the full list
                // is copied back, the error panel is swapped for the list if it was showing, and
                // the touch is consumed.
                final int DRAWABLE_RIGHT = 2;

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (searchView.getCompoundDrawables()[DRAWABLE_RIGHT] != null
                            && motionEvent.getRawX() >= (searchView.getRight() - searchView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
        // Search action on the keyboard
        searchView.setOnEditorActionListener((view_, actionId, event) -> {
            // 3 is EditorInfo.IME_ACTION_SEARCH. While the shimmer is already running, another
            // press posts no second DthRechargeTask; the action is consumed either way.
            if (actionId == 3) {
                if (!shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    ViewUtils.startShimmer(shimmerLayout).postDelayed(new DthRechargeTask(this), 400);
                    AppUtils.hideKeyboard(activity, view);
                }
                return true;
            }
            return false;
        });

        recyclerView = view.findViewById(R.id.rvHistory);
        recyclerView.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter shows filteredTransactions, which the search clear empties and refills in
        // place.
        adapter = new TransactionAdapter(context, filteredTransactions);
        recyclerView.setAdapter(adapter);

        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The first work after the view is built is ReloadRunnable2, posted 400 ms after the
        // shimmer starts.
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new ReloadRunnable2(this), 400);

        recyclerView.addOnScrollListener(new RefreshEnableScrollListener(this));
    }
}
