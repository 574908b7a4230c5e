/*
 * Shows the user's bill payment transactions in a list, with a shimmer placeholder,
 * pull-to-refresh, a search field and an error panel. Each load is posted 400 ms after the shimmer
 * is shown. The first load comes from onViewCreated and later ones from onRefresh; both call the
 * static loadTransactions, which sends the request with a TransactionResponseCallback. A search
 * key press posts a FetchSearchRunnable instead. Those helper classes read this fragment's public
 * views, lists and static context directly, so they must run while the views exist.
 * TransactionResponseCallback puts the fetched rows in fullList and copies them into displayList,
 * the list the adapter is given.
 */
package app.bbps.ui;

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

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import app.bbps.Colors;
import app.resources.Drawable2;
import app.bbps.Ids;
import app.bbps.Layouts;
import app.bbps.Strings;
import app.bbps.adapter.TransactionAdapter;
import app.bbps.config.ApiUrls;
import e.a.d.c.data.BillTransaction;
import app.util.ApiClient;
import app.util.PreferenceStore;
import app.util.UiUtils;
import app.connectivity.NetworkUtils;
import app.helpers.ViewUtils;

import in.evletix.app.bbps.activity.RaiseComplaintScreen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnRefreshListener so the SwipeRefreshLayout can call onRefresh when the user pulls
 * down.
 */
public class BbpsTransactionFragment extends PickerFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = BbpsTransactionFragment.class.getSimpleName();
    /**
     * These are static so the static helpers and the separate runnable and callback classes can
     * reach a context. They are set on every attach, so they always refer to the most recently
     * attached instance; that instance clears them on detach, and a load that fires after detach
     * does nothing.
     */
    public static Activity activity;
    public static Context appContext;
    public LinearLayout errorLayout;
    public TransactionAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Holds every row from the latest transaction load; tapping the clear icon copies it back into
     * displayList. TransactionResponseCallback replaces this object with the parsed list rather
     * than refilling it, so other code should not hold on to a reference to it.
     */
    public ArrayList<BillTransaction> fullList = new ArrayList<>();
    /**
     * In this code this list is only cleared and refilled in place, each time followed by
     * notifyDataSetChanged, and is never reassigned.
     */
    public ArrayList<BillTransaction> displayList = new ArrayList<>();
    public ImageView errorImage;
    public MaterialTextView errorTitle, errorSubTitle;
    public SwipeRefreshLayout swipeRefresh;
    public ShimmerFrameLayout shimmerLayout;
    public RecyclerView recyclerView;
    public EditText searchView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both statics are overwritten on each attach, so an instance attached later takes them
        // over from an earlier one.
        appContext = context;
        activity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(Layouts.fragment_bbpstransaction, container, false);
    }

        @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Error Layout Initialization
        errorLayout = view.findViewById(Ids.ll_error);
        errorImage = errorLayout.findViewById(Ids.imgError);
        errorTitle = errorLayout.findViewById(Ids.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(Ids.labelErrorSubTitle);

        shimmerLayout = view.findViewById(Ids.aeps_shimmer_transactions);
        swipeRefresh = view.findViewById(Ids.swipe_refresh_transaction);
        // Started here so the placeholder animates before the first load; every response path
        // stops it only while isShimmerStarted() is true.
        shimmerLayout.startShimmer();
        swipeRefresh.setColorSchemeColors(getResources().getColor(Colors.colorAccent), getResources().getColor(Colors.colorPrimary), getResources().getColor(Colors.colorPrimaryDark));
        swipeRefresh.setProgressBackgroundColorSchemeResource(Colors.colorCardBackground);
        swipeRefresh.setOnRefreshListener(this);

        searchView = view.findViewById(Ids.aeps_transaction_search_view);
        searchView.setLongClickable(false);
        searchView.setTextIsSelectable(false);
        // The watcher sets the close icon as the field's end drawable while text is present; the
        // touch listener below acts only when that drawable exists.
        searchView.addTextChangedListener(new SearchTextWatcher2(this));

        // Treats an ACTION_UP whose raw x lies within the end icon's width of the field's right
        // edge as a tap on the clear icon, then clears the query and restores the full list. For
        // example, with a right edge of 1000 and an icon width of 48, any x of 952 or more counts.
        // Returning true consumes the touch; returning false lets the field handle it normally.
        searchView.setOnTouchListener((v, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (searchView.getCompoundDrawables()[2] != null) {
                        if (event.getRawX() >= (searchView.getRight() - searchView.getCompoundDrawables()[2].getBounds().width())) {
                            searchView.setText("");
                            displayList.clear();
                            displayList.addAll(fullList);
                            adapter.notifyDataSetChanged();
                            // Clearing also hides an error panel left from a failed search and
                            // shows the list again.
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

        // The search key starts a server search, not a local filter. While the shimmer runs a load
        // is already pending, so the key press is ignored; it still returns true, so the key is
        // consumed.
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    // FetchSearchRunnable reads the field text when it runs, 400 ms later, not at
                    // the moment the key is pressed.
                    ViewUtils.startShimmer(shimmerLayout).postDelayed(new FetchSearchRunnable(this), 400);
                    UiUtils.hideKeyboard(activity, view);
                }

                return true;
            }
            return false;
        });

        // Looked up after the listeners above are set; they read recyclerView only when they fire,
        // and by then it is assigned.
        recyclerView = view.findViewById(Ids.rvHistory);
        recyclerView.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given displayList; the callbacks refill that same list and then notify
        // the adapter.
        adapter = new TransactionAdapter(appContext, displayList);
        recyclerView.setAdapter(adapter);

        // The list and the error panel stay hidden, and the shimmer stays shown, until a response
        // or failure path swaps them.
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);


        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The first load runs 400 ms later through the handler from ViewUtils.startShimmer.
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new RefreshRunnable(this), 400);

        recyclerView.addOnScrollListener(new ScrollEnabledListener(this));
    }

    /**
     * Fills the error panel only; callers make errorLayout visible themselves. Glide loads the
     * image through appContext, so this needs an attached instance.
     */
    public final void showError(Drawable icon, String title, String subTitle) {
        Glide.with(appContext).load(icon).into(errorImage);
        errorTitle.setText(title);
        errorSubTitle.setText(subTitle);
    }

    @Override
    public void onDetach() {
        // The comparison means that if another instance attached after this one, its references
        // survive this detach.
        if (appContext == getContext()) {
            appContext = null;
            activity = null;
        }
        super.onDetach();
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

    /**
     * Requests the top transactions list with no parameters and the stored user token as a Bearer
     * header. When the network is up, TransactionResponseCallback handles the reply. When it is
     * down, or when building the request throws, this shows the matching error panel and stops the
     * refresh spinner.
     */
    public static void loadTransactions(BbpsTransactionFragment fragment) {
        if (appContext == null) return;
        try {
            // The store is built with the context before the token is read through the static
            // getter; the instance itself is not kept.
            new PreferenceStore(appContext);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", "Bearer " + PreferenceStore.getUserToken());
            HashMap<String, String> paramsMap = new HashMap<>();
            String mURL = ApiUrls.top10TransactionsUrl;
            Log.e(TAG, "mURL: " + mURL);

            if (NetworkUtils.isNetworkAvailable(appContext)) {
                ApiClient.sendRequest(appContext, mURL, 0, "", paramsMap, headerMap, new TransactionResponseCallback(fragment));
            } else {
                // The panels change only while the shimmer runs, so a load that finds it stopped
                // leaves the current views as they are; the spinner is stopped either way.
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(appContext.getResources().getDrawable(Drawable2.ic_no_internet),
                            appContext.getResources().getString(Strings.no_internet),
                            "Please check your internet settings.");
                }

                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // Any failure while building or sending the request ends here and shows the warning
            // icon with the generic message, under the same shimmer check.
            e.printStackTrace();

            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(appContext.getResources().getDrawable(Drawable2.ic_warning),
                        "Error Occurred", fragment.getResources().getString(Strings.something_wrong));
            }

            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner started by the pull stays until a response or failure path clears it; the
        // list is hidden and the shimmer shown before the delayed reload.
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        ViewUtils.startShimmer(shimmerLayout).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTransactions(BbpsTransactionFragment.this);
            }
        }, 400);
    }
    /**
     * Opens the complaint screen with request code 100, so the result arrives in the host
     * activity's onActivityResult. The optional flag is passed under the key isService. This needs
     * the static activity set by an attached instance.
     */
    public static void openRaiseComplaint(String name, boolean optional, String transId) {
        Intent intent = new Intent(appContext, RaiseComplaintScreen.class);
        Bundle args = new Bundle();
        args.putString("complaintType", name);
        args.putBoolean("isService", optional);
        args.putString("transactionId", transId);
        intent.putExtras(args);
        activity.startActivityForResult(intent, 100);
    }



}
