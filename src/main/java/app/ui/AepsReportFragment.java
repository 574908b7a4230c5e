/*
 * Shows a report list filtered by a status chip and a from/to date range. Once the view is built,
 * the shimmer placeholder runs and DeferredRefreshRunnable is posted 400 ms later. After that,
 * each chip change calls fetchReport again, but only when both date fields hold text. fetchReport
 * maps the checked chip to a status code, converts both dates and posts a request that carries the
 * stored bearer token. Its callback refills reportItems, which the adapter shares, and switches
 * among three panels: shimmer, list and error layout. Both date pickers write into one shared
 * Calendar, and setDate accepts a pick only when the to-date stays strictly after the from-date.
 */
package app.ui;

import app.connectivity.NetworkUtils;

import android.annotation.SuppressLint;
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

import com.bumptech.glide.Glide;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.ReportAdapter3;
import app.data.model.Invoice;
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

public class AepsReportFragment extends CallbackFragment implements ChipGroup.OnCheckedChangeListener {
    public static final String TAG = AepsReportFragment.class.getSimpleName();
    /**
     * One Calendar serves both date pickers. Each picker opens on the last date chosen in either
     * field, and setDate reads the date that the picker's listener has just written here.
     */
    public final Calendar calendar = Calendar.getInstance();
    public Context context;
    public SimpleDateFormat dateFormat;
    public EditText fromDateField;
    public EditText toDateField;
    public DatePickerDialog.OnDateSetListener dateSetListener;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public MaterialTextView errorTitle, errorSubTitle;
    public ShimmerFrameLayout shimmerLayout;
    public ChipGroup chipGroup;
    /**
     * Stays -1 until the first chip is checked. onCheckedChanged uses it to restore the previous
     * chip when the group reports that no chip is checked.
     */
    public int selectedChipId = -1;
    public RecyclerView recyclerView;
    public ReportAdapter3 adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never
     * reassigned.
     */
    public ArrayList<Invoice> reportItems = new ArrayList<>();
    public LinearLayoutManager layoutManager;

    /**
     * Returns true only when endDate falls strictly after startDate, with both parsed as dd MMM
     * yyyy in the US locale. Equal dates give false, and so does any string that fails to parse,
     * such as an empty field, because parse throws and the catch returns false. Example: start on
     * the 1st and end on the 2nd of the same month gives true, and swapping them gives false.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            Date date1 = myFormat.parse(endDate);
            Date date2 = myFormat.parse(startDate);
            if (date1.after(date2)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    //Function to change Date in textField
    public final void setDate(EditText mView) {
        // The picked date is formatted as MM/dd/yyyy and then passed through
        // AppUtils.toDayMonthYearText. The result must parse as dd MMM yyyy for isDateAfter to
        // accept it; otherwise every pick is rejected with the toast.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // For the from-field, the candidate is the start and the current to-field text is the end;
        // for the to-field the roles swap. A rejected pick leaves the field's text unchanged, but
        // the shared calendar keeps the rejected date, so the next picker opens on it.
        if (mView.equals(fromDateField)) {
            if (isDateAfter(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())), toDateField.getText().toString().trim())) {
                mView.setText(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        } else if (mView.equals(toDateField)) {
            if (isDateAfter(ViewUtils.getTrimmedText(fromDateField), AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())))) {
                mView.setText(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * ChipGroup reports -1 when its checked chip is cleared, and re-checking selectedChipId keeps
     * one filter active. A real selection reloads only when both date fields are non-empty.
     * selectedChipId is updated either way, so a later clear restores this chip even if no load
     * ran.
     */
    @Override
    public void onCheckedChanged(ChipGroup chipGroup, int checkedId) {
        if (checkedId == -1) {
            // Keep a chip selected at all times
            chipGroup.check(selectedChipId);
        } else {
            if (!ViewUtils.isTextEmpty(fromDateField) && !ViewUtils.isTextEmpty(toDateField)) {
                errorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerLayout.startShimmer();
                fetchReport();
            } else {
                Toast.makeText(context, "Fill all fields", Toast.LENGTH_SHORT).show();
            }
            selectedChipId = checkedId;
        }
    }

    /**
     * The caller shows and starts the shimmer first. The offline and exception paths below swap in
     * the error panel only while the shimmer is still running, so without it they leave the panels
     * as they were.
     */
    public final void fetchReport() {
        try {
            // Status codes sent in the body are: all 0, successful 1, pending 2, rejected 3,
            // refunded 4. If no known chip is checked, i stays 0, the same as all.
            int i = 0;
            @SuppressLint("NonConstantResourceId") int mStatus = this.chipGroup.getCheckedChipId();
            if (mStatus == R.id.aeps_report_chip_all) {
                i = 0;
            } else if (mStatus == R.id.aeps_report_chip_successful) {
                i = 1;
            } else if (mStatus == R.id.aeps_report_chip_rejected) {
                i = 3;
            } else if (mStatus == R.id.aeps_report_chip_refunded) {
                i = 4;
            } else if (mStatus == R.id.aeps_report_chip_pending) {
                i = 2;
            }


            // Both field texts go through AppUtils.toYearMonthDaySlashed. They then go into
            // NetworkUtils.buildReportBody together with the status code.
            String mStartDate = AppUtils.toYearMonthDaySlashed(this.fromDateField.getText().toString().trim());
            String mEndDate = AppUtils.toYearMonthDaySlashed(this.toDateField.getText().toString().trim());

            // The instance is discarded; only its construction with the context comes before the
            // static getUserToken call below.
            new SessionPreferences(context);
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();

            String mRequestBody = NetworkUtils.buildReportBody(i, mStartDate, mEndDate);
            Log.e(TAG, "mRequestBody: " + mRequestBody);

            String mUrl = ApiUrls.b2bReportsUrl;
            Log.e(TAG, "mURL: " + mUrl);

            // When offline, no request is made, and the no-internet panel replaces the shimmer
            // only if the shimmer is running.
            if (app.connectivity.NetworkUtils.isNetworkAvailable(context)) {
                // The built body is sent with the integer 1 to the reports URL, whereas
                // DthTransactionFragment passes 0 and an empty body for its list.
                ApiClient.request(
                        context,
                        mUrl,
                        1,
                        mRequestBody,
                        params,
                        headers,
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(String response) {
                                final boolean loading = shimmerLayout.isShimmerStarted();
                                try {
                                    // The old rows are cleared and the shimmer is stopped right
                                    // away, before the response is checked. Whether a load was in
                                    // progress is noted beforehand, so the error and no-data
                                    // branches below still run for an empty or failed response.
                                    reportItems.clear();
                                    adapter.notifyDataSetChanged();
                                    errorLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    shimmerLayout.setVisibility(View.GONE);
                                    shimmerLayout.stopShimmer();

                                    Log.e("onSuccessResponse: ", response);

                                    // A null or blank body shows the no-data panel only when the
                                    // shimmer was running on entry; otherwise the emptied list
                                    // stays visible.
                                    if (response == null || response.trim().isEmpty()) {
                                        Log.e(AepsReportFragment.TAG, "onSuccess: null response");
                                        if (loading) {
                                            shimmerLayout.stopShimmer();
                                            shimmerLayout.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.GONE);
                                            errorLayout.setVisibility(View.VISIBLE);
                                            showError(context.getResources().getDrawable(R.drawable.ic_no_data), "No data found", getResources().getString(R.string.no_data));
                                        }
                                        return;
                                    }

                                    // Parsed rows are appended to the list that was just cleared
                                    // above, so each response replaces the previous report rather
                                    // than adding to it.
                                    if (ResponseParser.isSuccess(response)) {
                                        reportItems.addAll(ResponseParser.parseReports(response));
                                        adapter.notifyDataSetChanged();

                                        if (shimmerLayout.isShimmerStarted()) {
                                            shimmerLayout.stopShimmer();
                                            shimmerLayout.setVisibility(View.GONE);
                                            errorLayout.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                        }
                                        return;
                                    } else {
                                        // A failed response shows its message in the error panel.
                                        // When ResponseParser.getErrorMessage returns null,
                                        // nothing more happens and the empty list stays on screen.
                                        String errorMessage = ResponseParser.getErrorMessage(response);
                                        if (errorMessage != null) {
                                            recyclerView.setVisibility(View.GONE);
                                            errorLayout.setVisibility(View.VISIBLE);
                                            showError(context.getResources().getDrawable(R.drawable.ic_warning),
                                                    "Error Occurred",
                                                    errorMessage);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception while parsing or updating views ends up here.
                                    // The generic message appears only if the shimmer was running
                                    // on entry, judged by the loading flag taken before the
                                    // shimmer was stopped.
                                    e.printStackTrace();
                                    if (loading) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(context.getResources().getDrawable(R.drawable.ic_warning),
                                                "Error Occurred",
                                                getResources().getString(R.string.something_wrong));
                                    }
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // The server message is shown only when it is non-null and the
                                // shimmer is still running; in every other case the current panels
                                // are left as they are.
                                ViewUtils.logErrorConcat("onErrorResponse: ", message, TAG);
                                if (message != null && shimmerLayout.isShimmerStarted()) {
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", message);
                                }
                            }
                        }
                );
            } else {
                if (this.shimmerLayout.isShimmerStarted()) {
                    this.shimmerLayout.stopShimmer();
                    this.shimmerLayout.setVisibility(View.GONE);
                    this.recyclerView.setVisibility(View.GONE);
                    this.errorLayout.setVisibility(View.VISIBLE);
                    showError(context.getResources().getDrawable(R.drawable.ic_no_internet), context.getResources().getString(R.string.no_internet), "Please check your internet settings.");
                }
            }
        } catch (Exception e) {
            // Exceptions thrown while building the request, for example from date conversion, fall
            // back to the generic error panel, again only if the shimmer is running.
            e.printStackTrace();
            if (this.shimmerLayout.isShimmerStarted()) {
                this.shimmerLayout.stopShimmer();
                this.shimmerLayout.setVisibility(View.GONE);
                this.recyclerView.setVisibility(View.GONE);
                this.errorLayout.setVisibility(View.VISIBLE);
                showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", getResources().getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Fills the error panel's image and its two texts; callers set the panel's visibility
     * themselves. Glide loads the drawable with the stored context, so this needs the fragment to
     * have been attached.
     */
    public final void showError(Drawable drawable, String labelErrorTitle, String labelErrorSubtitle) {
        Glide.with(context).load(drawable).into(errorImage);
        errorTitle.setText(labelErrorTitle);
        errorSubTitle.setText(labelErrorSubtitle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for toasts, Glide, resources, the pickers and the adapter. It is set here, before
        // onViewCreated builds the adapter with it.
        this.context = context;
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every id looked up in onViewCreated must exist in this layout, or findViewById returns
        // null and the calls that follow fail.
        return inflater.inflate(R.layout.fragment_m_pos_sale_report, container, false);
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ConstraintLayout constraintLayout = view.findViewById(R.id.aeps_report_root_view);
        this.toDateField = view.findViewById(R.id.aeps_report_to_date);
        this.fromDateField = view.findViewById(R.id.aeps_report_from_date);
        final ChipGroup chipGroup = view.findViewById(R.id.aeps_report_chip_group);
        this.chipGroup = chipGroup;
        // Single selection keeps at most one chip checked, so getCheckedChipId in fetchReport
        // yields that one id.
        chipGroup.setSingleSelection(true);

        // The default text is set before the text watchers are added further down, so these two
        // changes do not reach the watchers.
        ViewUtils.setDefaultText(this.toDateField);
        ViewUtils.setDefaultText(this.fromDateField);

        // Each tap installs a fresh listener bound to this field and opens the picker at the
        // shared calendar's date. The maximum date is now, so future days cannot be chosen.
        this.fromDateField.setOnClickListener(view_ -> {
            // Create a listener for date picker dialog
            dateSetListener = (view__, year, month, day) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                // Update the select date field after user set the date
                setDate(fromDateField);
            };

            // Show the date picker dialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.show();
        });
        // Works like the from-field, except that the picked date is validated as the end of the
        // range.
        this.toDateField.setOnClickListener(view_ -> {
            // Create a listener for date picker dialog
            dateSetListener = (view__, year, month, day) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                // Update the select date field after user set the date
                setDate(toDateField);
            };

            // Show the date picker dialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.show();
        });
        this.fromDateField.addTextChangedListener(new FormFieldsWatcher(this));
        this.toDateField.addTextChangedListener(new FillFieldsWatcher(this));

        errorLayout = view.findViewById(R.id.ll_error);
        errorLayout.setVisibility(View.GONE);
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(R.id.labelErrorSubTitle);

        shimmerLayout = view.findViewById(R.id.aeps_shimmer_transactions);
        shimmerLayout.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.rv_aeps_report);
        recyclerView.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the reportItems list itself, which onSuccess empties and refills in
        // place.
        adapter = new ReportAdapter3(context, reportItems);
        recyclerView.setAdapter(adapter);

        // Start state: only the shimmer shows. fetchReport's callbacks check isShimmerStarted to
        // decide whether to swap in the error panel.
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The runnable is posted 400 ms after ViewUtils.startShimmer starts the placeholder.
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new DeferredRefreshRunnable(this), 400);

        // The chip listener is registered last, after every view that onCheckedChanged and
        // fetchReport use has been assigned.
        this.chipGroup.setOnCheckedChangeListener(this);
    }
}
