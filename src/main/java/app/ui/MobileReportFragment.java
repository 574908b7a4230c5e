/*
 * Shows a list of report entries filtered by a date range and a status chip. The user picks from
 * and to dates through date pickers that share one Calendar. Each chip selection posts the range
 * and status to the reports endpoint through fetchReport. The reply refills the items list that
 * the adapter shows, and the shimmer, list and error layout are switched to show loading, rows or
 * a message. Most failure paths switch views only while the shimmer is running.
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

public class MobileReportFragment
        extends CallbackFragment
        implements ChipGroup.OnCheckedChangeListener {
    public static final String TAG = MobileReportFragment.class.getSimpleName();
    /**
     * Bound to items; fetchReport clears and refills that same list in place and notifies this
     * adapter, so items must not be reassigned.
     */
    public ReportAdapter3 adapter;
    public DatePickerDialog.OnDateSetListener dateSetListener;
    public EditText fromDate;
    public ChipGroup chipGroup;
    public Context context;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public MaterialTextView errorTitle,errorSubTitle;
    public ArrayList<Invoice> items = new ArrayList<>();
    public LinearLayoutManager layoutManager;
    /**
     * Id of the chip last passed to onCheckedChanged; -1 until a chip is checked, and restored
     * when the group reports no selection.
     */
    public int lastCheckedChip = -1;
    public RecyclerView recyclerView;
    public ShimmerFrameLayout shimmerLayout;
    public EditText toDate;
    /**
     * Rebuilt with the MM/dd/yyyy pattern on every updateDateField call before it formats the
     * calendar.
     */
    public SimpleDateFormat dateFormat;
    /**
     * Shared by both date pickers: each dialog opens on the last picked date, and each date-set
     * listener writes into it before updateDateField reads it back.
     */
    public final Calendar calendar = Calendar.getInstance();

    /**
     * Returns true only when str2 is strictly later than str, both parsed with the dd MMM yyyy
     * pattern in US locale. Equal dates return false, and text that fails to parse, or is null, is
     * caught and also gives false, so an unparseable field makes every comparison fail.
     */
    public static boolean isDateAfter(String str, String str2) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            if (simpleDateFormat.parse(str2).after(simpleDateFormat.parse(str))) {
                return true;
            }
        } catch (Exception unused) {
        }
        return false;
    }

    @Override
    public void onCheckedChanged(ChipGroup chipGroup2, int i) {
        // -1 means the single-selection group has lost its checked chip; re-checking
        // lastCheckedChip keeps a status selected, and returning early leaves lastCheckedChip
        // unchanged.
        if (i == -1) {
            chipGroup2.check(lastCheckedChip);
            return;
        } else if (ViewUtils.isTextEmpty(fromDate) || ViewUtils.isTextEmpty(toDate)) {
            // With either date field empty only a toast shows, yet lastCheckedChip is still
            // updated below.
            Toast.makeText(context, "Fill all fields", Toast.LENGTH_SHORT).show();
        } else {
            // The list and error are hidden and the shimmer started before fetching, because the
            // reply callbacks decide what to show partly by whether the shimmer is running.
            errorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            fetchReport();
        }
        lastCheckedChip = i;
    }

    /**
     * Builds the report request from the checked chip and the two date fields and posts it. Each
     * reply path first stops the shimmer; failures replace the list with the error layout through
     * showError.
     */
    public final void fetchReport() {
        try {
            /**
             * id 9 --> Status is read from selected chip button.
             */
            int i = 0;
            // Chip ids map to status_id: successful 1, pending 2, rejected 3, refunded 4; any
            // other checked id, including none, keeps 0.
            switch (chipGroup.getCheckedChipId()) {
                case R.id.aeps_report_chip_successful:
                    i = 1;
                    break;
                case R.id.aeps_report_chip_pending:
                    i = 2;
                    break;
                case R.id.aeps_report_chip_rejected:
                    i = 3;
                    break;
                case R.id.aeps_report_chip_refunded:
                    i = 4;
                    break;
            }
            // Both dates are run through AppUtils.toYearMonthDaySlashed before being sent as
            // from_date and to_date.
            String toYearMonthDaySlashed = AppUtils.toYearMonthDaySlashed(fromDate.getText().toString().trim());
            String toYearMonthDaySlashed2 = AppUtils.toYearMonthDaySlashed(toDate.getText().toString().trim());
            SessionPreferences sessionPreferences = new SessionPreferences(context);
            HashMap<String, String> hashMap = new HashMap<>();
            // The bearer token goes in the headers map; hashMap2 is handed to ApiClient.request
            // empty, ahead of the headers map.
            hashMap.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> hashMap2 = new HashMap<>();
            JSONObject jsonObject;
            String mRequestBody = "";
            // If building the JSON throws, mRequestBody stays empty and the request is still sent
            // with that empty body.
            try {
                jsonObject = new JSONObject();
                jsonObject.put("service_id", 9);
                jsonObject.put("status_id", i);
                jsonObject.put("from_date", toYearMonthDaySlashed);
                jsonObject.put("to_date", toYearMonthDaySlashed2);
                mRequestBody = jsonObject.toString();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            Log.e(TAG, "mRequestBody: " + mRequestBody);
            String mURL = ApiUrls.b2bReportsUrl;
            Log.e(TAG, "mURL: " + mURL);
            if (app.connectivity.NetworkUtils.isNetworkAvailable(context)) {
                ApiClient.request(context, mURL, 1, mRequestBody, hashMap2, hashMap, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Captured before the try below stops the shimmer, so the no-data and
                        // exception branches can still tell whether a load was in progress.
                        final boolean wasLoading = shimmerLayout.isShimmerStarted();
                        try {
                            // Old rows are dropped and the list made visible before parsing, so a
                            // failed parse never leaves stale entries on screen.
                            items.clear();
                            adapter.notifyDataSetChanged();
                            errorLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            shimmerLayout.setVisibility(View.GONE);
                            shimmerLayout.stopShimmer();
                            Log.e("onSuccessResponse: ", response);
                            if (response != null && !response.trim().isEmpty()) {
                                if (ResponseParser.isSuccess(response)) {
                                    // A success reply with no invoices leaves an empty visible
                                    // list rather than the no-data message.
                                    items.addAll(ResponseParser.parseInvoices(response));
                                    adapter.notifyDataSetChanged();
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    String errorMessage = ResponseParser.getErrorMessage(response);
                                    // If the failure reply has no error message, nothing more
                                    // changes and the empty list stays visible.
                                    if (errorMessage != null) {
                                        recyclerView.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", errorMessage);
                                    }

                                }
                            } else {
                                Log.e(TAG, "onSuccess: null response");
                                // A null or blank reply shows the no-data message only when the
                                // shimmer had been running.
                                if (wasLoading) {
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    showError(context.getResources().getDrawable(R.drawable.ic_no_data), "No data found", getResources().getString(R.string.no_data));
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            if (wasLoading) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", getResources().getString(R.string.something_wrong));
                            }
                        }
                    }

                    @Override
                    public void onError(String str) {
                        ViewUtils.logErrorConcat("onErrorResponse: ", str, TAG);
                        // A null error string, or a reply after the shimmer has already stopped,
                        // leaves the views unchanged.
                        if (str != null && shimmerLayout.isShimmerStarted()) {
                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", str);
                        }
                    }
                });
            } else if (shimmerLayout.isShimmerStarted()) {
                // Reached when there is no network: the request is never sent, and the no-internet
                // message shows only if the shimmer was running.
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                showError(context.getResources().getDrawable(R.drawable.ic_no_internet), context.getResources().getString(R.string.no_internet), "Please check your internet settings.");
            }
        } catch (Exception e3) {
            // Any exception while building or sending the request ends in the generic error
            // message, again only while loading was shown.
            e3.printStackTrace();
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                showError(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", getResources().getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Loads the drawable into errorImage with Glide and sets the title and subtitle; callers make
     * errorLayout visible themselves.
     */
    public final void showError(Drawable drawable, String str, String str2) {
        com.bumptech.glide.Glide.with(context).load(drawable).into(errorImage);
        errorTitle.setText(str);
        errorSubTitle.setText(str2);
    }

    /**
     * Puts the picked date into the given field if it keeps the from date
     * before the to date, otherwise shows a message.
     */
    public final void updateDateField(EditText editText) {
        // The calendar date is formatted as MM/dd/yyyy and then passed to
        // AppUtils.toDayMonthYearText; isDateAfter parses with dd MMM yyyy, so the check passes
        // only if that conversion yields that pattern.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // A from date is kept only if the current to date is strictly later; picking the same day
        // as the to date, or having an unparseable to date, shows the toast instead.
        if (editText.equals(fromDate)) {
            if (isDateAfter(AppUtils.toDayMonthYearText(this.dateFormat.format(this.calendar.getTime())), toDate.getText().toString().trim())) {
                editText.setText(AppUtils.toDayMonthYearText(this.dateFormat.format(this.calendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        } else if (editText.equals(toDate)) {
            // A to date is kept only if it is strictly later than the current from date.
            if (isDateAfter(ViewUtils.getTrimmedText(fromDate), AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())))) {
                editText.setText(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for toasts, dialogs, resources and the network call, all of which run after
        // attachment.
        this.context = context;
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_mobile_report, viewGroup, false);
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
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        /**
         * View Initialization
         */
        ConstraintLayout constraintLayout = view.findViewById(R.id.aeps_report_root_view);
        toDate = view.findViewById(R.id.aeps_report_to_date);
        fromDate = view.findViewById(R.id.aeps_report_from_date);
        chipGroup = view.findViewById(R.id.aeps_report_chip_group);
        chipGroup.setSingleSelection(true);
        ViewUtils.setDefaultText(toDate);
        ViewUtils.setDefaultText(fromDate);
        /**
         * Date picker initialization
         */

        fromDate.setOnClickListener(view2 -> {
            // A fresh listener is built on each click and stored in dateSetListener, replacing the
            // other field's one; it fills the shared calendar before updateDateField reads it.
            dateSetListener = (view1, i, i2, i3) -> {
                calendar.set(Calendar.YEAR, i);
                calendar.set(Calendar.MONTH, i2);
                calendar.set(Calendar.DAY_OF_MONTH, i3);
                updateDateField(fromDate);
            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Dates after the current moment cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();

        });

        toDate.setOnClickListener(view2 -> {
            dateSetListener = (view1, i, i2, i3) -> {
                calendar.set(Calendar.YEAR, i);
                calendar.set(Calendar.MONTH, i2);
                calendar.set(Calendar.DAY_OF_MONTH, i3);
                updateDateField(toDate);
            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.show();

        });


        // TextWatcher as parameter to edit text
        fromDate.addTextChangedListener(new FieldsTextWatcher(this));
        toDate.addTextChangedListener(new FormFieldsTextWatcher(this));

        /**
         * ErrorLayout Initialization
         */
        errorLayout = view.findViewById(R.id.ll_error);
        errorLayout.setVisibility(View.GONE);
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(R.id.labelErrorSubTitle);

        /**
         * ShimmerLayout Initialization
         */
        shimmerLayout = view.findViewById(R.id.aeps_shimmer_transactions);
        shimmerLayout.setVisibility(View.GONE);
        /*
         *Recycler view
         * */
        recyclerView = view.findViewById(R.id.rv_aeps_report);
        recyclerView.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        adapter = new ReportAdapter3(context, items);
        recyclerView.setAdapter(adapter);
        /*
         * initial state
         * */
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The screen starts in the loading state; RefreshRunnable2 is posted to run 400 ms later
        // through the object ViewUtils.startShimmer returns.
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new RefreshRunnable2(this), 400);

        // Registered last so that onCheckedChanged never runs before the error, shimmer and list
        // views it touches are assigned.
        chipGroup.setOnCheckedChangeListener(this);
    }

}
