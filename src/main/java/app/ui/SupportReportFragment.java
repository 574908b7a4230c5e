/*
 * Lists support complaints fetched from the server, filtered by search text, a from/to date range
 * and a status chip, and shows one of three things: the list, a loading shimmer or an error panel.
 * Resume, pull-to-refresh, the search key, the clear icon and a chip change all call
 * searchUserSupportReports, which builds a path-style URL from those filters and passes it to
 * ApiClient with a bearer token. The response callback refills the shared reports list, notifies
 * ItemListAdapter and switches which view is visible. Date pickers write into one shared Calendar,
 * and validateAndSetDate keeps the from-date strictly before the to-date.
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
import app.common2.ItemClickSupport;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;
import app.common2.ApiClient;
import app.common2.ResponseCallback;
import app.common2.AppUtils;
import app.api.ApiUrls;
import app.helpers.ViewUtils;

import in.evletix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SupportReportFragment extends CallbackFragment implements SwipeRefreshLayout.OnRefreshListener, ChipGroup.OnCheckedChangeListener {

    public static final String logTag = SupportReportFragment.class.getSimpleName();
    /**
     * Static, so it is set from onAttach and shared by every instance; dialogs, toasts and the
     * request all read it. The instance that set it clears it and the activity on detach.
     */
    public static Context context;
    public static Activity activity;
    public LinearLayout errorLayout, filterLayout;
    public ImageView errorImage;
    public MaterialTextView errorTitle, errorSubtitle;
    /**
     * Static, so every instance shares it. It starts false, and the search-key and chip paths
     * assign false again before requesting, so the paths shown only ever send false as the first
     * URL segment.
     */
    public static Boolean isFirstPage = false;
    public ShimmerFrameLayout mShimmerViewContainer;
    public SwipeRefreshLayout swipe;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ItemListAdapter reportsAdapter;
    public ArrayList<Object> reports = new ArrayList<>();
    public EditText editTextSearch, etfromDate, ettoDate;
    public ChipGroup chipGroupServiceFilter;
    public FloatingActionButton fabRaiseTickett;
    /**
     * Id of the last chip the user checked, kept so it can be re-checked when the group reports no
     * selection. It is -1 until the first check.
     */
    public int selectedChip = -1;

    public SupportReportFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matm_help_support, container, false);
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
        // Only the instance whose own context is still stored clears the statics. Detaching an
        // older instance after a newer one has attached therefore leaves the newer one's
        // references in place.
        if (context == getContext()) {
            context = null;
            activity = null;
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The class name is needed because the parameter has the same name as the static field.
        SupportReportFragment.context = context;
        activity = getActivity();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh runs only when both date fields hold text. Since onResume follows
        // onViewCreated, this is where the first load is requested.
        if (!ViewUtils.isTextEmpty(etfromDate) &&
                !ViewUtils.isTextEmpty(ettoDate)) {
            // Both branches make the same call, so whether the search text is empty makes no
            // difference here.
            if (!TextUtils.isEmpty(editTextSearch.getText().toString().trim())) {
                searchUserSupportReports(isFirstPage, ViewUtils.getTrimmedText(editTextSearch)/*search*/,
                        ViewUtils.getEncodedText(etfromDate), ViewUtils.getEncodedText(ettoDate),
                        statusForChip(chipGroupServiceFilter.getCheckedChipId()));
            } else {
                searchUserSupportReports(isFirstPage, ViewUtils.getTrimmedText(editTextSearch)/*search*/,
                        ViewUtils.getEncodedText(etfromDate), ViewUtils.getEncodedText(ettoDate),
                        statusForChip(chipGroupServiceFilter.getCheckedChipId()));
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Recreated on every validateAndSetDate call with the MM/dd/yyyy pattern, whose output is then
     * passed to AppUtils.toDayMonthYearText.
     */
    public SimpleDateFormat dateFormatter;
    /**
     * Replaced on each date-field click, so the picker callback validates the field that opened
     * the dialog.
     */
    public DatePickerDialog.OnDateSetListener date;
    /**
     * One calendar is shared by both pickers. It holds the last picked date and also seeds each
     * new dialog, so a picker opens on that date, not on its field's text.
     */
    public final Calendar myCalendar = Calendar.getInstance();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterLayout = view.findViewById(R.id.aeps_support_ll_filter);
        filterLayout.setVisibility(View.VISIBLE);

        ettoDate = view.findViewById(R.id.aeps_support_to_date);
        etfromDate = view.findViewById(R.id.aeps_support_from_date);
        chipGroupServiceFilter = view.findViewById(R.id.aeps_support_chip_group);
        // Single selection lets statusForChip map exactly one checked id to a status.
        chipGroupServiceFilter.setSingleSelection(true);

        ViewUtils.setDefaultText(ettoDate);

        // The to-date is prepared by initDateField, while the from-date is filled from
        // a week before today, so both hold text before the first refresh.
        etfromDate.setText(AppUtils.toDayMonthYearText(AppUtils.getDateOneWeekBefore(AppUtils.getCurrentDate())));

        fabRaiseTickett = view.findViewById(R.id.fabRaiseComplaint);

        editTextSearch = view.findViewById(R.id.aeps_support_search_view);
        editTextSearch.setTextIsSelectable(false);
        editTextSearch.addTextChangedListener(new ClearIconWatcher4(this));
        editTextSearch.setOnTouchListener((v, event) -> {
            try {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP
                        && editTextSearch.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                    // A release whose raw X falls within the icon's width from the field's right
                    // edge counts as a tap on the clear icon.
                    if (event.getRawX() >= (editTextSearch.getRight() - editTextSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        editTextSearch.setText("");
                        // The text was just cleared, so the search argument is empty and the
                        // request sends "null" as the search segment.
                        searchUserSupportReports(isFirstPage, editTextSearch.getText().toString().trim()/*search*/,
                                ViewUtils.getEncodedText(etfromDate),
                                ViewUtils.getEncodedText(ettoDate),
                                statusForChip(chipGroupServiceFilter.getCheckedChipId()));
                        AppUtils.hideKeyboard(activity, view);

                        // Returning true consumes the release, so the EditText does not handle it
                        // as well.
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Other touches fall through, so normal focus and cursor handling still happen.
            return false;
        });

        editTextSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search starts only when isShimmerStarted() returns false. In that case isFirstPage is reset
                // to false before the request is made.
                if (!mShimmerViewContainer.isShimmerStarted()) {
                    // Starting the shimmer here makes isShimmerStarted true, so further search-key
                    // presses are ignored until a response stops it.
                    mShimmerViewContainer.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    mShimmerViewContainer.startShimmer();
                    searchUserSupportReports(isFirstPage = false, ViewUtils.getTrimmedText(editTextSearch)/*search*/,
                            ViewUtils.getEncodedText(etfromDate), ViewUtils.getEncodedText(ettoDate),
                            statusForChip(chipGroupServiceFilter.getCheckedChipId()));
                    AppUtils.hideKeyboard(activity, view);
                }

                // True is returned for the search action even when the search was skipped, so the
                // action is always consumed.
                return true;
            }
            return false;
        });


        etfromDate.setOnClickListener(view1 -> {
            // The listener is built at click time so its callback knows which field to validate.
            // DatePickerDialog months are zero-based, the same as Calendar.MONTH.
            date = (datePicker, year, month, day) -> {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                validateAndSetDate(etfromDate);
            };

            // The dialog uses the static context, which is set only while a fragment is attached.
            new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        ettoDate.setOnClickListener(view1 -> {
            date = (datePicker, year, month, day) -> {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                validateAndSetDate(ettoDate);
            };

            new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        etfromDate.addTextChangedListener(new FilterFormWatcher(this));
        ettoDate.addTextChangedListener(new FilterFormWatcher(this));

        errorLayout = view.findViewById(R.id.ll_error);
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubtitle = errorLayout.findViewById(R.id.labelErrorSubTitle);

        mShimmerViewContainer = view.findViewById(R.id.aeps_shimmer_support);
        // The shimmer starts with the view, so the first response's isShimmerStarted checks pass
        // and the list or error panel is revealed.
        mShimmerViewContainer.startShimmer();

        swipe = view.findViewById(R.id.swipe_refresh_support);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        swipe.setProgressBackgroundColorSchemeResource(R.color.colorCardBackground);
        swipe.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.rv_aeps_support_complaints);
        recyclerView.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the reports list that the response callback clears and refills
        // before calling notifyDataSetChanged.
        reportsAdapter = new ItemListAdapter(context, reports);
        recyclerView.setAdapter(reportsAdapter);

        // The screen starts in the loading state: only the shimmer is visible until a response
        // arrives.
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);

        recyclerView.addOnScrollListener(new SwipeRefreshScrollListener(this));
        ItemClickSupport.get(recyclerView).itemClickListener = (recyclerView1, position, v) -> {
            reports.get(position);
        };

        fabRaiseTickett.setOnClickListener(new RaiseServiceComplaintClickListener(this));

        // Registered last, after every view that onCheckedChanged reads has been bound.
        chipGroupServiceFilter.setOnCheckedChangeListener(this);

    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the current filters. The spinner is stopped by the
        // swipe.isRefreshing checks in the response callback.
        searchUserSupportReports(isFirstPage, ViewUtils.getTrimmedText(editTextSearch)/*search*/,
                ViewUtils.getEncodedText(etfromDate), ViewUtils.getEncodedText(ettoDate),
                statusForChip(chipGroupServiceFilter.getCheckedChipId()));
    }

    /*******************GET AEPS COMPLAINTS*********************/
    public final void searchUserSupportReports(Boolean firstPage, String search, String fromDate, String toDate, int status) {
        // The loading state is set before the request, so the response can use isShimmerStarted to
        // decide whether to reveal the list or the error panel.
        try {
            errorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            mShimmerViewContainer.setVisibility(View.VISIBLE);
            mShimmerViewContainer.startShimmer();

            SessionPreferences sessionPreferences = new SessionPreferences(context);

            HashMap<String, String> headers = new HashMap<>();
            // The token is read through a static getter and sent as "Bearer " followed by the
            // token.
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            // No parameters are sent, because every filter travels in the URL path.
            HashMap<String, String> params = new HashMap<>();

            // Empty filters are sent as the literal path segment "null"
            String url = ApiUrls.complainReportUrl
                    + "/" + firstPage
                    + "/" + (search.equalsIgnoreCase("") ? null : Uri.encode(search))
                    + "/" + (fromDate.equalsIgnoreCase("") ? null : fromDate)
                    + "/" + (toDate.equalsIgnoreCase("") ? null : toDate)
                    + "/" + status;

            // Example: firstPage false, search "ab c", both dates empty and the Open chip give a
            // URL ending in /false/ab%20c/null/null/5. A null filter argument throws while the URL
            // is built and ends in the outer catch.
            Log.e(logTag, "searchUserSupportReports: " + url);

            // The callbacks below change views and the shared reports list when the response
            // arrives.
            ApiClient.request(context, url, 0, null, params, headers, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // Clearing before any check empties the list for every outcome.
                    // notifyDataSetChanged is called only on the non-empty branch, while the other
                    // branches hide the RecyclerView.
                    reports.clear();
                    try {
                        // A null or empty body is treated like an empty result and shows the
                        // no-data panel.
                        if (response != null && !response.equalsIgnoreCase("")) {
                            Log.e("onSuccessResponse: ", response);
                            if (ResponseParser.isSuccess(response)) {
                                reports.addAll(ResponseParser.parseComplaints(response.trim()));
                                if (reports.size() > 0) {
                                    reportsAdapter.notifyDataSetChanged();
                                    // The list is revealed only while the shimmer is still
                                    // running. If two requests overlap, the second response finds
                                    // it stopped and leaves visibility alone.
                                    if (mShimmerViewContainer.isShimmerStarted()) {
                                        mShimmerViewContainer.stopShimmer();
                                        mShimmerViewContainer.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                    // The spinner check is separate from the shimmer check, so a
                                    // pull-to-refresh ends on this branch either way.
                                    if (swipe.isRefreshing()) {
                                        swipe.setRefreshing(false);
                                    }
                                } else {
                                    // An empty success result shows the no-data panel instead of
                                    // an empty list.
                                    if (mShimmerViewContainer.isShimmerStarted()) {
                                        mShimmerViewContainer.stopShimmer();
                                        mShimmerViewContainer.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(context.getResources().getDrawable(R.drawable.ic_no_data),
                                                context.getResources().getString(R.string.no_data),
                                                "We can't find anything matching your search.");

                                    }

                                    if (swipe.isRefreshing()) {
                                        swipe.setRefreshing(false);
                                    }

                                }
                            } else {
                                // A failed status shows the server's message. If getMessage
                                // returns null, this branch stops neither the shimmer nor the
                                // spinner.
                                String statusMsg = ResponseParser.getMessage(response);
                                if (statusMsg != null) {
                                    Log.e(logTag, "onSuccess: " + statusMsg);
                                    if (mShimmerViewContainer.isShimmerStarted()) {
                                        mShimmerViewContainer.stopShimmer();
                                        mShimmerViewContainer.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(context.getResources().getDrawable(R.drawable.ic_warning),
                                                "Error Occurred", statusMsg);

                                    }


                                    if (swipe.isRefreshing()) {
                                        swipe.setRefreshing(false);
                                    }
                                }
                            }

                        } else {
                            Log.e(logTag, "onSuccess: null response");
                            if (mShimmerViewContainer.isShimmerStarted()) {
                                mShimmerViewContainer.stopShimmer();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                showError(context.getResources().getDrawable(R.drawable.ic_no_data),
                                        context.getResources().getString(R.string.no_data),
                                        "We can't find anything matching your search.");

                            }

                            if (swipe.isRefreshing()) {
                                swipe.setRefreshing(false);
                            }
                        }

                    } catch (Exception e) {
                        // Parse or view exceptions show the generic something_wrong text.
                        e.printStackTrace();
                        if (mShimmerViewContainer.isShimmerStarted()) {
                            mShimmerViewContainer.stopShimmer();
                            mShimmerViewContainer.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            showError(context.getResources().getDrawable(R.drawable.ic_warning),
                                    "Error Occurred", context.getResources().getString(R.string.something_wrong));

                        }


                        if (swipe.isRefreshing()) {
                            swipe.setRefreshing(false);
                        }
                    }

                }

                @Override
                public void onError(String error) {
                    Log.e(logTag, "onErrorResponse: " + error);
                    // A null error leaves the loading state as it is.
                    if (error != null) {
                        if (mShimmerViewContainer.isShimmerStarted()) {
                            mShimmerViewContainer.stopShimmer();
                            mShimmerViewContainer.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            showError(context.getResources().getDrawable(R.drawable.ic_warning),
                                    "Error Occurred", error);
                        }
                        if (swipe.isRefreshing()) {
                            swipe.setRefreshing(false);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Catches failures while building or starting the request, such as a null filter
            // argument, and shows the generic error.
            e.printStackTrace();
            if (mShimmerViewContainer.isShimmerStarted()) {
                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                showError(context.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred", context.getResources().getString(R.string.something_wrong));
            }


            if (swipe.isRefreshing()) {
                swipe.setRefreshing(false);
            }
        }
    }

    /**
     * Fills the error panel's image and texts through Glide with the static context. The callers
     * make the panel visible themselves.
     */
    public final void showError(Drawable errorDrawable, String errorTitleString, String errorSubTitleString) {
        Glide.with(context)
                .load(errorDrawable)
                .into(errorImage);
        errorTitle.setText(errorTitleString);
        errorSubtitle.setText(errorSubTitleString);
    }

    /**
     * Parses both strings as "dd MMM yyyy" with US month names and returns true only when the end
     * is strictly later. For example, the 1st and the 2nd of the same month give true, while the
     * same day twice, a null string or a parse failure give false.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "dd MMM yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString, Locale.US);
            Date startingDate = df.parse(startDate);
            Date endingDate = df.parse(endDate);

            if (endingDate.after(startingDate)) {
                return true; // Return true if the end date is after the start date
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public final void validateAndSetDate(EditText dayInput) {
        // The picked date is formatted as MM/dd/yyyy, converted with AppUtils.toDayMonthYearText,
        // and then compared with isDateAfter.
        dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // A new from-date is accepted only if it is strictly before the current to-date. Otherwise
        // the field keeps its text and a toast is shown, but the shared calendar still holds the
        // rejected date, so the next picker opens on it.
        if (dayInput.equals(etfromDate)) {
            if (isDateAfter(
                    AppUtils.toDayMonthYearText(dateFormatter.format(myCalendar.getTime())),
                    ettoDate.getText().toString().trim())) {
                dayInput.setText(AppUtils.toDayMonthYearText(dateFormatter.format(myCalendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        } else if (dayInput.equals(ettoDate)) {
            // A new to-date must be strictly after the current from-date, so the same day for both
            // is rejected.
            if (isDateAfter(
                    ViewUtils.getTrimmedText(etfromDate),
                    AppUtils.toDayMonthYearText(dateFormatter.format(myCalendar.getTime())))) {
                dayInput.setText(AppUtils.toDayMonthYearText(dateFormatter.format(myCalendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {

        // A checkedId of -1 means the group has no checked chip. Before the first check,
        // selectedChip is also -1.
        if (checkedId == -1) {
            // Keep a chip selected by re-checking the previous one
            group.check(selectedChip);
        } else {
            // A chip change searches with the new status only when both dates hold text. Otherwise
            // the user is prompted, and the chip is still recorded.
            if (!ViewUtils.isTextEmpty(etfromDate) &&
                    !ViewUtils.isTextEmpty(ettoDate)) {
                searchUserSupportReports(isFirstPage = false,
                        ViewUtils.getTrimmedText(editTextSearch)/*search*/,
                        ViewUtils.getEncodedText(etfromDate),
                        ViewUtils.getEncodedText(ettoDate),
                        statusForChip(checkedId));
            } else {
                Toast.makeText(context, "Fill all fields.", Toast.LENGTH_SHORT).show();
            }

            // Recorded even when no search ran, so a later uncheck restores this chip.
            selectedChip = checkedId;
        }
    }

    /**
     * Maps the checked chip to the status path segment: All 0, Open 5, Closed 6, In progress 7.
     * Any other id, including -1, also gives 0, the same as All.
     */
    public final int statusForChip(int checkedId) {
        int status = 0;
        if (checkedId == R.id.aeps_support_chip_all) {
            status = 0;
        } else if (checkedId == R.id.aeps_support_chip_closed) {
            status = 6;
        } else if (checkedId == R.id.aeps_support_chip_inprogress) {
            status = 7;
        } else if (checkedId == R.id.aeps_support_chip_open) {
            status = 5;
        }

        return status;
    }
}
