/*
 * Shows a filterable list of support complaints. Setup fills a one-week date range and wires the
 * search field, two date pickers, a status chip group and pull-to-refresh. Each of these calls
 * fetchComplaints with the search text, the dates passed through formatDateDashed and a status
 * code from mapChipToStatus. fetchComplaints covers the list with a shimmer and sends one request
 * whose URL path carries every filter; its callback refills the shared items list or fills the
 * error panel. The first load comes from onResume, since view setup only fills the fields, and the
 * static appContext set in onAttach must be present throughout.
 */
package app.bbps.ui;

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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import app.helpers.ViewUtils;
import app.bbps.adapter.ComplaintAdapter;
import app.bbps.config.ApiUrls;
import app.resources.ColorRes;
import app.resources.Drawable2;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.util.ApiClient;
import app.util.ItemClickSupport;
import app.util.PreferenceStore;
import app.util.ResponseParser;
import app.util.ResultCallback;
import app.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AepsSupportFragment extends PickerFragment
        implements SwipeRefreshLayout.OnRefreshListener, ChipGroup.OnCheckedChangeListener {

    public static final String TAG = AepsSupportFragment.class.getSimpleName();

    // <editor-fold defaultstate="collapsed" desc="Fields">
    public static Context appContext;
    /**
     * Static and set in onAttach, so every instance shares the most recently attached context and
     * activity; that instance clears them on detach.
     */
    public static Activity activity;
    /**
     * Static, so all instances share one value. It becomes the first path segment of every
     * request, and the search action and the chip handler set it to false just before fetching.
     */
    public static Boolean refreshFlag = false;
    public LinearLayout filterLayout, errorLayout;
    /**
     * Id of the last chip that was really selected, or -1 before the first one; onCheckedChanged
     * re-checks it when the group reports that nothing is checked.
     */
    public int lastCheckedId = -1;
    /**
     * Shared by both date pickers: each pick is written into it and each dialog opens on its day,
     * so a picker starts on the last day chosen in either field, or on today before any pick.
     */
    public final Calendar calendar = Calendar.getInstance();
    public SimpleDateFormat dateFormat;
    public EditText fromDateView, toDateView, searchView;
    public FloatingActionButton raiseComplaintButton;
    public ShimmerFrameLayout shimmerLayout;
    public MaterialTextView errorTitle, errorSubtitle;
    public ImageView errorImage;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public DatePickerDialog.OnDateSetListener dateSetListener;
    public ChipGroup chipGroup;
    public ComplaintAdapter adapter;
    /**
     * Cleared and refilled in place by the request callback; the adapter is built from this same
     * object once, in view setup.
     */
    public ArrayList<Object> items = new ArrayList<>();
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Override Methods">
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate
                (LayoutRes.fragment_bbps_support, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        filterLayout = view.findViewById(IdRes.aeps_support_ll_filter);
        filterLayout.setVisibility(View.VISIBLE);
        toDateView = view.findViewById(IdRes.aeps_support_to_date);
        fromDateView = view.findViewById(IdRes.aeps_support_from_date);
        chipGroup = view.findViewById(IdRes.aeps_support_chip_group);
        chipGroup.setSingleSelection(true);
        raiseComplaintButton = view.findViewById(IdRes.fabRaiseComplaint);

        // Parse Current date.
        toDateView.setText(UiUtils.formatDateMonthName(UiUtils.getCurrentDate()));
        // Parse One week back date.
        String currentDate = UiUtils.getCurrentDate();
        // The current date string is parsed with this MM/dd/yyyy pattern, moved back seven days
        // through Calendar so that month and year boundaries roll over, and formatted back with
        // the same pattern. For example, day 3 of a month becomes a day late in the previous
        // month.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Date convertedDate = null;
        try {
            convertedDate = dateFormat.parse(currentDate);
            Calendar c = Calendar.getInstance();
            c.setTime(convertedDate);
            c.add(Calendar.DAY_OF_YEAR, -7);
            convertedDate = c.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fromDateView.setText(UiUtils.formatDateMonthName(dateFormat.format(convertedDate)));

        // <editor-fold defaultstate="collapsed" desc="SearchView">
        searchView = view.findViewById(IdRes.aeps_support_search_view);
        searchView.setLongClickable(false);
        searchView.setTextIsSelectable(false);
        // The watcher adds or removes the clear icon as the right-hand compound drawable, which
        // the touch listener below tests for.
        searchView.addTextChangedListener(new SearchTextWatcher(this));
        searchView.setOnTouchListener((v, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (searchView.getCompoundDrawables()[2] != null) {
                        // Index 2 of getCompoundDrawables is the right drawable; a release whose
                        // raw X lies within its width of the field's right edge counts as a tap on
                        // the clear icon.
                        if (event.getRawX() >= (searchView.getRight() -
                                searchView.getCompoundDrawables()[2].getBounds().width())) {
                            searchView.setText("");
                            // The text was just cleared, so the search segment of the request URL
                            // becomes null and the list reloads with only the dates and status as
                            // filters.
                            fetchComplaints(refreshFlag, searchView.getText().toString().trim(),
                                    UiUtils.formatDateDashed(fromDateView.getText().toString().trim()),
                                    UiUtils.formatDateDashed(toDateView.getText().toString().trim()),
                                    mapChipToStatus(chipGroup.getCheckedChipId())
                            );
                            UiUtils.hideKeyboard(activity, view);
                            // Consuming the event keeps the tap on the icon from also moving the
                            // cursor or focusing the field.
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
                // The search key does nothing while the shimmer is running; fetchComplaints starts
                // the shimmer and the reply handlers stop it.
                if (!shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    shimmerLayout.startShimmer();
                    refreshFlag = false;
                    fetchComplaints(refreshFlag, ViewUtils.getTrimmedText(searchView),
                            UiUtils.formatDateDashed(fromDateView.getText().toString().trim()),
                            UiUtils.formatDateDashed(toDateView.getText().toString().trim()),
                            mapChipToStatus(chipGroup.getCheckedChipId())
                    );
                    UiUtils.hideKeyboard(activity, view);
                }
                // The search action reports handled even when it was skipped, so the keyboard does
                // not run its default action; other actions return false.
                return true;
            }
            return false;
        });
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="date picker">
        fromDateView.setOnClickListener(v -> {
            // A fresh listener is installed on each click and tied to the field that was tapped,
            // so one shared listener field serves both pickers.
            dateSetListener = (DatePicker view1, int year, int monthOfYear,
                               int dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // validateDate decides whether the picked day reaches the field; the calendar
                // keeps the day either way.
                validateDate(fromDateView);
            };
            // The dialog opens on the shared calendar's day and reports the pick to the listener
            // just assigned.
            new DatePickerDialog(appContext, dateSetListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        toDateView.setOnClickListener(v -> {
            dateSetListener = (DatePicker view12, int year, int monthOfYear,
                               int dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                validateDate(toDateView);
            };
            new DatePickerDialog(appContext, dateSetListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        fromDateView.addTextChangedListener(new FillFormWatcher(this));
        toDateView.addTextChangedListener(new FillFormTextWatcher(this));
        // </editor-fold>

        //Error Layout
        errorLayout = view.findViewById(IdRes.ll_error);
        errorImage = errorLayout.findViewById(IdRes.imgError);
        errorTitle = errorLayout.findViewById(IdRes.labelErrorTitle);
        errorSubtitle = errorLayout.findViewById(IdRes.labelErrorSubTitle);

        shimmerLayout = view.findViewById(IdRes.aeps_shimmer_support);
        // Loading state is on from the start: the shimmer runs until a reply handler stops it.
        shimmerLayout.startShimmer();

        // Swipe To Refresh.
        swipeRefresh = view.findViewById(IdRes.swipe_refresh_support);
        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorRes.colorAccent),
                getResources().getColor(ColorRes.colorPrimary),
                getResources().getColor(ColorRes.colorPrimaryDark));
        swipeRefresh.setProgressBackgroundColorSchemeResource(ColorRes.colorCardBackground);
        swipeRefresh.setOnRefreshListener(this);

        //Create RecyclerView.
        recyclerView = view.findViewById(IdRes.rv_aeps_support_complaints);
        recyclerView.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        adapter = new ComplaintAdapter(appContext, items);
        recyclerView.setAdapter(adapter);
        // Until a reply arrives only the shimmer is visible; the reply handlers swap it for the
        // list or the error panel.
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // Disable SwipeRefresh (Only Enable if RecyclerView At Top)
        recyclerView.addOnScrollListener(new ScrollEnableListener(this));

        // Item Click Listener.
        ItemClickSupport.get(recyclerView).itemClickListener = (recyclerView1, position, v) -> items.get(position);

        // Chip changes refetch through onCheckedChanged with the newly chosen status.
        chipGroup.setOnCheckedChangeListener(this);
        raiseComplaintButton.setOnClickListener(new RaiseComplaintClickListener(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        // Clears the statics only if they still hold this fragment's context, so detaching an
        // older instance does not wipe the context of one attached after it.
        if (appContext == getContext()) {
            appContext = null;
            activity = null;
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after view setup, but only when both
        // date fields hold text.
        if (!ViewUtils.isTextEmpty(fromDateView) && !ViewUtils.isTextEmpty(toDateView)) {
            if (!TextUtils.isEmpty(searchView.getText().toString().trim())) {
            }
            fetchComplaints(refreshFlag, ViewUtils.getTrimmedText(searchView),
                    UiUtils.formatDateDashed(fromDateView.getText().toString().trim()),
                    UiUtils.formatDateDashed(toDateView.getText().toString().trim()),
                    mapChipToStatus(chipGroup.getCheckedChipId()));
        }
    }

    @Override
    public void onRefresh() {
        // Uses refreshFlag as it stands; the spinner started by the pull is stopped by the reply
        // handlers.
        fetchComplaints(refreshFlag, ViewUtils.getTrimmedText(searchView),
                UiUtils.formatDateDashed(fromDateView.getText().toString().trim()),
                UiUtils.formatDateDashed(toDateView.getText().toString().trim()),
                mapChipToStatus(chipGroup.getCheckedChipId()));
    }

    @Override
    public void onPause() {
        super.onPause();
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
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // -1 means the group has no checked chip; no request is made for that state.
        if (checkedId == -1) {
            // keep a chip selected by re-checking the previous one
            group.check(lastCheckedId);
            return;
        }
        // A status change refetches only when both dates are filled; otherwise a toast asks for
        // them and the list stays as it was.
        if (!ViewUtils.isTextEmpty(fromDateView) && !ViewUtils.isTextEmpty(toDateView)) {
            refreshFlag = false;
            fetchComplaints(refreshFlag, ViewUtils.getTrimmedText(searchView),
                    UiUtils.formatDateDashed(fromDateView.getText().toString().trim()),
                    UiUtils.formatDateDashed(toDateView.getText().toString()).trim(),
                    mapChipToStatus(checkedId));
        } else {
            Toast.makeText(appContext, "Fill all fields.", Toast.LENGTH_SHORT).show();
        }
        // Recorded even when the dates were missing, so a later clear restores this chip rather
        // than an older one.
        lastCheckedId = checkedId;
    }

    /**
     * Maps the checked chip id to the numeric status sent as the last URL segment: all gives 0,
     * closed gives 6, in progress gives 7 and open gives 5.
     */
    public final int mapChipToStatus(int checkId) {
        if (checkId == IdRes.aeps_support_chip_all)
            return 0;
        else if (checkId == IdRes.aeps_support_chip_closed)
            return 6;
        else if (checkId == IdRes.aeps_support_chip_inprogress)
            return 7;
        else if (checkId == IdRes.aeps_support_chip_open)
            return 5;
        // Any other id, including -1 for no checked chip, falls back to 0, the same code as the
        // all chip.
        return 0;
    }

    /**
     * Only fills the error panel's image and texts; callers make errorLayout visible themselves.
     * Glide loads the drawable into errorImage, so appContext must still be set.
     */
    public final void showError(Drawable icon, String title, String subTitle) {
        com.bumptech.glide.Glide.with(appContext).load(icon).into(errorImage);
        errorTitle.setText(title);
        errorSubtitle.setText(subTitle);
    }

    /**
     * Parses both strings as dd MMM yyyy in the US locale and returns true only when the end day
     * is strictly later than the start day.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "dd MMM yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString, Locale.US);
            Date date = df.parse(endDate);
            Date fromDate = df.parse(startDate);
            // Equal days give false, so validateDate rejects a from day equal to the to day.
            if (date.after(fromDate)) {
                return true;
            }
        } catch (Exception e) {
            // Do nothing
        }
        // Unparseable text or a null argument throws inside the try and also ends here with false,
        // which validateDate treats as an invalid date.
        return false;
    }

    /**
     * Called by the picker listeners once the shared calendar holds the picked day. It writes the
     * day to the given field only if the range stays in order; otherwise it shows a toast.
     */
    public final void validateDate(EditText editText) {
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String strDate;
        // Views compare by identity here, so only the two date fields are handled and any other
        // EditText is ignored.
        if (editText.equals(fromDateView)) {
            // The picked day is formatted as MM/dd/yyyy and then into the month-name form, so it
            // can be compared with the to field's text.
            strDate = UiUtils.formatDateMonthName(dateFormat.format(calendar.getTime()));
            String toDate = toDateView.getText().toString().trim();
            // A new from day is accepted only if the current to day is strictly later.
            if (isDateAfter(strDate, toDate)) {
                fromDateView.setText(UiUtils.formatDateMonthName(dateFormat.format
                        (calendar.getTime())));
            } else {
                // On rejection the field keeps its old text, while the calendar keeps the rejected
                // day for the next dialog.
                Toast.makeText(appContext, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        } else if (editText.equals(toDateView)) {
            // The to branch compares the displayed from text with the picked day, so the to day
            // must be strictly later than the from day.
            String fromDate = ViewUtils.getTrimmedText(fromDateView);
            String toDate = UiUtils.formatDateMonthName(dateFormat.format
                    (calendar.getTime()));
            if (isDateAfter(fromDate, toDate)) {
                toDateView.setText(UiUtils.formatDateMonthName(dateFormat.format
                        (calendar.getTime())));
            } else {
                Toast.makeText(appContext, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the loading state, then requests complaints for the given filters. The callback
     * updates items, the list, the error panel and the refresh spinner.
     */
    public final void fetchComplaints(Boolean isRefresh, String searchTxt, String fromD, String toD, int status) {
        try {
            // Each call first hides the list and the error panel behind a restarted shimmer,
            // whatever was showing before.
            errorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            PreferenceStore pref = new PreferenceStore(appContext);
            HashMap<String, String> headers = new HashMap<>();
            // The bearer token comes from the static getter on PreferenceStore.
            headers.put("Authorization", "Bearer " + PreferenceStore.getUserToken());

            HashMap<String, String> params = new HashMap<>();
            // Filters fill the path in a fixed order: refresh flag, encoded search text, from
            // date, to date and status. An empty value is concatenated as the text null, so with
            // flag false, no search and status 6 the path ends /false/null/<from>/<to>/6.
            // Uri.encode keeps spaces or slashes in the search text from splitting segments.
            String url = ApiUrls.complainReportUrl + "/" + isRefresh + "/" + (searchTxt.equalsIgnoreCase("") ? null : Uri.encode(searchTxt))
                    + "/" + (fromD.equalsIgnoreCase("") ? null : fromD) + "/" + (toD.equalsIgnoreCase("") ? null : toD) + "/" + status;

            // Sent with a null body, an empty params map and the token header; the reply arrives
            // in onResult or onError.
            ApiClient.sendRequest(appContext, url, 0, null, params,
                    headers, new ResultCallback() {
                        @Override
                        public void onResult(String result) {
                            items.clear();
                            try {

                                if (result != null && !result.equalsIgnoreCase("")) {

                                    Log.e("onSuccessResponse: ", "" + result);

                                    // Only a reply that ResponseParser reports as successful is
                                    // parsed into rows; any other reply goes to the error branch.
                                    if (ResponseParser.isSuccess(result)) {

                                        items.addAll(ResponseParser.parseItems(result.trim()));

                                        if (items.size() > 0) {
                                            // The adapter is told about the refill before the
                                            // shimmer is swapped for the list.
                                            adapter.notifyDataSetChanged();
                                            // The panels switch only while the shimmer is still
                                            // running, which fetchComplaints ensured when it sent
                                            // this request.
                                            if (shimmerLayout.isShimmerStarted()) {
                                                shimmerLayout.stopShimmer();
                                                shimmerLayout.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.VISIBLE);
                                                errorLayout.setVisibility(View.GONE);
                                            }
                                            // A pull-to-refresh spinner, if showing, stops on
                                            // every outcome of the reply.
                                            if (swipeRefresh.isRefreshing()) {
                                                swipeRefresh.setRefreshing(false);
                                            }
                                        } else {
                                            // A successful reply with no rows shows the no-data
                                            // panel instead of an empty list.
                                            if (shimmerLayout.isShimmerStarted()) {
                                                shimmerLayout.stopShimmer();
                                                shimmerLayout.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.GONE);
                                                errorLayout.setVisibility(View.VISIBLE);
                                                showError(
                                                        appContext.getResources().getDrawable(Drawable2.ic_no_data),
                                                        appContext.getResources().getString(StringRes.no_data),
                                                        "We can't find anything matching your search.");
                                            }
                                            if (swipeRefresh.isRefreshing()) {
                                                swipeRefresh.setRefreshing(false);
                                            }
                                        }
                                    } else {
                                        // getErrorMessage gives "" (never null) when the
                                        // reply has no message.
                                        String errorText = ResponseParser.parseError(result);
                                        if (errorText != null) {
                                            Log.e(TAG, "onSuccess: " + errorText);
                                            if (shimmerLayout.isShimmerStarted()) {
                                                shimmerLayout.stopShimmer();
                                                shimmerLayout.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.GONE);
                                                errorLayout.setVisibility(View.VISIBLE);
                                                showError(
                                                        appContext.getResources().getDrawable(Drawable2.ic_warning),
                                                        "Error Occurred", errorText);
                                            }
                                            if (swipeRefresh.isRefreshing()) {
                                                swipeRefresh.setRefreshing(false);
                                            }
                                        }
                                    }
                                } else {
                                    // A null or empty body is shown the same way as a successful
                                    // reply with no rows.
                                    Log.e(TAG, "onSuccess: null response");
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(
                                                appContext.getResources().getDrawable(Drawable2.ic_no_data),
                                                appContext.getResources().getString(StringRes.no_data),
                                                "We can't find anything matching your search.");
                                    }
                                    if (swipeRefresh.isRefreshing()) {
                                        swipeRefresh.setRefreshing(false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (shimmerLayout.isShimmerStarted()) {
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    showError(
                                            appContext.getResources().getDrawable(Drawable2.ic_warning),
                                            "Error Occurred",
                                            appContext.getResources().getString(StringRes.something_wrong));
                                }
                                if (swipeRefresh.isRefreshing()) {
                                    swipeRefresh.setRefreshing(false);
                                }
                            }
                        }

                        @Override
                        public void onError(String errorResponse) {
                            ViewUtils.logErrorConcat("onErrorResponse: ", errorResponse, TAG);
                            // ApiClient never passes a null error response.
                            if (errorResponse != null) {
                                if (shimmerLayout.isShimmerStarted()) {
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    showError(
                                            appContext.getResources().getDrawable(Drawable2.ic_warning),
                                            "Error Occurred", errorResponse);
                                }
                                if (swipeRefresh.isRefreshing()) {
                                    swipeRefresh.setRefreshing(false);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached if building or sending the request throws, for example when a null search,
            // from or to string fails on equalsIgnoreCase; the same generic error panel is shown.
            e.printStackTrace();
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                showError(
                        appContext.getResources().getDrawable(Drawable2.ic_warning),
                        "Error Occurred",
                        appContext.getResources().getString(StringRes.something_wrong));
            }
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }
}
