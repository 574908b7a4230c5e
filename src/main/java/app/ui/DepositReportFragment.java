/*
 * Lists deposit entries for a chosen date range. The user picks both dates through
 * DatePickerDialogs that share one Calendar, and pickDate accepts a date only when the from date
 * stays strictly before the to date. Checking a chip in the single-selection group, with both
 * fields filled, starts the shimmer and calls loadReport. loadReport sends a "Deposit" request
 * with both dates and the session's bearer token, then swaps the shimmer for either the filled
 * RecyclerView or the error panel. On first display the shimmer is shown, and a
 * DeferredActionRunnable is posted 400 ms later.
 */
package app.ui;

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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.ReportAdapter2;
import app.data.model.ProductInfo;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;
import app.common2.ApiClient;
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

public class DepositReportFragment extends CallbackFragment implements ChipGroup.OnCheckedChangeListener {

    public static final String TAG = "WithdrawReportFragment";
    /**
     * Set in onAttach and used for dialogs, toasts, the adapter, resources and the network call,
     * so it is null until the fragment is attached.
     */
    public Context context;

    public MaterialTextView errorTitle;
    public MaterialTextView errorSubTitle;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public ShimmerFrameLayout shimmerLayout;
    public EditText fromDateInput;
    public EditText toDateInput;
    public ChipGroup statusChipGroup;
    public RecyclerView reportList;
    /**
     * The list given to ReportAdapter2; loadReport clears and refills this same instance instead
     * of assigning a new one.
     */
    public ArrayList<ProductInfo> reportItems = new ArrayList<>();
    public ReportAdapter2 reportAdapter;
    /**
     * Replaced on each date-field tap, so the picker result goes to the field that was tapped.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener;
    public SimpleDateFormat dateFormat;
    /**
     * Shared by both pickers: each dialog opens on the last date picked, and a picked date is
     * written here even when pickDate then refuses it.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Last chip id that onCheckedChanged accepted, used to re-check a chip when the group reports
     * no selection; it stays -1 until a chip is first checked.
     */
    public int selectedChipId = -1;

    public LinearLayoutManager layoutManager;

    public DepositReportFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_deposit_report, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ConstraintLayout rootView = view.findViewById(R.id.aeps_report_root_view);
        toDateInput = view.findViewById(R.id.aeps_report_to_date);
        fromDateInput = view.findViewById(R.id.aeps_report_from_date);
        statusChipGroup = view.findViewById(R.id.aeps_report_chip_group);
        // With single selection, onCheckedChanged gets one id at a time, or -1 when the checked
        // chip is unchecked.
        statusChipGroup.setSingleSelection(true);

        ViewUtils.setDefaultText(toDateInput);
        ViewUtils.setDefaultText(fromDateInput);

        // Each tap installs a listener that copies the picked day into the shared calendar and has
        // pickDate validate it against the to field.
        fromDateInput.setOnClickListener((view1) -> {
            dateSetListener = (datePicker, year, month, day) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                pickDate(fromDateInput);
            };
            new DatePickerDialog(
                    context,
                    dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ).show();
        });
        // Same flow for the to date, which pickDate validates against the current from field.
        toDateInput.setOnClickListener((view1) -> {
            dateSetListener = (datePicker, year, month, day) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                pickDate(toDateInput);
            };
            new DatePickerDialog(
                    context,
                    dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ).show();
        });

        fromDateInput.addTextChangedListener(new RequiredFieldsWatcher(this));
        toDateInput.addTextChangedListener(new FieldsFilledWatcher2(this));

        errorLayout = view.findViewById(R.id.ll_error);
        errorLayout.setVisibility(View.GONE);
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(R.id.labelErrorSubTitle);

        shimmerLayout = view.findViewById(R.id.aeps_shimmer_transactions);
        shimmerLayout.setVisibility(View.GONE);

        reportList = view.findViewById(R.id.rv_aeps_report);
        reportList.setHasFixedSize(true);

        layoutManager = ViewUtils.createLinearLayoutManager(reportList, 20, RecyclerView.VERTICAL, false);
        reportList.setLayoutManager(layoutManager);
        reportList.setItemAnimator(new DefaultItemAnimator());
        reportAdapter = new ReportAdapter2(context, reportItems);
        reportList.setAdapter(reportAdapter);

        // Initial state: only the shimmer is visible until a report or an error replaces it.
        errorLayout.setVisibility(View.GONE);
        reportList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        ViewUtils.startShimmer(shimmerLayout).postDelayed(new DeferredActionRunnable(this), 400);

        // Registered last, after every view field is assigned, because the callback reads
        // errorLayout, reportList and shimmerLayout.
        statusChipGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Returns true only when endDate is strictly later than startDate, both parsed as dd MMM yyyy
     * in Locale.US. startingDate holds the parsed endDate and endingDate the parsed startDate. For
     * example, from day 10 and to day 12 of one month gives true, while day 12 then day 10, or the
     * same day twice, gives false.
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
            // Any failure, such as parsing an empty or differently formatted text, counts as "not
            // after", so pickDate refuses the date.
            return false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A real id reloads the report only when both date fields hold text; otherwise a toast asks
     * for them. The id is remembered in either case.
     */
    @Override
    public void onCheckedChanged(ChipGroup chipGroup, int id) {
        if (-1 != id) {
            if (!ViewUtils.isTextEmpty(fromDateInput) && !ViewUtils.isTextEmpty(toDateInput)) {
                errorLayout.setVisibility(View.GONE);
                reportList.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.VISIBLE);
                // Starting the shimmer here lets the callbacks below treat isShimmerStarted as
                // meaning a load is in progress.
                shimmerLayout.startShimmer();
                loadReport();
            } else {
                Toast.makeText(context, "Fill all fields", Toast.LENGTH_SHORT).show();
            }
            selectedChipId = id;
        } else {
            // Unchecking is not allowed; restore the previous selection.
            chipGroup.check(selectedChipId);
        }
    }

    /**
     * Builds the request from the two date fields, each converted by
     * AppUtils.toYearMonthDaySlashed, and sends it only when the network is available. The
     * no-network path, onError and the outer catch change the views only while the shimmer is
     * running. A failure reported after the shimmer has stopped therefore leaves the screen as it
     * was.
     */
    public final void loadReport() {
        try {
            statusChipGroup.getCheckedChipId();

            String mFromDate = fromDateInput.getText().toString().trim();
            String mToDate = toDateInput.getText().toString().trim();

            mFromDate = AppUtils.toYearMonthDaySlashed(mFromDate);
            mToDate = AppUtils.toYearMonthDaySlashed(mToDate);

            String mRequestBody = NetworkUtils.buildRequestBody("Deposit", mFromDate, mToDate);
            String mUrl = ApiUrls.b2bAccountReportsUrl;


            Log.e(TAG, "mRequestBody: " + mRequestBody);
            Log.e(TAG, "mURL: " + mUrl);

            new SessionPreferences(context);
            HashMap<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> mParameters = new HashMap<>();

            if (NetworkUtils.isNetworkAvailable(context)) {
                ApiClient.request(context, mUrl, 1, mRequestBody, mParameters, mHeaders, new ResponseCallback() {

                    @Override
                    public void onSuccess(String mResponse) {
                        final boolean wasLoading = shimmerLayout.isShimmerStarted();
                        try {
                            // Old rows are dropped and the list made visible before the reply is
                            // inspected. If the reply fails and getErrorMessage returns null, the
                            // screen stays as this empty list.
                            reportItems.clear();
                            reportAdapter.notifyDataSetChanged();
                            errorLayout.setVisibility(View.GONE);
                            reportList.setVisibility(View.VISIBLE);
                            shimmerLayout.setVisibility(View.GONE);
                            // The shimmer is stopped here already. Its earlier state is kept
                            // in wasLoading, which the "No data found" check below tests, so
                            // that error view still shows.
                            shimmerLayout.stopShimmer();

                            Log.e("onSuccessResponse: ", mResponse);
                            // A blank body leads to the "No data found" branch, whereas a
                            // successful reply with no entries shows an empty list.
                            if (mResponse != null && !mResponse.trim().isEmpty()) {
                                if (ResponseParser.isSuccess(mResponse)) {
                                    reportItems.addAll(ResponseParser.parseDepositReport(mResponse));
                                    reportAdapter.notifyDataSetChanged();

                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.GONE);
                                        reportList.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    String mError = ResponseParser.getErrorMessage(mResponse);
                                    if (mError != null) {
                                        reportList.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", mError);
                                    }
                                }
                            } else {
                                Log.e(TAG, "onSuccess: null response");
                                if (wasLoading) {
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    reportList.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    showError(context.getResources().getDrawable(R.drawable.ic_no_data), "No data found",  getResources().getString(R.string.no_data));
                                }
                            }
                        } catch (Exception ex) {
                            // Parsing or view failures inside the callback show the generic error
                            // whatever the shimmer state.
                            ex.printStackTrace();
                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);
                            reportList.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", getResources().getString(R.string.something_wrong));
                        }
                    }

                    @Override
                    public void onError(String mError) {
                        ViewUtils.logErrorConcat("onErrorResponse: ",mError, TAG);
                        // Nothing is shown for a null error, or once the shimmer has stopped, so
                        // the view keeps whatever the last result left.
                        if (mError != null) {
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                reportList.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", mError);
                            }
                        }
                    }
                });
            } else {
                // Without a network the request is never sent. The no-internet panel appears only
                // while the shimmer runs, which onCheckedChanged ensures by starting it first.
                if (shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    reportList.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    showError(context.getResources().getDrawable(R.drawable.ic_no_internet), context.getResources().getString(R.string.no_internet), "Please check your internet settings.");
                }
            }
        } catch (Exception ex) {
            // Catches failures raised before or while handing the request to ApiClient; they are
            // shown only while the shimmer runs.
            ex.printStackTrace();
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                reportList.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred",  getResources().getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Fills the error panel's image and texts, with Glide loading the drawable into errorImage;
     * callers make the panel visible themselves.
     */
    public final void showError(Drawable mImage, String mTitle, String mSubTitle) {
        Glide.with(context).load(mImage).into(errorImage);
        errorTitle.setText(mTitle);
        errorSubTitle.setText(mSubTitle);
    }

    /**
     * Validates a date just written into the shared calendar for the given field. The calendar is
     * formatted as MM/dd/yyyy and converted by AppUtils.toDayMonthYearText, and isDateAfter parses
     * the result as dd MMM yyyy, so the converter must produce that form or every pick is refused.
     * The field is set only when the from date ends strictly before the to date; otherwise a toast
     * is shown and the field keeps its text.
     */
    public final void pickDate(EditText editText) {
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String fromDate;
        String toDate;

        // From field: the new date is checked against the to field's current text, so an empty or
        // unparsable to field refuses every from date.
        if (editText.equals(fromDateInput)) {
            fromDate = AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime()));
            toDate = toDateInput.getText().toString().trim();
            if (isDateAfter(fromDate, toDate)) {
                String mDate = AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime()));
                editText.setText(mDate);
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        } else if (editText.equals(toDateInput)) {
            fromDate = ViewUtils.getTrimmedText(fromDateInput);
            toDate = AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime()));
            if (isDateAfter(fromDate, toDate)) {
                String mDate = AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime()));
                editText.setText(mDate);
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
