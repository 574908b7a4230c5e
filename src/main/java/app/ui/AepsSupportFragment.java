/*
 * Shows the user's AEPS support complaints as a list filtered by search text, a from/to date range
 * and a status chip, and reloads it from the complaint report endpoint. Every trigger (swipe
 * refresh, chip change, keyboard search, clearing the search box, resume) reads the current filter
 * fields and calls searchSupportReports. That method builds a path-style URL, shows a shimmer
 * placeholder, and its callback fills the shared items list or switches to an error panel. The
 * views are all bound in onViewCreated, so every trigger depends on that having run. The date
 * pickers share one Calendar and only accept a range whose from-date is strictly before its
 * to-date.
 */
package app.ui;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.ItemListAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.ItemClickSupport;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;

import app.helpers.ViewUtils;

import in.evletix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own swipe-refresh listener and chip-group listener; both are registered at the end
 * of onViewCreated, after every view they touch has been bound.
 */
public class AepsSupportFragment extends CallbackFragment implements SwipeRefreshLayout.OnRefreshListener, ChipGroup.OnCheckedChangeListener {

    public static final String TAG = AepsSupportFragment.class.getSimpleName();
    /**
     * Static context and activity are set in onAttach and shared by every instance; the instance
     * that set them clears them on detach.
     */
    public static Context appContext;
    public static Activity activity;
    /**
     * Shared by all instances and sent as the first URL segment of every search; this file only
     * ever assigns it false, in the chip and keyboard-search paths.
     */
    public static Boolean forceReload = false;

    public RecyclerView complaintsList;
    public ItemListAdapter adapter;
    public EditText fromDateField, toDateField;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayoutManager layoutManager;
    public SimpleDateFormat dateFormat;
    public DatePickerDialog.OnDateSetListener dateSetListener;
    public ArrayList<Object> items = new ArrayList<>();
    public EditText searchView;
    public ChipGroup filterChipGroup;
    /**
     * Holds -1 until a chip is checked for the first time, and is later used to re-check a chip
     * when the group is cleared.
     */
    public int lastCheckedChipId = -1;
    public ImageView errorImage;
    public MaterialTextView errorTitleLabel, errorSubTitleLabel;
    public ShimmerFrameLayout shimmerLayout;
    public LinearLayout errorLayout;
    public LinearLayout filterLayout;
    public FloatingActionButton raiseComplaintButton;
    /**
     * One Calendar is shared by both date pickers, so each dialog opens on the date last picked in
     * either field, including a date that was then rejected.
     */
    public final Calendar calendar = Calendar.getInstance();

    /**
     * Parses both texts as "dd MMM yyyy" and returns true only when the end date is strictly
     * later, so the same day on both sides gives false. Any parse failure, such as text in another
     * format, is caught and also gives false.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            Date endDateTime = myFormat.parse(endDate);
            Date startDateTime = myFormat.parse(startDate);

            if (endDateTime.after(startDateTime)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_aeps_support, container, false);
        return rootView;
    }

    @Override
    public void onRefresh() {
        // The search text is only trimmed here; searchSupportReports URL-encodes it, and the dates
        // come already encoded from the fields.
        String searchText = ViewUtils.getTrimmedText(searchView);
        String fromDate = ViewUtils.getEncodedText(fromDateField);
        String toDate = ViewUtils.getEncodedText(toDateField);
        // The status code comes from whichever chip is checked; with no chip checked it falls back
        // to 0.
        int status = getStatusForChip(filterChipGroup.getCheckedChipId());

        searchSupportReports(forceReload, searchText, fromDate, toDate, status);

    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // A checkedId of -1 means the user unchecked the only selected chip. Returning here also
        // leaves lastCheckedChipId unchanged.
        if (checkedId == -1) {
            // keep one chip selected by re-checking the previous one
            group.check(lastCheckedChipId);
            return;
        } else {
            // A search is only made when both date fields hold text; otherwise a toast is shown
            // and the list is left as it was.
            if (!ViewUtils.isTextEmpty(fromDateField) && !ViewUtils.isTextEmpty(toDateField)) {
                forceReload = false;
                String searchText = ViewUtils.getTrimmedText(searchView);
                String fromDate = ViewUtils.getEncodedText(fromDateField);
                // The to-date is formatted the same way as the from-date, as in the other
                // search paths.
                String toDate = ViewUtils.getEncodedText(toDateField);
                int status = getStatusForChip(checkedId);

                searchSupportReports(forceReload, searchText, fromDate, toDate, status);

            } else {
                Toast.makeText(appContext, "Fill all fields.", Toast.LENGTH_SHORT).show();
            }
        }
        // This runs even when the empty-date toast was shown, so the chip the user picked becomes
        // the one restored on the next uncheck.
        lastCheckedChipId = checkedId;
    }

    /**
     * Hides the list and error panel and starts the shimmer, then requests the report
     * asynchronously. Each callback branch only changes the views when the shimmer is still
     * running, and it always ends any pull-to-refresh spinner. The results land in items, which
     * the adapter shares.
     */
    public final void searchSupportReports(Boolean isForceReload, String searchText, String fromDate, String toDate, int status) {
        try {
            errorLayout.setVisibility(View.GONE);
            complaintsList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();

            // The preferences object is built with the current context before the static token
            // getter is read, the same order used when the token is saved after OTP verification.
            new SessionPreferences(appContext);
            HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> params = new HashMap<>();

            // Empty search or date text becomes the literal segment "null", because string
            // concatenation turns a null reference into that word. For example, no search text,
            // dates D1 and D2 and the All chip give ".../false/null/D1/D2/0".
            String url = ApiUrls.complainReportUrl + "/" + isForceReload + "/"
                    + (searchText.equalsIgnoreCase("") ? null : Uri.encode(searchText)) + "/"
                    + (fromDate.equalsIgnoreCase("") ? null : fromDate) + "/"
                    + (toDate.equalsIgnoreCase("") ? null : toDate) + "/"
                    + status;

            Log.e(TAG, "searchUserSupportReports: " + url);

            ApiClient.request(appContext, url, 0, null, params, header, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // The list is emptied before parsing, so an error or empty reply never leaves
                    // rows from the previous search behind.
                    items.clear();
                    try {
                        if (response != null && !response.equalsIgnoreCase("")) {
                            Log.e("onSuccessResponse: ", response);
                            if (ResponseParser.isSuccess(response)) {
                                items.addAll(ResponseParser.parseComplaints(response.trim()));
                                // The adapter is notified only when rows exist; on the empty path
                                // the list is hidden and the no-data panel is shown instead.
                                if (items.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.GONE);
                                        complaintsList.setVisibility(View.VISIBLE);
                                    }
                                    if (refreshLayout.isRefreshing()) {
                                        refreshLayout.setRefreshing(false);
                                    }
                                } else {
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        complaintsList.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showErrorState(appContext.getResources().getDrawable(R.drawable.ic_no_data),
                                                appContext.getResources().getString(R.string.no_data),
                                                "We can't find anything matching your search.");
                                    }
                                    if (refreshLayout.isRefreshing()) {
                                        refreshLayout.setRefreshing(false);
                                    }
                                }
                            } else {
                                // When the reply carries no message, nothing below runs: the
                                // shimmer keeps running and the error panel stays hidden.
                                String message = ResponseParser.getMessage(response);
                                if (message != null) {
                                    Log.e(TAG, "onSuccess: " + message);
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        complaintsList.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showErrorState(appContext.getResources().getDrawable(R.drawable.ic_warning),
                                                "Error Occurred", message);
                                    }
                                    if (refreshLayout.isRefreshing()) {
                                        refreshLayout.setRefreshing(false);
                                    }
                                }
                            }
                        } else {
                            // A null or empty body is shown as the same "no data" state as a
                            // successful reply with zero complaints.
                            Log.e(TAG, "onSuccess: null response");
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                complaintsList.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                showErrorState(appContext.getResources().getDrawable(R.drawable.ic_no_data),
                                        appContext.getResources().getString(R.string.no_data),
                                        "We can't find anything matching your search.");
                            }
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    } catch (Exception e) {
                        // Parsing or view errors inside the callback fall back to the generic
                        // "something went wrong" text.
                        e.printStackTrace();
                        if (shimmerLayout.isShimmerStarted()) {
                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);
                            complaintsList.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            showErrorState(appContext.getResources().getDrawable(R.drawable.ic_warning),
                                    "Error Occurred", appContext.getResources().getString(R.string.something_wrong));
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    ViewUtils.logErrorConcat("onErrorResponse: ", errorMessage, TAG);
                    // getErrorMessage gives "" (never null) when the reply has no message.
                    if (errorMessage != null) {
                        if (shimmerLayout.isShimmerStarted()) {
                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);
                            complaintsList.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            showErrorState(appContext.getResources().getDrawable(R.drawable.ic_warning),
                                    "Error Occurred", errorMessage);
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Failures while building the URL or sending the request, such as a null field, get
            // the same generic error state as a failing callback.
            e.printStackTrace();
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                complaintsList.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                showErrorState(appContext.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred", appContext.getResources().getString(R.string.something_wrong));
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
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

        // When the fragment returns to the foreground, the list is re-fetched with the current
        // filters, but only if both date fields are filled.
        if (!ViewUtils.isTextEmpty(fromDateField) && !ViewUtils.isTextEmpty(toDateField)) {
            boolean isSearchEmpty = false;
            if (TextUtils.isEmpty(searchView.getText().toString().trim())) {
                isSearchEmpty = true;
            }

            String searchText = ViewUtils.getTrimmedText(searchView);
            String fromDate = ViewUtils.getEncodedText(fromDateField);
            String toDate = ViewUtils.getEncodedText(toDateField);
            int status = getStatusForChip(filterChipGroup.getCheckedChipId());

            searchSupportReports(forceReload, searchText, fromDate, toDate, status);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull final View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Views are bound in this order; the search, date and chip listeners use fields bound
        // further down, which works because those listeners only run after this method returns.
        filterLayout = rootView.findViewById(R.id.aeps_support_ll_filter);
        filterLayout.setVisibility(View.VISIBLE);
        toDateField = rootView.findViewById(R.id.aeps_support_to_date);
        fromDateField = rootView.findViewById(R.id.aeps_support_from_date);

        filterChipGroup = rootView.findViewById(R.id.aeps_support_chip_group);
        filterChipGroup.setSingleSelection(true);

        ViewUtils.setDefaultText(toDateField);
        // The default range starts one week before the current date, formatted the same way the
        // date pickers write their fields.
        fromDateField.setText(AppUtils.toDayMonthYearText(AppUtils.getDateOneWeekBefore(AppUtils.getCurrentDate())));
        raiseComplaintButton = rootView.findViewById(R.id.fabRaiseComplaint);

        searchView = rootView.findViewById(R.id.aeps_support_search_view);
        searchView.setTextIsSelectable(false);
        searchView.addTextChangedListener(new ClearIconWatcher(this));
        // Handles a tap on the clear icon that ClearIconWatcher places at the end of the search
        // field. Index 2 of getCompoundDrawables is the right-hand drawable.
        searchView.setOnTouchListener((view, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (searchView.getCompoundDrawables()[2] != null) {
                        // For example, with the field's right edge at 600 and an icon 48 wide, any
                        // lift at a raw X of 552 or more counts as a tap on the icon.
                        int drawable = searchView.getCompoundDrawables()[2].getBounds().width();
                        int searchViewWidth = searchView.getRight();
                        // touch landed on the clear icon at the end of the field
                        if (event.getRawX() >= (searchViewWidth - drawable)) {
                            searchView.setText("");
                            // After the text is cleared, the search segment becomes "null". The
                            // dates here go through AppUtils.toMonthDayYearDashed instead of
                            // ViewUtils.getEncodedText.
                            searchSupportReports(forceReload,
                                    searchView.getText().toString().trim(),
                                    AppUtils.toMonthDayYearDashed(fromDateField.getText().toString().trim()),
                                    AppUtils.toMonthDayYearDashed(toDateField.getText().toString().trim()),
                                    getStatusForChip(filterChipGroup.getCheckedChipId()));

                            AppUtils.hideKeyboard(activity, rootView);
                            // Returning true consumes the touch so the cleared field does not also
                            // get a normal tap; other touches return false and reach the EditText.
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
                // The shimmer runs while a search is in flight, and it is started on view
                // creation, so keyboard searches are ignored until the first response stops it.
                if (!shimmerLayout.isShimmerStarted()) {

                    shimmerLayout.setVisibility(View.VISIBLE);
                    complaintsList.setVisibility(View.GONE);
                    shimmerLayout.startShimmer();

                    forceReload = false;
                    String searchText = ViewUtils.getTrimmedText(searchView);
                    String fromDate = ViewUtils.getEncodedText(fromDateField);
                    String toDate = ViewUtils.getEncodedText(toDateField);
                    int status = getStatusForChip(filterChipGroup.getCheckedChipId());

                    searchSupportReports(forceReload, searchText, fromDate, toDate, status);

                    AppUtils.hideKeyboard(activity, rootView);
                }
                // The search action is consumed even when it was ignored, so the keyboard does not
                // run its default action.
                return true;
            }
            return false;
        });

        fromDateField.setOnClickListener(v -> {

            // The listener is replaced on every click, so the picked date is checked against the
            // field that opened the dialog.
            dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                validateAndSetDate(fromDateField);
            };

            // The dialog opens on the shared calendar's current date, not on the text already in
            // the field.
            DatePickerDialog datePickerDialog = new DatePickerDialog(appContext,
                    dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        toDateField.setOnClickListener(v -> {

            dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                validateAndSetDate(toDateField);
            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(appContext,
                    dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        fromDateField.addTextChangedListener(new TransferFormTextWatcher(this));
        toDateField.addTextChangedListener(new FieldsTextWatcher2(this));

        errorLayout = rootView.findViewById(R.id.ll_error);
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitleLabel = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubTitleLabel = errorLayout.findViewById(R.id.labelErrorSubTitle);

        shimmerLayout = rootView.findViewById(R.id.aeps_shimmer_support);
        // The shimmer starts before any request is sent so the placeholder shows until the first
        // search, usually from onResume, completes.
        shimmerLayout.startShimmer();

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_support);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorCardBackground);
        refreshLayout.setOnRefreshListener(this);

        complaintsList = rootView.findViewById(R.id.rv_aeps_support_complaints);
        complaintsList.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(complaintsList, 20, RecyclerView.VERTICAL, false);
        complaintsList.setLayoutManager(layoutManager);
        complaintsList.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds the same items list the search callback clears and refills, which is
        // why a notify alone refreshes the rows.
        adapter = new ItemListAdapter(appContext, items);
        complaintsList.setAdapter(adapter);

        // The starting state is loading only: the list and error panel stay hidden until a
        // response decides which one to show.
        errorLayout.setVisibility(View.GONE);
        complaintsList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        complaintsList.addOnScrollListener(new ScrollEnableListener3(this));

        ItemClickSupport.get(complaintsList)
                .itemClickListener = (recyclerView, position, v) -> items.get(position);

        raiseComplaintButton.setOnClickListener(new ComplaintClickListener2(this));
        // Registered last so that checking a chip can never run a search before the date fields,
        // list and shimmer exist.
        filterChipGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored in the shared statics that the request, toasts, dialogs and Glide calls read.
        appContext = context;
        activity = getActivity();
    }

    /**
     * Loads the icon into the error panel through Glide and fills its two labels; callers make the
     * panel visible first.
     */
    public final void showErrorState(Drawable icon, String title, String subtitle) {
        Glide.with(appContext).load(icon).into(errorImage);
        errorTitleLabel.setText(title);
        errorSubTitleLabel.setText(subtitle);
    }

    /**
     * Checks the date just picked into the shared calendar and writes it to the field only if the
     * range stays strictly increasing; otherwise the field keeps its old text and a toast is
     * shown.
     */
    public final void validateAndSetDate(EditText activeField) {
        // The picked date is formatted as "MM/dd/yyyy" and then converted by
        // AppUtils.toDayMonthYearText, because isDateAfter only parses "dd MMM yyyy".
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        if (activeField.equals(fromDateField)) {
            // A from-date is accepted only if it is strictly earlier than the current to-date
            // text, so picking the same day as the to-date is rejected.
            if (isDateAfter(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())), toDateField.getText().toString().trim())) {
                activeField.setText(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(appContext, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        } else if (activeField.equals(toDateField)) {
            // A to-date is accepted only if it is strictly later than the current from-date;
            // unparseable from-date text also rejects it.
            if (isDateAfter(ViewUtils.getTrimmedText(fromDateField), AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())))) {
                activeField.setText(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(appContext, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps chip ids to the status codes sent as the last URL segment: All gives 0, Open 5, Closed
     * 6 and In progress 7. Any other id, including -1, gives 0, the same as All.
     */
    public final int getStatusForChip(int checkedId) {
        int status;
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
}
