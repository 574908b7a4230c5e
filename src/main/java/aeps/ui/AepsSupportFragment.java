/*
 * Loads complaint records from the complain-report-get endpoint and lists them, filtered by search
 * text, a from/to date range and a status chip. Swipe refresh, resume, chip change, keyboard
 * search and the clear icon all read the current filter views and call fetchComplaints.
 * fetchComplaints shows a shimmer placeholder, sends the request with token headers taken from
 * AepsPreferences, and ends by showing either the list or the error layout and stopping the
 * refresh spinner. The context, activity, token and credential are static: onAttach must store the
 * context before onCreate reads preferences through it. All view fields are bound in
 * onViewCreated, so fetchComplaints needs that to have run. Parsed rows become ReceiptFields
 * objects in the complaints list, which the adapter is given.
 */
package aeps.ui;

import app.api.ApiUrls;
import app.connectivity.NetworkUtils;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import app.aeps.module.core.R;
import aeps.ui.adapter.ComplaintsAdapter;
import app.model.transaction.ReceiptFields;
import app.common.AepsPreferences;
import app.common.ApiClient;
import app.common.AppUtils;
import app.common.ItemClickSupport;
import app.common.ResponseParser;
import app.common.ResultCallback;
import app.helpers.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AepsSupportFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChipGroup.OnCheckedChangeListener{

    public static final String TAG = AepsSupportFragment.class.getSimpleName();
    /**
     * Static, so every instance shares these values, and a later attach or create overwrites them
     * for all of them. The instance that set the context and activity clears them on detach.
     */
    public static Context appContext;
    public static Activity activity;
    public static String authToken;
    public static String encryptedCredential;

    /**
     * Static like the fields above. It is set true by the clear icon and false by keyboard search
     * and chip changes, then reused as is by onRefresh and onResume, so a later swipe repeats
     * whichever kind of query ran last.
     */
    public static Boolean searchFlag = false;
    /**
     * Filled in place by fetchComplaints, which clears it at the start of every reply; this same
     * list object is given to ComplaintsAdapter in onViewCreated.
     */
    public ArrayList<Object> complaints = new ArrayList<>();
    public RecyclerView complaintList;
    public LinearLayoutManager layoutManager;
    public ComplaintsAdapter adapter;

    public ShimmerFrameLayout shimmerLayout;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout filterLayout, errorLayout;
    public EditText searchView, fromDate, toDate;
    public ChipGroup filterChips;
    public ImageView errorImage;
    public MaterialTextView errorTitle, errorSubTitle;
    public FloatingActionButton raiseComplaintFab;
    public SimpleDateFormat dateFormat;
    public DatePickerDialog.OnDateSetListener dateSetListener;
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Id of the chip checked before the current one; -1 until the first chip change, and
     * re-checked when the user unchecks the selected chip.
     */
    public int lastCheckedChip = -1;

    @Override
    public void onRefresh() {
        // Reruns the query with whatever the filter views now hold and the last searchFlag; the
        // spinner is stopped inside fetchComplaints once the reply or failure is handled.
        fetchComplaints(searchFlag, ViewUtils.getTrimmedText(searchView),
                AppUtils.formatDateDashed(fromDate.getText().toString().trim()),
                AppUtils.formatDateDashed(toDate.getText().toString().trim()),
                mapChipToStatus(filterChips.getCheckedChipId()));
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        if (checkedId == -1) {
            // keep a chip selected: re-check the previous one
            group.check(lastCheckedChip);
            // Leaving here skips both the fetch and the lastCheckedChip update, so the remembered
            // id is still the one just restored.
            return;
        }
        // A chip change only queries when both dates have text; otherwise a toast asks for them,
        // but lastCheckedChip is still updated below.
        if (ViewUtils.isTextEmpty(fromDate)
                || ViewUtils.isTextEmpty(toDate))
            Toast.makeText(appContext, "Fill all fields.",
                    Toast.LENGTH_SHORT).show();
        else {
            // A chip change is a filter query, not a cleared search, so searchFlag goes back to
            // false for this and later refreshes.
            searchFlag = false;
            fetchComplaints(searchFlag, ViewUtils.getTrimmedText(searchView),
                    AppUtils.formatDateDashed(fromDate.getText().toString().trim()),
                    AppUtils.formatDateDashed(toDate.getText().toString()).trim(),
                    mapChipToStatus(checkedId));
        }
        lastCheckedChip = checkedId;
    }

    // Maps the selected filter chip to the complaint status id sent to the API
    public final int mapChipToStatus(int checkedId) {
        int status;
        // E.g. the open chip gives 5 and the closed chip 6; the all chip, an unknown id, or -1
        // when no chip is checked all give 0.
        if (checkedId == R.id.aeps_support_chip_all) {
            status = 0;
        } else if (checkedId == R.id.aeps_support_chip_closed) {
            status = 6;
        } else if (checkedId == R.id.aeps_support_chip_inprogress) {
            status = 7;
        } else if (checkedId == R.id.aeps_support_chip_open) {
            status = 5;
        } else {
            status = 0;
        }
        return status;
    }

    /**
     * Starts one complaint query and moves the screen through its states: shimmer while waiting,
     * then the list, a no-data message, the server's error text or a generic error, with results
     * arriving through the ResultCallback. Each exit path switches to the error layout only if the
     * shimmer is still running, so the first path that stops it decides what stays on screen. Each
     * path also stops the swipe spinner if it is spinning.
     */
    public final void fetchComplaints(Boolean searchFlag, String searchText,
                                  String fromDateText, String toDateText,
                                  int statusId) {
        try {
            // List and error are hidden first so stale rows or an old message never show behind
            // the placeholder.
            errorLayout.setVisibility(View.GONE);
            complaintList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            HashMap<String, String> headers = new HashMap<>();
            // Both values come from the static fields filled in onCreate.
            headers.put("Authorization", "Bearer " + authToken);
            headers.put("x-data-enc-cred", encryptedCredential);

            // No parameters are sent; every filter is a path segment of the URL below. E.g.
            // searchFlag false, empty search and status 5 give a path ending in /false/null/, then
            // the from and to texts, then /5. Only the search text goes through Uri.encode; the
            // date texts are used as formatDateDashed returned them.
            HashMap<String, String> params = new HashMap<>();

            // empty filters are sent as the literal "null" path segment
            String mURL = ApiUrls.baseUrl + "/Complain/complain-report-get" + "/" +
                    searchFlag + "/" +
                    (searchText.equalsIgnoreCase("") ? null : Uri.encode(searchText)) + "/" +
                    (fromDateText.equalsIgnoreCase("") ? null : fromDateText) + "/" +
                    (toDateText.equalsIgnoreCase("") ? null : toDateText) + "/" +
                    statusId;
            Log.e(TAG, "mURL: " + mURL);

            // Without a network no request is sent and the no-internet message is shown instead
            // (else branch below).
            if (NetworkUtils.isNetworkAvailable(appContext))
                ApiClient.sendRequest(appContext, mURL,
                        0, null,
                        params, headers,
                        new ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // Cleared before any check, so a failed or empty reply also leaves
                                // the list empty instead of keeping the previous rows.
                                complaints.clear();
                                try {
                                    if (response != null && !response.equalsIgnoreCase("")) {
                                        JSONObject jsonData;
                                        Log.e("onSuccessResponse: ", response);
                                        if (ResponseParser.isSuccess(response)) {
                                            jsonData = new JSONObject(ResponseParser.getResponseData(response));
                                            // getJSONArray throws when action_data is missing or
                                            // not an array, which lands in the catch below and
                                            // shows the generic error.
                                            final JSONArray jsonArray = jsonData.getJSONArray("action_data");
                                            // An empty array is treated as a no-data result, not
                                            // an error (else branch).
                                            if (jsonArray.length() != 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    try {
                                                        // getJSONObject throws if element i is not an
                                                        // object; the catch shows the generic error, and the
                                                        // loop still goes on with the next element.
                                                        JSONObject j = jsonArray.getJSONObject(i);
                                                        // A missing or null field is shown as "".
                                                        complaints.add(new ReceiptFields(
                                                                fieldText(j, "created_on"),
                                                                fieldText(j, "complain_id"),
                                                                fieldText(j, "complain_type_id"),
                                                                fieldText(j, "complain_type_name"),
                                                                fieldText(j, "transaction_id"),
                                                                fieldText(j, "issue_id"),
                                                                fieldText(j, "issue_name"),
                                                                fieldText(j, "comments"),
                                                                fieldText(j, "status"),
                                                                fieldText(j, "status_name"),
                                                                fieldText(j, "remarks"),
                                                                fieldText(j, "inserted_by")));
                                                    } catch (JSONException j) {
                                                        j.printStackTrace();
                                                        // Stopping the shimmer here makes the check after
                                                        // the loop fail, so the error layout stays visible
                                                        // while the adapter still gets the rows that did
                                                        // parse.
                                                        if (shimmerLayout.isShimmerStarted()) {
                                                            shimmerLayout.stopShimmer();
                                                            shimmerLayout.setVisibility(View.GONE);
                                                            complaintList.setVisibility(View.GONE);
                                                            errorLayout.setVisibility(View.VISIBLE);
                                                            showError(appContext.getResources()
                                                                            .getDrawable(R.drawable.ic_warning),
                                                                    "Error Occurred",
                                                                    getResources().getString(R.string.something_wrong));
                                                        }
                                                        if (swipeRefresh.isRefreshing())
                                                            swipeRefresh.setRefreshing(false);
                                                    }
                                                }

                                                // One full refresh after the loop, since rows are
                                                // only appended to the list cleared above.
                                                adapter.notifyDataSetChanged();
                                                if (shimmerLayout.isShimmerStarted()) {
                                                    shimmerLayout.stopShimmer();
                                                    shimmerLayout.setVisibility(View.GONE);
                                                    errorLayout.setVisibility(View.GONE);
                                                    complaintList.setVisibility(View.VISIBLE);
                                                }
                                                if (swipeRefresh.isRefreshing())
                                                    swipeRefresh.setRefreshing(false);
                                            } else {
                                                Log.e(TAG, "onSuccess: null Array");
                                                if (shimmerLayout.isShimmerStarted()) {
                                                    shimmerLayout.stopShimmer();
                                                    shimmerLayout.setVisibility(View.GONE);
                                                    complaintList.setVisibility(View.GONE);
                                                    errorLayout.setVisibility(View.VISIBLE);
                                                    showError(appContext.getResources().getDrawable(R.drawable.ic_no_data),
                                                            appContext.getResources().getString(R.string.no_data),
                                                            "We can't find anything matching your search.");
                                                }
                                                if (swipeRefresh.isRefreshing())
                                                    swipeRefresh.setRefreshing(false);
                                            }
                                        } else {
                                            String errorMessage = ResponseParser.getErrorMessage(response);
                                            // getErrorMessage gives "" (never null) when the
                                            // reply has no message.
                                            if (errorMessage != null) {
                                                // The server's own message becomes the subtitle of
                                                // the error layout.
                                                Log.e(TAG, "onSuccess: " + errorMessage);
                                                if (shimmerLayout.isShimmerStarted()) {
                                                    shimmerLayout.stopShimmer();
                                                    shimmerLayout.setVisibility(View.GONE);
                                                    complaintList.setVisibility(View.GONE);
                                                    errorLayout.setVisibility(View.VISIBLE);
                                                    showError(appContext.getResources()
                                                                    .getDrawable(R.drawable.ic_warning),
                                                            "Error Occurred", errorMessage);
                                                }
                                                if (swipeRefresh.isRefreshing())
                                                    swipeRefresh.setRefreshing(false);
                                            }
                                        }
                                    } else {
                                        // A null or empty body is shown like a search with no
                                        // matches, not as an error.
                                        Log.e(TAG, "onSuccess: null response");
                                        if (shimmerLayout.isShimmerStarted()) {
                                            shimmerLayout.stopShimmer();
                                            shimmerLayout.setVisibility(View.GONE);
                                            complaintList.setVisibility(View.GONE);
                                            errorLayout.setVisibility(View.VISIBLE);
                                            showError(appContext.getResources().getDrawable(R.drawable.ic_no_data),
                                                    appContext.getResources().getString(R.string.no_data),
                                                    "We can't find anything matching your search.");
                                        }
                                        if (swipeRefresh.isRefreshing())
                                            swipeRefresh.setRefreshing(false);
                                    }
                                } catch (Exception j) {
                                    // Catches anything thrown while parsing the reply, such as
                                    // invalid JSON, and shows the generic message.
                                    j.printStackTrace();
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        complaintList.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(appContext.getResources().getDrawable(R.drawable.ic_warning),
                                                "Error Occurred", appContext.getResources()
                                                        .getString(R.string.something_wrong));
                                    }
                                    if (swipeRefresh.isRefreshing())
                                        swipeRefresh.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // Request failures reported by ApiClient land here, and their
                                // message is shown as the subtitle.
                                Log.e(TAG, "onErrorResponse: " + message);
                                // ApiClient never passes a null message.
                                if (message != null) {
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        complaintList.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(appContext.getResources()
                                                        .getDrawable(R.drawable.ic_warning),
                                                "Error Occurred", message);
                                    }
                                    if (swipeRefresh.isRefreshing())
                                        swipeRefresh.setRefreshing(false);
                                }
                            }
                        });
            else {
                if (shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    complaintList.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    showError(appContext.getResources().getDrawable(R.drawable.ic_no_internet),
                            appContext.getResources().getString(R.string.no_internet),
                            "Please check your internet settings.");
                }
                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            // Catches failures while setting up the request, e.g. a null searchText making
            // equalsIgnoreCase throw, before anything is sent.
            e.printStackTrace();
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                complaintList.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                showError(appContext.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred", appContext.getResources()
                                .getString(R.string.something_wrong));
            }
            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Fills the error layout's image and texts only; every caller makes errorLayout visible
     * itself. The image is loaded through Glide with the static appContext.
     */
    public final void showError(Drawable drawable, String title, String subTitle) {
        Glide.with(appContext).load(drawable).into(errorImage);
        errorTitle.setText(title);
        errorSubTitle.setText(subTitle);
    }

    /**
     * isNull covers both a missing key and JSON null; other values go through String.valueOf, so a
     * number 7 becomes "7" and a nested object becomes its JSON text.
     */
    private static String fieldText(JSONObject j, String key) {
        return j.isNull(key) ? "" : String.valueOf(j.opt(key));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreate, which reads preferences through this stored context.
        AepsSupportFragment.appContext = context;
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Token and credential are read once per creation of the fragment, so a later change in
        // preferences is only picked up when onCreate runs again.
        AepsPreferences manager = new AepsPreferences(appContext);
        authToken = manager.getUserToken();
        encryptedCredential = manager.getUserRandom();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aeps_support,
                container, false);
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
        if (appContext == getContext()) {
            appContext = null;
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
        // Reloads on every resume, including the first one after onViewCreated has filled both
        // dates, which is where the initial list load comes from. With either date empty nothing
        // is fetched and the shimmer started in onViewCreated keeps running.
        if (!ViewUtils.isTextEmpty(fromDate)
                && !ViewUtils.isTextEmpty(toDate)) {
            TextUtils.isEmpty(searchView.getText().toString().trim());
            fetchComplaints(searchFlag, ViewUtils.getTrimmedText(searchView),
                    AppUtils.formatDateDashed(fromDate.getText().toString().trim()),
                    AppUtils.formatDateDashed(toDate.getText().toString().trim()),
                    mapChipToStatus(filterChips.getCheckedChipId()));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View mView, Bundle savedInstanceState) {
        // Binds the views, sets the default dates, then wires the listeners. The date text
        // watchers are added only after both dates are set, so filling the defaults does not
        // trigger them.
        super.onViewCreated(mView, savedInstanceState);

        raiseComplaintFab = mView.findViewById(R.id.fabRaiseComplaint);

        filterLayout = mView.findViewById(R.id.aeps_support_ll_filter);
        filterLayout.setVisibility(View.VISIBLE);

        toDate = mView.findViewById(R.id.aeps_support_to_date);
        fromDate = mView.findViewById(R.id.aeps_support_from_date);
        filterChips = mView.findViewById(R.id.aeps_support_chip_group);
        filterChips.setSingleSelection(true);
        // The current date from AppUtils.getCurrentDate is parsed below as MM/dd/yyyy and shown
        // here through formatDateDisplay.
        toDate.setText(AppUtils.formatDateDisplay(AppUtils.getCurrentDate()));

        // default "from" date is one week before today
        String date = AppUtils.getCurrentDate();
        SimpleDateFormat df = new SimpleDateFormat(
                "MM/dd/yyyy", Locale.US);
        Date currentDate;
        try {
            currentDate = df.parse(date);
            // 86400000 ms is one day, so 7 days is 604,800,000 ms, which still fits in an int. The
            // result goes into the shared AppUtils.currentDate; if parsing fails, that field keeps
            // its previous value and the line below formats that instead.
            AppUtils.currentDate = new Date(currentDate.getTime() - (86400000 * 7));
        } catch (Exception e) {
            e.printStackTrace();
        }
        fromDate.setText(AppUtils.formatDateDisplay(df.format(AppUtils.currentDate)));

        searchView = mView.findViewById(R.id.aeps_support_search_view);
        searchView.setLongClickable(false);
        searchView.setTextIsSelectable(false);
        searchView.addTextChangedListener(new SearchTextWatcher(this));
        searchView.setOnTouchListener((v, event) -> {
            try {
                // tap on the trailing clear icon empties the search
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                    // close icon that SearchTextWatcher sets. A lift counts as a tap on it when
                    // its x is at or past the view's right edge minus the icon width, e.g. right
                    // 1000 and a 48 px icon accept x from 952.
                    if (searchView.getCompoundDrawables()[2] != null && event.getRawX() >=
                            (searchView.getRight() - searchView.getCompoundDrawables()[2].getBounds().width())) {
                        searchView.setText("");
                        // Clearing sets searchFlag true and refetches with empty search text;
                        // returning true consumes the touch so the field does not also handle it.
                        searchFlag = true;
                        fetchComplaints(searchFlag, searchView.getText().toString().trim(),
                                AppUtils.formatDateDashed(fromDate.getText().toString().trim()),
                                AppUtils.formatDateDashed(toDate.getText().toString().trim()),
                                mapChipToStatus(filterChips.getCheckedChipId()));
                        AppUtils.hideKeyboard(activity, mView);
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A keyboard search is ignored while the shimmer runs, so no second request starts
                // during a load; the search action is still reported as handled.
                if (!shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.setVisibility(View.VISIBLE);
                    complaintList.setVisibility(View.GONE);
                    shimmerLayout.startShimmer();
                    searchFlag = false;
                    fetchComplaints(searchFlag, ViewUtils.getTrimmedText(searchView),
                            AppUtils.formatDateDashed(fromDate.getText().toString().trim()),
                            AppUtils.formatDateDashed(toDate.getText().toString().trim()),
                            mapChipToStatus(filterChips.getCheckedChipId()));
                    AppUtils.hideKeyboard(activity, mView);
                }
                return true;
            }
            return false;
        });

        fromDate.setOnClickListener(view -> {
            // Both date fields share one calendar and one dateSetListener field. Each click
            // replaces the listener, so the dialog reports back to the field that opened it. The
            // calendar keeps the picked day even when validateDate rejects it, so the next dialog
            // in either field opens on that day.
            dateSetListener = (date1, year, monthOfYear, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                validateDate(fromDate);
            };

            new DatePickerDialog(appContext, dateSetListener, calendar
                    .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        toDate.setOnClickListener(view -> {
            dateSetListener = (date1, year, month, day) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                validateDate(toDate);
            };

            new DatePickerDialog(appContext, dateSetListener, calendar
                    .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        fromDate.addTextChangedListener(new AepsFilterWatcher(this));
        toDate.addTextChangedListener(new AepsFilterWatcherAlt(this));

        errorLayout = mView.findViewById(R.id.ll_error);
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(R.id.labelErrorSubTitle);

        shimmerLayout = mView.findViewById(R.id.aeps_shimmer_support);
        // Started at once so the placeholder shows until a fetch result replaces it.
        shimmerLayout.startShimmer();

        swipeRefresh = mView.findViewById(R.id.swipe_refresh_support);
        swipeRefresh.setColorSchemeColors(
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.colorCardBackground);
        swipeRefresh.setOnRefreshListener(this);

        complaintList = mView.findViewById(R.id.rv_aeps_support_complaints);
        complaintList.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(complaintList, 20, RecyclerView.VERTICAL,
                false);
        complaintList.setLayoutManager(layoutManager);
        complaintList.setItemAnimator(new DefaultItemAnimator());
        adapter = new ComplaintsAdapter(appContext, complaints);
        complaintList.setAdapter(adapter);

        // Initial state: only the placeholder is visible until fetchComplaints picks the list or
        // the error layout.
        errorLayout.setVisibility(View.GONE);
        complaintList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        complaintList.addOnScrollListener(new ReportScrollListener(this));

        ItemClickSupport.from(complaintList).onItemClickListener =
                (recyclerView, position, v) -> complaints.get(position);

        raiseComplaintFab.setOnClickListener(new ComplaintClickListener(this));

        filterChips.setOnCheckedChangeListener(this);
    }

    /**
     * Checks a date just picked into the shared calendar and writes it to et only when the new
     * from/to pair passes. Both branches call AppUtils.isDateAfter with the from date first and
     * the to date second: the new from date against the current to text, or the current from text
     * against the new to date. A rejected pick leaves the field unchanged and shows a toast.
     */
    public final void validateDate(EditText et) {
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        if (et.equals(fromDate)) {
            if (AppUtils.isDateAfter(AppUtils.formatDateDisplay(
                    dateFormat.format(calendar.getTime())), toDate.getText().toString().trim()))
                et.setText(AppUtils.formatDateDisplay(dateFormat.format(calendar.getTime())));
            else
                Toast.makeText(appContext, "Please enter valid Date.",
                        Toast.LENGTH_SHORT).show();
        } else if (et.equals(toDate)) {
            if (AppUtils.isDateAfter(ViewUtils.getTrimmedText(fromDate),
                    AppUtils.formatDateDisplay(dateFormat.format(calendar.getTime()))))
                et.setText(AppUtils.formatDateDisplay(dateFormat.format(calendar.getTime())));
            else
                Toast.makeText(appContext, "Please enter valid Date.",
                        Toast.LENGTH_SHORT).show();
        }
    }
}
