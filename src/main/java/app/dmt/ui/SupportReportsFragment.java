/*
 * Fetches the user's support complaints and shows them in a list with a loading shimmer, an error
 * panel and pull-to-refresh. onViewCreated sets the date range to the last seven days and wires
 * the search field, date pickers, status chips and list. onResume, pull-to-refresh, a chip change,
 * the keyboard search action and the search field's clear icon each call searchReports with the
 * current field values. searchReports puts every filter into the URL path, and its listener
 * refills items and switches between list, shimmer and error panel. isPending is static, so a
 * value set by one instance is sent by all.
 */
package app.dmt.ui;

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

import app.dmt.resources.AppColors;
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;
import app.dmt.resources.StringResources;
import app.ui.adapter.ComplaintAdapter;
import app.dmt.api.ApiUrls;
import app.dmt.network.ApiClient;
import app.dmt.network.ItemClickSupport;
import app.dmt.network.PrefsHelper;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;
import app.helpers.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Lists the user's support complaints, filtered by search text, date range and status chip.
 */
public class SupportReportsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ChipGroup.OnCheckedChangeListener {

    public static final String TAG = SupportReportsFragment.class.getSimpleName();
    public static Context appContext;
    public static Activity activity;
    /**
     * Sent as the first path segment of the request URL, as "true" or "false"; the chip handler
     * and the keyboard search action reset it to false.
     */
    public static Boolean isPending = false;
    /**
     * Shared by both date pickers: each opens at the last date picked in either one, and a picked
     * date is written here even when setDateIfValid then rejects it.
     */
    public final Calendar mCalendar = Calendar.getInstance();
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public MaterialTextView errorTitle, errorSubTitle;
    public ShimmerFrameLayout mShimmerLayout;
    public RecyclerView rvComplaints;
    public EditText mTxtAEPSSearchView, mEtxtFromDate, mEtxtToDate;
    public LinearLayout ll_filter;
    public ComplaintAdapter adapter;
    public ArrayList<Object> items = new ArrayList<>();

    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayoutManager linearLayoutManager;
    public ChipGroup chipGroup;
    /**
     * Chip id recorded by onCheckedChanged and used to re-select a chip when the user unchecks the
     * current one; starts at -1, the value of View.NO_ID.
     */
    public int last_selected_id = -1;
    /**
     * Reassigned on every setDateIfValid call.
     */
    public SimpleDateFormat sdf;
    /**
     * Replaced each time a date field is clicked, so it points at the listener for the field
     * opened last.
     */
    public DatePickerDialog.OnDateSetListener date;
    public FloatingActionButton fabRaiseComplaint;

    /**
     * Returns true only when endDate is strictly later than startDate, both parsed as "dd MMM
     * yyyy" in US English; the locals are named the other way round, with startingDate holding
     * endDate. Equal days give false, and any parse failure, including null input, also gives
     * false. A start on the 1st and an end on the 2nd of the same month give true; swapping them
     * gives false.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "dd MMM yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString, Locale.US);
            Date startingDate = df.parse(endDate);
            Date endingDate = df.parse(startDate);

            if (startingDate.after(endingDate)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception pe) {

        }

        return false;
    }

    /**
     * Repeats the current search without touching isPending; the listener in searchReports stops
     * the refresh spinner.
     */
    @Override
    public void onRefresh() {
        searchReports(isPending, ViewUtils.getTrimmedText(mTxtAEPSSearchView),
                UiUtils.toDashedUsDate(mEtxtFromDate.getText().toString().trim()),
                UiUtils.toDashedUsDate(mEtxtToDate.getText().toString().trim()), toStatusCode(chipGroup.getCheckedChipId()));
    }

    @Override
    public void onCheckedChanged(ChipGroup chipGroup, int checkedId) {
        // NO_ID means the user unchecked the selected chip; the previous chip is checked again
        // instead of running a search with no status selected.
        if (checkedId == View.NO_ID) {
            chipGroup.check(last_selected_id);
            return;
        }
        // Both dates must be filled; otherwise only a toast is shown, though last_selected_id is
        // still updated below.
        if (!(ViewUtils.isTextEmpty(mEtxtFromDate)) && !(ViewUtils.isTextEmpty(mEtxtToDate))) {
            isPending = false;
            searchReports(isPending, ViewUtils.getTrimmedText(mTxtAEPSSearchView),
                    UiUtils.toDashedUsDate(mEtxtFromDate.getText().toString().trim()),
                    UiUtils.toDashedUsDate(mEtxtToDate.getText().toString()).trim(), toStatusCode(checkedId));
        } else {
            Toast.makeText(appContext, "Fill all fields.", Toast.LENGTH_SHORT).show();
        }
        last_selected_id = checkedId;
    }

    /**
     * Maps the checked chip to the status number placed in the URL: all 0, open 5, closed 6, in
     * progress 7; any other id, including View.NO_ID, falls back to 0 like all.
     */
    public final int toStatusCode(int checkedChipId) {
        if (checkedChipId == AppIds.aeps_support_chip_all)
            return 0;
        else if (checkedChipId == AppIds.aeps_support_chip_closed)
            return 6;
        else if (checkedChipId == AppIds.aeps_support_chip_inprogress)
            return 7;
        else if (checkedChipId == AppIds.aeps_support_chip_open)
            return 5;
        else return 0;

    }

    /**
     * Hides the list and error panel and starts the shimmer before the request, so the user sees
     * loading until the listener below switches the views.
     */
    public final void searchReports(Boolean isPending, String keyword, String from, String toDate, int statusCode) {
        try {
            errorLayout.setVisibility(View.GONE);
            rvComplaints.setVisibility(View.GONE);
            mShimmerLayout.setVisibility(View.VISIBLE);
            mShimmerLayout.startShimmer();
            PrefsHelper prefsHelper = new PrefsHelper(appContext);
            HashMap<String, String> headers = new HashMap<String, String>();
            // The stored user token is sent as a Bearer token on every request.
            headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());

            HashMap<String, String> params = new HashMap<String, String>();

            // Empty filters are concatenated as null, so the literal text "null" fills their
            // segment. With isPending false, an empty keyword, dates "a" and "b" and status 5, the
            // path ends "/false/null/a/b/5"; a keyword "ab cd" is encoded as "ab%20cd".
            String url = ApiUrls.complainReportUrl + "/"
                    + isPending + "/"
                    + (keyword.equalsIgnoreCase("") ? null : Uri.encode(keyword)) + "/"
                    + (from.equalsIgnoreCase("") ? null : from) + "/"
                    + (toDate.equalsIgnoreCase("") ? null : toDate) + "/"
                    + statusCode;
            Log.e(TAG, "searchUserSupportReports: " + url);
            ApiClient.sendRequest(appContext, url, 0, null, params, headers,
                    new StatusListener() {
                        @Override
                        public void onSuccess(String response) {
                            // Cleared before parsing, so a failed or empty reply leaves no rows
                            // from the previous search.
                            items.clear();
                            try {
                                if (response != null && !response.equalsIgnoreCase("")) {
                                    Log.e("onSuccessResponse: ", response);
                                    if (ResponseParser.isSuccess(response)) {
                                        items.addAll(ResponseParser.parseSupportReports(response.trim()));
                                        // With rows the list is shown, and without rows the
                                        // no-data panel is shown; both cases stop the refresh
                                        // spinner.
                                        if (items.size() > 0) {
                                            adapter.notifyDataSetChanged();
                                            // Views are switched only while the shimmer is
                                            // running, so a reply that arrives after it has
                                            // stopped changes only the data and the spinner.
                                            if (mShimmerLayout.isShimmerStarted()) {
                                                mShimmerLayout.stopShimmer();
                                                mShimmerLayout.setVisibility(View.GONE);
                                                errorLayout.setVisibility(View.GONE);
                                                rvComplaints.setVisibility(View.VISIBLE);
                                            }
                                            if (swipeRefreshLayout.isRefreshing())
                                                swipeRefreshLayout.setRefreshing(false);
                                        } else {
                                            if (mShimmerLayout.isShimmerStarted()) {
                                                mShimmerLayout.stopShimmer();
                                                mShimmerLayout.setVisibility(View.GONE);
                                                rvComplaints.setVisibility(View.GONE);
                                                errorLayout.setVisibility(View.VISIBLE);
                                                showError(appContext.getResources().getDrawable(DrawableRes.ic_no_data), appContext.getResources().getString(StringResources.no_data), "We can't find anything matching your search.");
                                            }
                                            if (swipeRefreshLayout.isRefreshing())
                                                swipeRefreshLayout.setRefreshing(false);
                                        }
                                    } else {
                                        String message = ResponseParser.getErrorMessage(response);
                                        // getErrorMessage gives "" (never null) when the
                                        // reply has no message.
                                        if (message != null) {
                                            Log.e(TAG, "onSuccess: " + message);
                                            if (mShimmerLayout.isShimmerStarted()) {
                                                mShimmerLayout.stopShimmer();
                                                mShimmerLayout.setVisibility(View.GONE);
                                                rvComplaints.setVisibility(View.GONE);
                                                errorLayout.setVisibility(View.VISIBLE);
                                                showError(appContext.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", message);
                                            }
                                            if (swipeRefreshLayout.isRefreshing())
                                                swipeRefreshLayout.setRefreshing(false);
                                        }
                                    }
                                } else {
                                    // A null or empty reply is treated as no data rather than as
                                    // an error.
                                    Log.e(TAG, "onSuccess: " + "null response");
                                    if (mShimmerLayout.isShimmerStarted()) {
                                        mShimmerLayout.stopShimmer();
                                        mShimmerLayout.setVisibility(View.GONE);
                                        rvComplaints.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(appContext.getResources().getDrawable(DrawableRes.ic_no_data), appContext.getResources().getString(StringResources.no_data), "We can't find anything matching your search.");
                                    }
                                    if (swipeRefreshLayout.isRefreshing())
                                        swipeRefreshLayout.setRefreshing(false);

                                }

                            } catch (Exception e) {
                                // Exceptions from parsing or from updating views show the generic
                                // error panel.
                                e.printStackTrace();
                                if (mShimmerLayout.isShimmerStarted()) {
                                    mShimmerLayout.stopShimmer();
                                    mShimmerLayout.setVisibility(View.GONE);
                                    rvComplaints.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    showError(appContext.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", appContext.getResources().getString(StringResources.something_wrong));
                                }
                                if (swipeRefreshLayout.isRefreshing())
                                    swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            ViewUtils.logErrorConcat("onErrorResponse: ", message, TAG);
                            // ApiClient never passes a null message.
                            if (message != null) {
                                if (mShimmerLayout.isShimmerStarted()) {
                                    mShimmerLayout.stopShimmer();
                                    mShimmerLayout.setVisibility(View.GONE);
                                    rvComplaints.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    showError(appContext.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", message);
                                }
                                if (swipeRefreshLayout.isRefreshing())
                                    swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });


        } catch (Exception e) {
            // Failures while building the request, such as a null keyword before the request is
            // sent, show the generic error panel.
            e.printStackTrace();
            if (mShimmerLayout.isShimmerStarted()) {
                mShimmerLayout.stopShimmer();
                mShimmerLayout.setVisibility(View.GONE);
                rvComplaints.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                showError(appContext.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", appContext.getResources().getString(StringResources.something_wrong));
            }
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored in static fields, so the most recently attached instance's context and activity
        // are used by all instances and by ClearIconWatcher; that instance clears them on detach.
        appContext = context;
        activity = getActivity();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(AppLayouts.fragment_dmt_support, container, false);

        return view;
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
        // The comparison is made before super.onDetach(), while getContext() still returns this
        // fragment's context.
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

        // onViewCreated fills both dates, so the first resume loads the list, and every later
        // resume reloads it with the current filters.
        if (!(ViewUtils.isTextEmpty(mEtxtFromDate)) && !(ViewUtils.isTextEmpty(mEtxtToDate))) {
            TextUtils.isEmpty(mTxtAEPSSearchView.getText().toString().trim());
            searchReports(isPending, ViewUtils.getTrimmedText(mTxtAEPSSearchView),
                    UiUtils.toDashedUsDate(mEtxtFromDate.getText().toString().trim()),
                    UiUtils.toDashedUsDate(mEtxtToDate.getText().toString().trim()), toStatusCode(chipGroup.getCheckedChipId()));
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_filter = view.findViewById(AppIds.aeps_support_ll_filter);
        ll_filter.setVisibility(View.VISIBLE);
        mEtxtToDate = view.findViewById(AppIds.aeps_support_to_date);
        mEtxtFromDate = view.findViewById(AppIds.aeps_support_from_date);
        chipGroup = view.findViewById(AppIds.aeps_support_chip_group);
        chipGroup.setSingleSelection(true);
        fabRaiseComplaint = view.findViewById(AppIds.fabRaiseComplaint);
        // The to date defaults to today; the same getTodayDate value is parsed below as MM/dd/yyyy
        // to derive the from date.
        mEtxtToDate.setText(UiUtils.toDayMonthNameDate(UiUtils.getTodayDate()));
        // The from date defaults to one week before today
        String today = UiUtils.getTodayDate();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Date lastWeek;
        try {
            Date todayDate = format.parse(today);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(todayDate);
            // Subtracting from DAY_OF_YEAR carries into the previous month or year: from the 3rd
            // of a month it lands on the 24th to 27th of the month before, depending on that
            // month's length.
            calendar.add(Calendar.DAY_OF_YEAR, -7);
            lastWeek = calendar.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            lastWeek = null;
        }
        mEtxtFromDate.setText(UiUtils.toDayMonthNameDate(format.format(lastWeek)));
        mTxtAEPSSearchView = view.findViewById(AppIds.aeps_support_search_view);
        // Long-press and text selection are turned off for the search field.
        mTxtAEPSSearchView.setLongClickable(false);
        mTxtAEPSSearchView.setTextIsSelectable(false);
        // ClearIconWatcher sets the close icon that the touch handler below tests for.
        mTxtAEPSSearchView.addTextChangedListener(new ClearIconWatcher(this));
        mTxtAEPSSearchView.setOnTouchListener((v, event) -> {
            try {
                // Index 2 of getCompoundDrawables() is the right drawable, which ClearIconWatcher
                // sets; a touch released within that drawable's width of the field's right edge
                // counts as a tap on it.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && mTxtAEPSSearchView.getCompoundDrawables()[2] != null) {
                    if (event.getRawX() >= (mTxtAEPSSearchView.getRight() - mTxtAEPSSearchView.getCompoundDrawables()[2].getBounds().width())) {
                        // Clearing the text also fires ClearIconWatcher with nothing inserted,
                        // which removes the icon; the search then runs with an empty keyword, sent
                        // as "null".
                        mTxtAEPSSearchView.setText("");
                        searchReports(isPending, mTxtAEPSSearchView.getText().toString().trim(),
                                UiUtils.toDashedUsDate(mEtxtFromDate.getText().toString().trim()),
                                UiUtils.toDashedUsDate(mEtxtToDate.getText().toString().trim()), toStatusCode(chipGroup.getCheckedChipId()));
                        UiUtils.hideKeyboard(activity, view);
                        // Returning true stops the field's own touch handling for this tap.
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
        mTxtAEPSSearchView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is handled; while the shimmer is running, as
            // during a load, the key is consumed but no new search starts.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!mShimmerLayout.isShimmerStarted()) {
                    mShimmerLayout.setVisibility(View.VISIBLE);
                    rvComplaints.setVisibility(View.GONE);
                    mShimmerLayout.startShimmer();
                    isPending = false;
                    searchReports(isPending, ViewUtils.getTrimmedText(mTxtAEPSSearchView),
                            UiUtils.toDashedUsDate(mEtxtFromDate.getText().toString().trim()),
                            UiUtils.toDashedUsDate(mEtxtToDate.getText().toString().trim()), toStatusCode(chipGroup.getCheckedChipId()));
                    UiUtils.hideKeyboard(activity, view);
                }

                return true;
            }
            return false;
        });


        mEtxtFromDate.setOnClickListener(v -> {
            // DatePickerDialog months are 0-based like Calendar.MONTH, so monthOfYear is stored as
            // given.
            date = (view1, year, monthOfYear, dayOfMonth) -> {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDateIfValid(mEtxtFromDate);

            };

            int year = mCalendar.get(Calendar.YEAR);
            int monthOfYear = mCalendar.get(Calendar.MONTH);
            int dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);

            // The dialog is built on the static appContext, so the fragment must be attached when
            // a date field is clicked.
            DatePickerDialog dpd = new DatePickerDialog(appContext, date, year, monthOfYear, dayOfMonth);

            dpd.show();
        });
        mEtxtToDate.setOnClickListener(v -> {
            date = (view1, year, monthOfYear, dayOfMonth) -> {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDateIfValid(mEtxtToDate);
            };

            int year = mCalendar.get(Calendar.YEAR);
            int monthOfYear = mCalendar.get(Calendar.MONTH);
            int dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dpd = new DatePickerDialog(appContext, date, year, monthOfYear, dayOfMonth);

            dpd.show();
        });
        // These watchers are added after both dates are filled above, so the initial values do not
        // reach them.
        mEtxtFromDate.addTextChangedListener(new ToDateTextWatcher(this));
        mEtxtToDate.addTextChangedListener(new FromDateTextWatcher(this));
        errorLayout = view.findViewById(AppIds.ll_error);
        errorImage = errorLayout.findViewById(AppIds.imgError);
        errorTitle = errorLayout.findViewById(AppIds.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(AppIds.labelErrorSubTitle);
        mShimmerLayout = view.findViewById(AppIds.aeps_shimmer_support);
        // The shimmer runs from here until the first reply; while it runs, the keyboard search
        // action starts nothing.
        mShimmerLayout.startShimmer();
        swipeRefreshLayout = view.findViewById(AppIds.swipe_refresh_support);
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(AppColors.colorAccent),
                getResources().getColor(AppColors.colorPrimary),
                getResources().getColor(AppColors.colorPrimaryDark));
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(AppColors.colorCardBackground);
        swipeRefreshLayout.setOnRefreshListener(this);
        rvComplaints = view.findViewById(AppIds.rv_aeps_support_complaints);
        rvComplaints.setHasFixedSize(true);
        linearLayoutManager = ViewUtils.createLinearLayoutManager(
                rvComplaints,
                20,
                LinearLayoutManager.VERTICAL,
                false);
        rvComplaints.setLayoutManager(linearLayoutManager);

        rvComplaints.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given items, which onSuccess clears and refills in place before calling
        // notifyDataSetChanged; this class never reassigns the field.
        adapter = new ComplaintAdapter(appContext, items);
        rvComplaints.setAdapter(adapter);
        errorLayout.setVisibility(View.GONE);
        // The list stays hidden until a reply with rows arrives.
        rvComplaints.setVisibility(View.GONE);
        mShimmerLayout.setVisibility(View.VISIBLE);
        rvComplaints.addOnScrollListener(new SwipeRefreshScrollListener(this));

        ItemClickSupport.getItemClickSupport(rvComplaints).itemClickListener =
                (recyclerView, position, v) -> {
                    items.get(position);
                };
        // Set after every view is bound, since a chip change runs searchReports, which uses them.
        chipGroup.setOnCheckedChangeListener(this);
        fabRaiseComplaint.setOnClickListener(new ComplaintClickListener(this));

    }

    /**
     * Glide loads the drawable through the static appContext; the three error views are bound in
     * onViewCreated, which must run first.
     */
    public final void showError(Drawable drawable, String labelErrorTitle, String labelErrorSubTitle) {
        Glide.with(appContext).load(drawable).into(errorImage);
        errorTitle.setText(labelErrorTitle);
        errorSubTitle.setText(labelErrorSubTitle);
    }

    /**
     * Formats the picked date in mCalendar as MM/dd/yyyy, converts it with toDayMonthNameDate and
     * compares it with the other field's text through isDateAfter. A from date is accepted only if
     * the to date is strictly later, and a to date only if it is strictly later than the from
     * date. The same day on both, or unreadable text in the other field, is rejected with a toast
     * and leaves the field unchanged.
     */
    public final void setDateIfValid(EditText editText) {
        sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        if (editText.equals(mEtxtFromDate)) {
            if (isDateAfter(UiUtils.toDayMonthNameDate(sdf.format(mCalendar.getTime())), mEtxtToDate.getText().toString().trim())) {
                editText.setText(UiUtils.toDayMonthNameDate(sdf.format(mCalendar.getTime())));
            } else {
                Toast.makeText(appContext, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        } else if (editText.equals(mEtxtToDate)) {
            if (isDateAfter(ViewUtils.getTrimmedText(mEtxtFromDate),
                    UiUtils.toDayMonthNameDate(sdf.format(mCalendar.getTime())))) {
                editText.setText(UiUtils.toDayMonthNameDate(sdf.format(mCalendar.getTime())));
            } else {
                Toast.makeText(appContext, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
