/*
 * Lists DTH report entries from the server for one status and a from/to date range, and reloads
 * whenever a status chip is picked. onViewCreated binds the views, wires two date pickers that
 * share one Calendar, and schedules an initial load behind a shimmer placeholder. onCheckedChanged
 * checks that both date fields are filled and then calls loadReport. loadReport posts a JSON
 * filter with a bearer token and refills the shared reports list that ReportAdapter3 renders,
 * switching between the shimmer, the list and an error panel filled by showError. setDateField and
 * isDateAfter keep the from date strictly earlier than the to date.
 */
package app.ui;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.ReportAdapter3;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;
import app.data.model.Invoice;

import app.helpers.ViewUtils;

import in.evletix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows the DTH recharge report (service id 11), filtered by the status chip and a from/to date range.
 */
public class DthReportFragment extends CallbackFragment implements ChipGroup.OnCheckedChangeListener {
    public static final String TAG = DthReportFragment.class.getSimpleName();
    /**
     * Both fields hold their dates as display text; loadReport converts that text for the request,
     * and setDateField compares it through isDateAfter's "dd MMM yyyy" pattern.
     */
    public EditText toDate, fromDate;
    public ChipGroup chipGroup;
    public RecyclerView reportList;
    public ShimmerFrameLayout shimmerLayout;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public MaterialTextView errorTitle, errorSubtitle;
    public ReportAdapter3 reportAdapter;
    public LinearLayoutManager layoutManager;
    /**
     * Backing list handed to reportAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    public ArrayList<Invoice> reports = new ArrayList<>();
    /**
     * Replaced on each date field click, so it always targets the field that opened the latest
     * dialog.
     */
    public DatePickerDialog.OnDateSetListener listener;
    /**
     * Shared by both date pickers: a picked date stays here even when setDateField rejects it, and
     * the next dialog for either field opens on that date.
     */
    public final Calendar calendar = Calendar.getInstance();
    public SimpleDateFormat dateFormat;
    /**
     * Starts at -1, the value of View.NO_ID, until a chip change has been handled.
     */
    public int lastCheckedId = -1;
    /**
     * Set in onAttach and used for toasts, dialogs, the adapter, Glide and resources.
     */
    public Context context;
    public DthReportFragment() {
        // Required empty public constructor
    }

    /**
     * Returns true only when endDate is strictly later than startDate, both parsed with "dd MMM
     * yyyy" in Locale.US so English month abbreviations parse on any device locale. The same day
     * in both gives false, and any parse failure, including empty or null text, also gives false
     * because the exception is caught.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "dd MMM yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString, Locale.US);
            Date date1 = df.parse(endDate);
            Date startingDate = df.parse(startDate);

            if (date1.after(startingDate))
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dthreport, container, false);
        return v;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // With single selection, tapping the checked chip unchecks it and reports View.NO_ID; the
        // previous chip is checked again so a status filter stays selected, and nothing is loaded
        // on this call.
        if (checkedId == View.NO_ID) {
            group.check(lastCheckedId);
            return;
        }

        // Both dates must be filled before a request; otherwise only a toast appears, but
        // lastCheckedId is still updated below.
        if (ViewUtils.isTextEmpty(fromDate) || ViewUtils.isTextEmpty(toDate))
            Toast.makeText(context, "Fill all fields", Toast.LENGTH_SHORT).show();
        else {

            // The list and error panel are hidden and the shimmer started before loading, which
            // lets the isShimmerStarted checks in loadReport's result paths pass.
            errorLayout.setVisibility(View.GONE);
            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            loadReport();
        }

        lastCheckedId = checkedId;
    }

    /**
     * Builds the filter from the checked chip and the two date fields, then sends it through
     * ApiClient.request with the user's bearer token; the callback replaces reports and chooses
     * what the screen shows. An exception while building the request falls to the outer catch,
     * which shows a generic error if the shimmer is running.
     */
    public final void loadReport() {
        try {
            // The service id is fixed at 11 for this screen; only the status and dates vary.
            int serviceId = 11;
            int statusId;
            // Chip to status_id mapping: all 0, successful 1, pending 2, rejected 3, refunded 4;
            // any other id, including View.NO_ID when no chip is checked, falls back to 0.
            switch (chipGroup.getCheckedChipId()) {
                case R.id.aeps_report_chip_all:
                    statusId = 0;
                    break;
                case R.id.aeps_report_chip_successful:
                    statusId = 1;
                    break;
                case R.id.aeps_report_chip_rejected:
                    statusId = 3;
                    break;
                case R.id.aeps_report_chip_refunded:
                    statusId = 4;
                    break;
                case R.id.aeps_report_chip_pending:
                    statusId = 2;
                    break;
                default:
                    statusId = 0;
                    break;
            }
            // Both fields are trimmed and converted by AppUtils.toYearMonthDaySlashed before going
            // into the body as from_date and to_date.
            String fromDateAnDate = AppUtils.toYearMonthDaySlashed(fromDate.getText().toString().trim());
            String toDateAndTime = AppUtils.toYearMonthDaySlashed(toDate.getText().toString().trim());
            // The SessionPreferences instance is created and dropped; the token is read through
            // the static getUserToken call below.
            new SessionPreferences(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            // params stays empty; the filter travels only in the JSON body.
            final HashMap<String, String> params = new HashMap<>();

            // If building the JSON fails, the body stays an empty string and the request is still
            // sent.
            String mRequestBody = "";
            try {
                JSONObject mJsonBody = new JSONObject();
                mJsonBody.put("service_id", serviceId);
                mJsonBody.put("status_id", statusId);
                mJsonBody.put("from_date", fromDateAnDate);
                mJsonBody.put("to_date", toDateAndTime);
                mRequestBody = mJsonBody.toString();

            } catch (Exception e) {
                e.printStackTrace();

            }
            Log.e(TAG, "mRequestBody: " + mRequestBody);

            String mURL = ApiUrls.b2bReportsDataUrl;
            Log.e(TAG, "mURL: " + mURL);

            // The request goes out only when a network is available; otherwise the no-internet
            // panel is shown.
            if (app.connectivity.NetworkUtils.isNetworkAvailable(context)) {

                ApiClient.request(
                        context,
                        mURL,
                        1,
                        mRequestBody,
                        params,
                        headers,
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    // hide error layout and show transaction list
                                    reports.clear();
                                    // Any response reaching onSuccess, even a failure, first
                                    // removes the previous rows from the adapter.
                                    reportAdapter.notifyDataSetChanged();
                                    errorLayout.setVisibility(View.GONE);
                                    reportList.setVisibility(View.VISIBLE);
                                    shimmerLayout.setVisibility(View.GONE);
                                    // The shimmer is stopped in the branches below, so their
                                    // shimmerLayout.isShimmerStarted() checks still see it running.
                                    Log.e("onSuccessResponse: ", response);
                                    // A null or blank body is treated as no data rather than as an
                                    // error.
                                    if (response != null && !response.trim().isEmpty()) {
                                        if (ResponseParser.isSuccess(response)) {
                                            // The parsed rows go into the just-cleared list, so it
                                            // holds exactly this response's entries.
                                            reports.addAll(ResponseParser.parseReports(response));

                                            reportAdapter.notifyDataSetChanged();
                                            if (shimmerLayout.isShimmerStarted()) {
                                                shimmerLayout.stopShimmer();
                                                shimmerLayout.setVisibility(View.GONE);
                                                errorLayout.setVisibility(View.GONE);
                                                reportList.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // On a failure response with a null message, the
                                            // shimmer stops and the empty list set visible above
                                            // stays, with no error panel.
                                            shimmerLayout.stopShimmer();
                                            String message = ResponseParser.getMessage(response);
                                            if (message != null) {
                                                reportList.setVisibility(View.GONE);
                                                errorLayout.setVisibility(View.VISIBLE);
                                                showError(
                                                        context.getResources().getDrawable(R.drawable.ic_warning),
                                                        "Error Occurred",
                                                        message);

                                            }
                                        }
                                    } else {
                                        Log.e(TAG, "onSuccess: null response");
                                        if (shimmerLayout.isShimmerStarted()) {
                                            shimmerLayout.stopShimmer();
                                            shimmerLayout.setVisibility(View.GONE);
                                            reportList.setVisibility(View.GONE);
                                            errorLayout.setVisibility(View.VISIBLE);
                                            showError(
                                                    context.getResources().getDrawable(R.drawable.ic_no_data),
                                                    "No data found",
                                                    getResources().getString(R.string.no_data));
                                        }
                                    }

                                } catch (Exception e) {
                                    // Parsing or view errors inside the callback end here and show
                                    // a generic error if the shimmer is still running.
                                    e.printStackTrace();
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        reportList.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(
                                                context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred",
                                                getResources().getString(R.string.something_wrong));
                                    }
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // errorMessage is shown in the error panel only when it is
                                // non-null; a null message leaves the screen as it was.
                                ViewUtils.logErrorConcat("onErrorResponse: ", errorMessage, TAG);
                                if (errorMessage != null) {
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        reportList.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", errorMessage);
                                    }
                                }
                            }
                        }
                );

            } else {
                // As in the callback's paths, the no-internet panel appears only while the shimmer
                // is running; otherwise the screen is left unchanged.
                if (shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    reportList.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    showError(context.getResources().getDrawable(R.drawable.ic_no_internet),
                            context.getResources().getString(R.string.no_internet),
                            "Please check your internet settings.");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                reportList.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred",
                        getResources().getString(R.string.something_wrong));
            }
        }
    }

    //Common Error Layout.
    public final void showError(Drawable errorDrawable, String errorTitleToDisplay, String errorDescription) {
        // Only the image and the two texts are set; the caller decides whether errorLayout is
        // visible.
        com.bumptech.glide.Glide.with(context).load(errorDrawable).into(errorImage);
        errorTitle.setText(errorTitleToDisplay);
        errorSubtitle.setText(errorDescription);
    }

    /**
     * Writes the date held in calendar into field only if the from date stays strictly before the
     * to date; otherwise a toast appears and the field keeps its text.
     */
    public final void setDateField(EditText field) {// date validation here
        // calendar is formatted as MM/dd/yyyy and then passed through AppUtils.toDayMonthYearText,
        // whose output is what the field shows and isDateAfter parses.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        if (field.equals(fromDate)) {// the chosen from date must lie before the current to date
            String todate = AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime()));
            String existingToDate = toDate.getText().toString().trim();

            // The picked from date must be strictly earlier than the current to date, so picking
            // the same day as the to date, or having an unparseable to date, is rejected.
            if (isDateAfter(todate, existingToDate)) {
                field.setText(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        } else if (field.equals(toDate)) {
            // If fromDate is empty or unparseable, isDateAfter returns false and every picked to
            // date is rejected.
            String existingFromDate = ViewUtils.getTrimmedText(fromDate);
            String todate = AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime()));

            // The picked to date must be strictly later than the current from date.
            if (isDateAfter(existingFromDate, todate)) {
                field.setText(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConstraintLayout rootLayout = view.findViewById(R.id.aeps_report_root_view);
        toDate = view.findViewById(R.id.aeps_report_to_date);
        fromDate = view.findViewById(R.id.aeps_report_from_date);
        chipGroup = view.findViewById(R.id.aeps_report_chip_group);
        // Single selection gives one status id per request and produces the NO_ID callback handled
        // in onCheckedChanged.
        chipGroup.setSingleSelection(true);


        ViewUtils.setDefaultText(toDate);
        ViewUtils.setDefaultText(fromDate);

        // Each click builds a fresh listener and dialog opened on the date last stored in
        // calendar; the chosen day is written into calendar before setDateField validates it.
        fromDate.setOnClickListener(v -> {
            listener = (view1, year, month, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDateField(fromDate);
            };
            new DatePickerDialog(context, listener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Same flow for the to date, passing toDate so setDateField applies the opposite check.
        toDate.setOnClickListener(v -> {
            listener = (view1, year, month, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDateField(toDate);
            };
            new DatePickerDialog(context, listener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        fromDate.addTextChangedListener(new FormTextWatcher3(this));
        toDate.addTextChangedListener(new FieldsTextWatcher3(this));


        errorLayout = view.findViewById(R.id.ll_error);
        errorLayout.setVisibility(View.GONE);
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubtitle = errorLayout.findViewById(R.id.labelErrorSubTitle);

        shimmerLayout = view.findViewById(R.id.aeps_shimmer_transactions);
        shimmerLayout.setVisibility(View.GONE);

        reportList = view.findViewById(R.id.rv_aeps_report);

        reportList.setHasFixedSize(true);

        layoutManager = ViewUtils.createLinearLayoutManager(reportList, 20, RecyclerView.VERTICAL, false);
        reportList.setLayoutManager(layoutManager);


        reportList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        reportAdapter = new ReportAdapter3(context, reports);
        reportList.setAdapter(reportAdapter);
        // Only the shimmer is visible at first; FragmentReloadRunnable is posted to run 400 ms
        // after the shimmer starts.
        errorLayout.setVisibility(View.GONE);
        reportList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new FragmentReloadRunnable(this), 400);
        // The chip listener is registered last, after every view and the adapter it touches are
        // bound.
        chipGroup.setOnCheckedChangeListener(this);
    }

    /**
     * The lifecycle overrides from here to the end only call the superclass and add no behaviour.
     */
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
}
