/*
 * Shows AEPS transactions in a RecyclerView backed by the transactions list, which each fetch
 * clears and refills in place. Loading starts when the view is created, on pull to refresh, on the
 * keyboard's search action and on a tap of the field's clear icon. Every one of these paths calls
 * fetchTransactions, which starts the shimmer and sends the request with the stored token. Both
 * callbacks end in show, which stops the loading state and chooses between the list and the error
 * panel. context and activity are static so the static openRaiseComplaint can start the complaint
 * screen without an instance.
 */
package aeps.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.HashMap;

import aeps.ui.adapter.AepsTransactionsAdapter;
import app.api.ApiUrls;
import app.common.AepsPreferences;
import app.common.ApiClient;
import app.common.ResponseParser;
import app.common.ResultCallback;
import app.model.transaction.AepsTransaction;
import app.res.Drawables;
import app.res.IdRes;
import app.res.Strings;
import in.evletix.R;
import in.evletix.app.aeps.activity.RaiseComplaintActivity;

/**
 * History tab: the agent's latest AEPS transactions, or those matching the searched text, with
 * pull to refresh; each row can check its status, show its receipt or raise a complaint.
 */
public class AepsTransactionsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These statics hold the most recently attached instance's context and activity, and
     * openRaiseComplaint reads them.
     */
    public static Context context;
    public static Activity activity;
    public EditText searchView;
    public SwipeRefreshLayout swipeRefresh;
    public ShimmerFrameLayout shimmerLayout;
    public RecyclerView recyclerView;
    public LinearLayout errorLayout;
    public ArrayList<AepsTransaction> transactions = new ArrayList<>();
    public AepsTransactionsAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AepsTransactionsFragment.context = context;
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        // The statics are cleared only if they still belong to this fragment, so detaching an
        // older instance after a newer one has attached keeps the newer one's references.
        if (context == getContext()) {
            context = null;
            activity = null;
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aeps_transactions, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorLayout = view.findViewById(IdRes.ll_error);
        shimmerLayout = view.findViewById(IdRes.aeps_shimmer_transactions);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_transactions);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.rv_aeps_transactions);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // transactions is only ever cleared and refilled, never reassigned, and show calls
        // notifyDataSetChanged after each change.
        adapter = new AepsTransactionsAdapter(context, transactions);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollToggleListener(this));

        searchView = view.findViewById(R.id.etSearch);
        searchView.addTextChangedListener(new ClearIconWatcher(this));
        // Returning true consumes the search action; for any other action false is returned so the
        // default handling still runs.
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                fetchTransactions();
                return true;
            }
            return false;
        });
        // A tap on the clear icon at the end of the field empties it and lists the latest again.
        searchView.setOnTouchListener((v, event) -> {
            // Index 2 of getCompoundDrawables is the right-hand drawable. A release counts as a
            // tap on the icon when it lands within the icon's width of the right edge. For
            // example, with a 600 px field and a 48 px icon, x 560 is at or past 552 and clears
            // the field.
            if (event.getAction() == MotionEvent.ACTION_UP && searchView.getCompoundDrawables()[2] != null
                    && event.getX() >= searchView.getWidth() - searchView.getCompoundDrawables()[2].getBounds().width()) {
                searchView.setText("");
                fetchTransactions();
                return true;
            }
            return false;
        });
        // This first load must come after searchView is assigned, because fetchTransactions reads
        // the field's text.
        fetchTransactions();
    }

    @Override
    public void onRefresh() {
        fetchTransactions();
    }

    /** Gets the latest ten transactions, or those matching the search text, from the backend. */
    public void fetchTransactions() {
        // The trimmed text chooses the path segment. Empty text gives top10; otherwise the text
        // goes in as typed, so TX123 requests /aeps/get-transaction-list/TX123/AEPS.
        String search = searchView.getText().toString().trim();
        String mURL = ApiUrls.baseUrl + "/aeps/get-transaction-list/" + (search.isEmpty() ? "top10" : search) + "/AEPS";
        AepsPreferences preferences = new AepsPreferences(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + preferences.getUserToken());
        // Both headers are read from AepsPreferences on each call, so a token saved later is used
        // on the next fetch.
        headers.put("x-data-enc-cred", preferences.getUserRandom());
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        ApiClient.sendRequest(context, mURL, 0, "", new HashMap<>(), headers, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // The list is cleared in both callbacks before show runs, so old rows never
                // remain. A reply that fails isSuccess shows the no-data text, the same as an
                // empty result.
                transactions.clear();
                if (ResponseParser.isSuccess(response)) {
                    transactions.addAll(ResponseParser.parseTransactions(response));
                }
                show(transactions.isEmpty() ? context.getString(Strings.no_data) : null);
            }

            @Override
            public void onError(String message) {
                transactions.clear();
                show(message);
            }
        });
    }

    /** Ends the loading state and shows the list, or the error panel with the message. */
    void show(String error) {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        adapter.notifyDataSetChanged();
        // Exactly one of the list and the error panel is visible: a null error shows the list.
        recyclerView.setVisibility(error == null ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(error == null ? View.GONE : View.VISIBLE);
        if (error != null) {
            ((ImageView) errorLayout.findViewById(IdRes.imgError)).setImageResource(Drawables.ic_no_data);
            ((MaterialTextView) errorLayout.findViewById(IdRes.labelErrorTitle)).setText(error);
        }
    }

    /** Opens the complaint screen for a transaction; the host activity gets the result (request 100). */
    public static void openRaiseComplaint(String complaintType, boolean isService, String transactionId) {
        // This uses the static context and activity, so it works only while an instance is
        // attached.
        Intent intent = new Intent(context, RaiseComplaintActivity.class);
        intent.putExtra("complaintType", complaintType);
        intent.putExtra("isService", isService);
        intent.putExtra("transactionId", transactionId);
        activity.startActivityForResult(intent, 100);
    }
}
