/*
 * Fragment that shows a transaction report filtered by a date range and a status chip.
 * onViewCreated fills both date fields with today's date and links each field to a date picker. It
 * then shows a shimmer placeholder and posts the first load 400 ms later; after that, a load
 * starts on each chip change. fetchReport maps the checked chip to a status code and sends a JSON
 * body with a bearer token to the reports URL. It then switches between the shimmer, the list and
 * an error panel based on the outcome. The transactions list backs the adapter and is cleared and
 * refilled on each successful reply.
 */
package app.dmt.ui;

import com.bumptech.glide.Glide;

import app.connectivity.NetworkUtils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textview.MaterialTextView;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;
import app.dmt.resources.StringResources;
import app.ui.adapter.AepsReportAdapter;
import app.dmt.api.ApiUrls;
import app.dmt.model.TransactionReport;
import app.dmt.network.ApiClient;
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
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment for displaying DMT Reports
 */
public class TransactionReportFragment extends BaseFragment
        implements ChipGroup.OnCheckedChangeListener {

    public static final String TAG = TransactionReportFragment.class.getSimpleName();
    /**
     * Set in onAttach; used for pickers, toasts, Glide, preferences and the request.
     */
    public Context context;
    /**
     * Shimmer Layout *
     */
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Linear Layout for empty view *
     */
    public LinearLayout errorLayout;

    /**
     * ImageView for error icon
     */
    public ImageView errorImage;

    /**
     * Label for Title & Subtitle
     */
    public MaterialTextView errorTitle, errorSubtitle;

    /**
     * Recycler View*
     */
    public RecyclerView reportList;
    /**
     * Adapter *
     */
    public AepsReportAdapter adapter;


    /**
     * LayoutManager*
     */
    public LinearLayoutManager layoutManager;

    /**
     * Array List of report transactions *
     */
    public ArrayList<TransactionReport> transactions = new ArrayList<>();


    /**
     * Date Set Listener
     */
    public DatePickerDialog.OnDateSetListener datess;
    /**
     * Rebuilt on each applyDate call with the pattern MM/dd/yyyy in the US locale.
     */
    public SimpleDateFormat dateFormat;
    /**
     * A single Calendar is shared by both pickers: each picker opens on the last date picked in
     * either field, and a pick is written here before applyDate reads it.
     */
    public final Calendar calendar = Calendar.getInstance();
    public EditText fromDateInput, toDateInput;


    /**
     * Chip Group to Select status
     */
    public ChipGroup statusChips;

    /**
     * Holds the last checked chip id. Its start value of -1 equals View.NO_ID, so before any chip
     * is chosen, re-checking it leaves the group unselected.
     */
    public int selectedChipId = -1;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public TransactionReportFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppLayouts.fragment_dmtreport, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConstraintLayout reportRoot = view.findViewById(AppIds.aeps_report_root_view);

        /**To and From Date Fields*/
        toDateInput = view.findViewById(AppIds.aeps_report_to_date);
        fromDateInput = view.findViewById(AppIds.aeps_report_from_date);

        /** Chip Group */
        statusChips = view.findViewById(AppIds.aeps_report_chip_group);
        // With single selection, getCheckedChipId yields at most one id, which fetchReport maps to
        // a status code.
        statusChips.setSingleSelection(true);


        // Both fields start on the same day. Because applyDate requires the end to be strictly
        // later, picking that same day for either field is rejected.
        toDateInput.setText(UiUtils.toDayMonthNameDate(UiUtils.getTodayDate()));
        fromDateInput.setText(UiUtils.toDayMonthNameDate(UiUtils.getTodayDate()));

        // Each click installs a fresh date-set listener bound to this field and opens the picker
        // on the shared calendar's current date.
        fromDateInput.setOnClickListener(v -> {
            datess = (view1, year, monthOfYear, dayOfMonth) -> {
                // The pick is written into the shared calendar before applyDate formats it; MONTH
                // is zero-based, matching the picker's month value.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                applyDate(fromDateInput);
            };
            final DatePickerDialog d = new DatePickerDialog(context, datess,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            d.show();
        });


        // Same flow as the from field, except the picked date is checked and applied to the to
        // field.
        toDateInput.setOnClickListener(v -> {
            datess = (view1, year, monthOfYear, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                applyDate(toDateInput);
            };
            final DatePickerDialog d = new DatePickerDialog(context, datess,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            d.show();
        });


        fromDateInput.addTextChangedListener(new OtpFieldWatcher(this));
        toDateInput.addTextChangedListener(new AmountFieldWatcher(this));


        /**Find Error Layout **/
        errorLayout = view.findViewById(AppIds.ll_error);
        errorLayout.setVisibility(View.GONE);
        errorImage = errorLayout.findViewById(AppIds.imgError);
        errorTitle = errorLayout.findViewById(AppIds.labelErrorTitle);
        errorSubtitle = errorLayout.findViewById(AppIds.labelErrorSubTitle);


        /** Find Shimmer Layout*/
        shimmerLayout = view.findViewById(AppIds.aeps_shimmer_transactions);
        shimmerLayout.setVisibility(View.GONE);

        /**Initialise Recycler View **/
        reportList = view.findViewById(AppIds.rv_aeps_report);
        reportList.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(reportList, 20, LinearLayoutManager.VERTICAL,
                false);
        reportList.setLayoutManager(layoutManager);
        reportList.setItemAnimator(new DefaultItemAnimator());

        // The adapter holds the same transactions list that fetchReport clears and refills, so
        // each change is followed by notifyDataSetChanged.
        adapter = new AepsReportAdapter(context, transactions);
        reportList.setAdapter(adapter);
        // Only the shimmer is visible while the first load is pending; the list and error panel
        // stay hidden.
        errorLayout.setVisibility(View.GONE);
        reportList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // Load the first report after a short delay
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new RefreshRunnable(this), 400L);

        /** Listen for status chip changes **/
        statusChips.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // NO_ID arrives when the checked chip is unchecked, and re-checking the previous chip
        // keeps a status selected.
        if (checkedId == View.NO_ID) {
            group.check(selectedChipId);
        } else {
            // With either date empty, only a toast appears and no load starts, but the chip id is
            // still remembered below.
            if (ViewUtils.isTextEmpty(fromDateInput) || ViewUtils.isTextEmpty(toDateInput)) {
                Toast.makeText(context, "Fill all fields", Toast.LENGTH_SHORT).show();
            } else {
                errorLayout.setVisibility(View.GONE);
                reportList.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.VISIBLE);
                // The shimmer must be running before fetchReport, because every failure branch
                // there switches views only when isShimmerStarted is true.
                shimmerLayout.startShimmer();
                fetchReport();
            }
            // Saving the id lets a later unchecking restore this chip.
            selectedChipId = checkedId;
        }
    }

    /**
     * Reads the chip and both date fields at call time, so callers pass no filters. The visible
     * outcome depends on the shimmer having been started first.
     */
    public final void fetchReport() {
        try {
            int statusCode = 0;
            int checkedId = statusChips.getCheckedChipId();
            // Chip-to-code mapping: all is 0, successful 1, pending 2, rejected 3, refunded 4. Any
            // other id, including no checked chip, leaves the default 0.
            if (checkedId == AppIds.aeps_report_chip_all) {
                statusCode = 0;
            } else if (checkedId == AppIds.aeps_report_chip_successful) {
                statusCode = 1;
            } else if (checkedId == AppIds.aeps_report_chip_pending) {
                statusCode = 2;
            } else if (checkedId == AppIds.aeps_report_chip_rejected) {
                statusCode = 3;
            } else if (checkedId == AppIds.aeps_report_chip_refunded) {
                statusCode = 4;
            }

            // The fields hold the display form, so both dates are converted with
            // UiUtils.toSlashIsoDate before sending.
            String FromDate = UiUtils.toSlashIsoDate(fromDateInput.getText().toString().trim());
            String ToDate = UiUtils.toSlashIsoDate(toDateInput.getText().toString().trim());
            PrefsHelper appPreferenceManager = new PrefsHelper(context);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());

            // This parameter map stays empty; the filters travel only in the JSON body.
            Map<String, String> params = new HashMap<String, String>();
            // If building the JSON fails, this stays an empty string and the request is still sent
            // with it.
            String mRequestBody = "";
            try {
                JSONObject postData = new JSONObject();
                // With the pending chip checked, the body carries status_id 2 together with the
                // fixed service_id 1 and both converted dates.
                postData.put("service_id", 1);
                postData.put("status_id", statusCode);
                postData.put("from_date", FromDate);
                postData.put("to_date", ToDate);
                mRequestBody = postData.toString();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            Log.e(TAG, "mRequestBody: " + mRequestBody);
            String mURL = ApiUrls.b2bReportsUrl;
            Log.e(TAG, "mURL: " + mURL);
            if (NetworkUtils.isNetworkAvailable(context)) {
                // The callbacks run when the reply arrives and touch the views and resources
                // directly, so they depend on the fragment still being attached with its view.
                ApiClient.sendRequest(context, mURL, 1, mRequestBody, params, headers, new StatusListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Old rows are cleared and the list shown before the reply is
                            // inspected, so any failed reply leaves an empty list rather than
                            // stale rows.
                            transactions.clear();
                            adapter.notifyDataSetChanged();
                            errorLayout.setVisibility(View.GONE);
                            reportList.setVisibility(View.VISIBLE);
                            Log.e("onSuccessResponse: ", response);
                            // A null or blank reply is treated as no data rather than as an error.
                            if (response != null && !response.trim().isEmpty()) {
                                if (ResponseParser.isSuccess(response)) {
                                    transactions.addAll(ResponseParser.parseReports(response));
                                    adapter.notifyDataSetChanged();
                                    // The list was already made visible above; this block only
                                    // retires the shimmer when it is running.
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.GONE);
                                        reportList.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // When no error message can be read, the views stay as set
                                    // above: the empty list visible and any running shimmer left
                                    // on.
                                    String messageText = ResponseParser.getErrorMessage(response);
                                    if (messageText != null) {
                                        // The shimmer is stopped and the error view shown with the
                                        // server message.
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        reportList.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(context.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", messageText);
                                    }
                                }
                            } else {
                                Log.e(TAG, "onSuccess: null response");
                                if (shimmerLayout.isShimmerStarted()) {
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    reportList.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    showError(context.getResources().getDrawable(DrawableRes.ic_no_data), "No data found", getResources().getString(StringResources.no_data));
                                }
                            }
                        } catch (Exception exp) {
                            // Any parsing or view error here shows the generic something-wrong
                            // panel, but only while the shimmer is running.
                            exp.printStackTrace();
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                reportList.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                showError(context.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", getResources().getString(StringResources.something_wrong));
                            }
                        }

                    }

                    @Override
                    public void onError(String error) {
                        ViewUtils.logErrorConcat("onErrorResponse: ", error, TAG);
                        // A null error leaves the screen unchanged, with the shimmer still running
                        // if it was.
                        if (error != null) {
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                reportList.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                showError(context.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", error);
                            }
                        }
                    }
                });

            } else {
                // When offline, no request is sent, and the no-internet panel replaces the shimmer
                // if it is running.
                if (shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    reportList.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    showError(context.getResources().getDrawable(DrawableRes.ic_no_internet), context.getResources().getString(StringResources.no_internet), "Please check your internet settings.");
                }
            }
        } catch (Exception exp) {
            // Catches failures before the request is sent, such as building headers or reading the
            // fields.
            exp.printStackTrace();
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                reportList.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                showError(context.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", getResources().getString(StringResources.something_wrong));
            }
        }

    }


    /**
     * Fills the error panel's icon and texts only; callers make the panel visible themselves.
     */
    public final void showError(Drawable drawable, String title, String subtitle) {
        Glide.with(context).load(drawable).into(errorImage);
        errorTitle.setText(title);
        errorSubtitle.setText(subtitle);
    }


    /**
     * Checks the date just picked into the shared calendar against the other field and writes it
     * only when the end stays strictly later than the start. Otherwise a toast is shown and the
     * field keeps its old text. For example, with the to field on the 10th, picking the 9th for
     * the from field is accepted, but picking the 10th or 11th is rejected.
     */
    public final void applyDate(EditText editText) {
        // The calendar is formatted as MM/dd/yyyy and then converted with
        // UiUtils.toDayMonthNameDate, the same form used when the fields are first filled.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // View does not override equals, so this compares identity and picks the branch by the
        // field that was tapped.
        if (editText.equals(fromDateInput)) {
            String fromDate = UiUtils.toDayMonthNameDate(dateFormat.format(calendar.getTime()));
            // The other field is read as displayed, so its text must parse with isDateAfter's
            // pattern for the comparison to pass.
            String toDate = toDateInput.getText().toString().trim();

            if (isDateAfter(fromDate, toDate)) {
                // Setting the text fires any text watcher registered on this field.
                editText.setText(UiUtils.toDayMonthNameDate(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }

        } else if (editText.equals(toDateInput)) {
            String fromDate = ViewUtils.getTrimmedText(fromDateInput);
            String toDate = UiUtils.toDayMonthNameDate(dateFormat.format(calendar.getTime()));
            if (isDateAfter(fromDate, toDate)) {
                editText.setText(UiUtils.toDayMonthNameDate(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Check if {@code endDateString} is after {@code startDateString}
     */
    public static boolean isDateAfter(String startDateString, String endDateString) {
        // Both strings are parsed with dd MMM yyyy in the US locale. Equal dates give false, and a
        // null or unparsable string is caught and also gives false. For example, a start on the
        // 5th and an end on the 6th of the same month gives true.
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.US);

            Date startDate;
            Date endDate;

            startDate = df.parse(startDateString);
            endDate = df.parse(endDateString);
            if (endDate.after(startDate)) {
                return true;
            }
        } catch (Exception exp) {
            return false;
        }
        return false;
    }


    /**
     * This and each lifecycle override below only delegate to the superclass and add no behaviour.
     */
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
}
