/*
 * Lists recent transactions in a searchable RecyclerView with pull-to-refresh. Once the view is
 * created a shimmer placeholder shows, and 400 ms later RefreshRunnable3 starts the first load.
 * Pull-to-refresh calls loadTransactions after the same delay, and the keyboard's search action
 * runs RechargeFetchTask. loadTransactions sends the request through ListResponseCallback when the
 * network is up; otherwise it swaps the shimmer for an error panel. The adapter renders
 * filteredItems, while items keeps the full list that the clear icon restores.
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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.TransactionAdapter2;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.SessionPreferences;
import app.data.model.Review;

import in.evletix.R;
import in.evletix.activity.RaiseComplaintScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionHistoryFragment3 extends CallbackFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static so that openComplaint and loadTransactions can reach them without an instance;
     * onAttach overwrites them, so they follow the most recently attached fragment; onDetach
     * clears them when they still belong to that fragment's host.
     */
    public static Context context;
    public static Activity activity;
    public static final String TAG = TransactionHistoryFragment3.class.getSimpleName();

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    /**
     * Holds every loaded entry; filteredItems is the subset the adapter shows, and it is refilled
     * from items when the search is cleared.
     */
    public ArrayList<Review> items = new ArrayList<>();
    public ArrayList<Review> filteredItems = new ArrayList<>();
    public TransactionAdapter2 adapter;
    public LinearLayoutManager layoutManager;
    public ShimmerFrameLayout shimmerLayout;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public MaterialTextView errorTitle,errorSubtitle;
    public EditText searchView;

    public TransactionHistoryFragment3() {
    }

    /**
     * Needs an attached fragment, because it reads the static context and activity set in
     * onAttach. The result returns to that activity under request code 100.
     */
    public static void openComplaint(String complaintType,boolean isService, String mTransactionID){
        Intent mIntent = new Intent(context, RaiseComplaintScreen.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("complaintType",complaintType);
        mBundle.putBoolean("isService",isService);
        mBundle.putString("transactionId",mTransactionID);
        mIntent.putExtras(mBundle);
        activity.startActivityForResult(mIntent, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_transaction, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Qualified with the class name because the parameter hides the static field.
        TransactionHistoryFragment3.context = context;
        // getActivity() returns the host here because super.onAttach has already run.
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorLayout = view.findViewById(R.id.ll_error);
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubtitle = errorLayout.findViewById(R.id.labelErrorSubTitle);
        shimmerLayout = view.findViewById(R.id.aeps_shimmer_transactions);
        shimmerLayout.startShimmer();
        swipeRefresh = view.findViewById(R.id.swipe_refresh_transaction);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent),getResources().getColor(R.color.colorPrimary),getResources().getColor(R.color.colorPrimaryDark));
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.colorCardBackground);
        swipeRefresh.setOnRefreshListener(this);
        searchView = view.findViewById(R.id.aeps_transaction_search_view);
        searchView.setTextIsSelectable(false);
        searchView.addTextChangedListener(new SearchClearIconWatcher(this));
        // Tapping the right-hand drawable clears the search and restores the full list
        searchView.setOnTouchListener((v, event) -> {
            boolean handled = false;
            try {
                // Index 2 of getCompoundDrawables is the right-hand drawable; without one, touches
                // are not handled.
                if (event.getAction() == MotionEvent.ACTION_UP && searchView.getCompoundDrawables()[2] != null) {
                    // A tap counts only when its raw x lies within the drawable's width of the
                    // view's right edge: with a right edge of 1080 and a 48 px icon, x ≥ 1032 is
                    // accepted.
                    if (event.getRawX() >= (searchView.getRight() - searchView.getCompoundDrawables()[2].getBounds().width())) {
                        searchView.setText("");
                        filteredItems.clear();
                        filteredItems.addAll(items);
                        adapter.notifyDataSetChanged();
                        // If the error panel is showing, it gives way to the restored list.
                        if(errorLayout.getVisibility() == View.VISIBLE){
                            errorLayout.setVisibility(View.GONE);
                            shimmerLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        // Only an accepted ACTION_UP returns true and is consumed; every other
                        // touch returns false, so normal editing goes on.
                        handled = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return handled;
        });
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A search while the shimmer is running is ignored, so it does not start a second,
                // overlapping load.
                if(!(shimmerLayout.isShimmerStarted())) {
                    shimmerLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    ViewUtils.startShimmer(shimmerLayout).postDelayed(new RechargeFetchTask(this), 400);
                    AppUtils.hideKeyboard(activity, view);
                }
                // Returning true for the search action marks it handled.
                return true;
            }
            return false;
        });
        recyclerView = view.findViewById(R.id.rvHistory);
        recyclerView.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // The adapter holds filteredItems, so changes to that list show up after
        // notifyDataSetChanged.
        adapter = new TransactionAdapter2(context, filteredItems);
        recyclerView.setAdapter(adapter);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // First load: the list stays hidden behind the shimmer until RefreshRunnable3 runs 400 ms
        // later.
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new RefreshRunnable3(this), 400);
        // Adding Listener
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
    }


    /**
     * Loads the icon into errorImage with Glide and sets both error texts; callers make
     * errorLayout visible themselves.
     */
    public final void showError(Drawable icon,String errorMsg,String subErrorMsg){
        com.bumptech.glide.Glide.with(context).load(icon).into(errorImage);
        errorTitle.setText(errorMsg);
        errorSubtitle.setText(subErrorMsg);
    }


    /**
     * Static, so it is given the fragment whose views it updates.
     */
    public static void loadTransactions(TransactionHistoryFragment3 mContext) {
        // Returns at once when onDetach has cleared context, such as when a delayed call fires
        // after the fragment has left.
        if (context == null) return;
        try {
            SessionPreferences sessionPreferences = new SessionPreferences(context);
            HashMap<String, String> headers = new HashMap<>();
            // The session's user token goes into the Authorization header as a Bearer value.
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> params = new HashMap<>();
            String mURL = ApiUrls.mobileRechargeTop10Url;
            Log.e(TAG,"mURL: "+mURL);
            // When the network is available, the request is sent with method argument 0 and an
            // empty body, and ListResponseCallback receives the fragment.
            if (app.connectivity.NetworkUtils.isNetworkAvailable(context))
                ApiClient.request(context, mURL, 0, "", params, headers, new ListResponseCallback(mContext));
            else {
                // The error panel replaces the list only while the shimmer is running, as it is
                // during each load.
                if (mContext.shimmerLayout.isShimmerStarted()) {
                    mContext.shimmerLayout.stopShimmer();
                    mContext.shimmerLayout.setVisibility(View.GONE);
                    mContext.recyclerView.setVisibility(View.GONE);
                    mContext.errorLayout.setVisibility(View.VISIBLE);
                    mContext.showError(context.getResources().getDrawable(R.drawable.ic_no_internet),context.getResources().getString(R.string.no_internet),"Please check your internet settings.");
                }
                // Stops the pull-to-refresh spinner whether or not the error panel was shown.
                if(mContext.swipeRefresh.isRefreshing()){
                    mContext.swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // Any failure while building or sending the request shows a generic warning panel,
            // again only while the shimmer is running.
            e.printStackTrace();
            if (mContext.shimmerLayout.isShimmerStarted()) {
                mContext.shimmerLayout.stopShimmer();
                mContext.shimmerLayout.setVisibility(View.GONE);
                mContext.recyclerView.setVisibility(View.GONE);
                mContext.errorLayout.setVisibility(View.VISIBLE);
                mContext.showError(context.getResources().getDrawable(R.drawable.ic_warning),"Error Occurred",mContext.getResources().getString(R.string.something_wrong));
            }
            if(mContext.swipeRefresh.isRefreshing())
                mContext.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Hides the list and the error panel behind the shimmer before reloading.
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // loadTransactions runs 400 ms later; if the fragment detaches in the meantime, it returns
        // on the null context.
        ViewUtils.startShimmer(shimmerLayout).postDelayed( () ->{
            loadTransactions(this);
        }, 400);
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The check comes before super.onDetach, so getActivity() still returns this fragment's
        // host when it is compared.
        if (activity == getActivity()) {
            TransactionHistoryFragment3.context = null;
            activity = null;
        }
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
