/*
 * Shows a report of transactions filtered by a date range and a status chip, fetched from a remote
 * endpoint. onViewCreated binds the views, puts today's date in both date fields, wires the two
 * date pickers and the chip group, and shows a shimmer placeholder before posting a delayed task.
 * Selecting a chip while both dates are filled calls loadReport, which posts a JSON body with a
 * bearer token. Its callback refills reportList, which the adapter displays. Each handled outcome
 * switches between three panels (the shimmer, the list and the error layout), and showError fills
 * the error panel's image and texts.
 */
package app.bbps.ui;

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

import app.resources.Drawable2;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.bbps.StringRes;

import app.bbps.adapter.ReportAdapter;
import app.bbps.config.ApiUrls;
import e.a.d.c.data.ReportRow;

import app.util.PreferenceStore;
import app.util.ResultCallback;
import app.util.ResponseParser;
import app.util.UiUtils;
import app.util.ApiClient;

import app.helpers.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements ChipGroup.OnCheckedChangeListener so that the status chips drive reloads; it is
 * registered on chipGroup at the end of onViewCreated.
 */
public class AepsReportFragment extends PickerFragment implements ChipGroup.OnCheckedChangeListener {

    public static final String TAG = AepsReportFragment.class.getSimpleName();

    /**
     * Set in onAttach and used for toasts, dialogs, the adapter, resources and the request, so
     * every use assumes the fragment is attached.
     */
    public Context               context;
    /**
     * Passed to the adapter once; loadReport clears and refills this same list in place and then
     * calls notifyDataSetChanged.
     */
    public ArrayList<ReportRow> reportList = new ArrayList<>();
    public EditText fromDateField,toDateField;

    /**
     * Shared by both date pickers: each dialog opens on the date last picked in either field, and
     * pickDate reads the picked day back from here.
     */
    public final Calendar myCalendar = Calendar.getInstance();
    /**
     * Replaced on every click of a date field, so it always belongs to the dialog that was opened
     * last.
     */
    public DatePickerDialog.OnDateSetListener onDateSetListener;
    /**
     * Created anew in pickDate and null until the first pick.
     */
    public SimpleDateFormat dateFormat;
    public LinearLayout errorLayout;
    public ShimmerFrameLayout shimmerLayout;
    public MaterialTextView errorTitle,errorSubTitle ;
    public ImageView errorImage ;
    public RecyclerView reportRecycler ;
    public ReportAdapter reportAdapter;
    public LinearLayoutManager layoutManager;
    public ChipGroup chipGroup;
    /**
     * Holds -1 until a chip is first selected; onCheckedChanged re-checks this id when the group
     * reports no selection, so that a status filter stays chosen.
     */
    public int lastCheckedId = -1 ;


    /**
     * Parses both strings with the pattern "dd MMM yyyy" in Locale.US and returns true only when
     * endDate is strictly later than startDate. Equal dates give false. Any parse failure,
     * including null or a string in another pattern, is swallowed and also gives false.
     */
    public static boolean isAfter(String startDate, String endDate) {
        boolean flag = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            Date date1 = sdf.parse(startDate);
            Date date2 = sdf.parse(endDate);
            if (date2.after(date1)) {
                flag = true;
            }
        } catch (Exception e) {

        }
        return flag;
    }

    /**
     * Runs after a date dialog has written the picked day into myCalendar. The day is formatted as
     * MM/dd/yyyy, passed through UiUtils.formatDateMonthName and compared with the other field
     * using isAfter: a from-date must be earlier than the to field, and a to-date must be later
     * than the from field. Only then is the text set; otherwise a toast is shown and the field
     * keeps its old value. Both fields start on the same day, so picking that day again fails the
     * strict check.
     */
    public final void pickDate(EditText dateField) {
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        if (dateField.equals(fromDateField)) {
            String fromDate = UiUtils.formatDateMonthName(dateFormat.format(myCalendar.getTime()));
            String toDate = toDateField.getText().toString().trim();

            if (isAfter(fromDate, toDate)) {
                dateField.setText(UiUtils.formatDateMonthName(dateFormat.format(myCalendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
                return;
            }

        } else if (dateField.equals(toDateField)) {

            String fromDate = ViewUtils.getTrimmedText(fromDateField);
            String toDate = UiUtils.formatDateMonthName(dateFormat.format(myCalendar.getTime()));

            if (isAfter(fromDate, toDate)) {
                dateField.setText(UiUtils.formatDateMonthName(dateFormat.format(myCalendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
                return ;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_bbpsreport, container, false);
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

        ConstraintLayout rootView = view.findViewById(IdRes.aeps_report_root_view);

        toDateField = view.findViewById(IdRes.aeps_report_to_date);
        fromDateField = view.findViewById(IdRes.aeps_report_from_date);
        chipGroup = view.findViewById(IdRes.aeps_report_chip_group);

        // With single selection, onCheckedChanged receives one chip id, or -1 when the checked
        // chip is tapped off.
        chipGroup.setSingleSelection(true);


        // Both fields start on today's date: UiUtils.getCurrentDate is passed through
        // formatDateMonthName.
        toDateField.setText(UiUtils.formatDateMonthName(UiUtils.getCurrentDate()));
        fromDateField.setText(UiUtils.formatDateMonthName(UiUtils.getCurrentDate()));


        // Each click installs a fresh listener that writes the picked day into the shared calendar
        // and validates it through pickDate. The dialog opens on the calendar's current date.
        // DatePickerDialog months are zero-based like Calendar.MONTH, so they pass through
        // unchanged.
        fromDateField.setOnClickListener(v -> {
            onDateSetListener = (view1, year, month, dayOfMonth) -> {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                pickDate(fromDateField);
            };
            new DatePickerDialog(context, onDateSetListener,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();

        });

        // Follows the same flow as the from field, but validates the pick as the end of the range.
        toDateField.setOnClickListener(v -> {
            onDateSetListener = (view1, year, month, dayOfMonth) -> {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                pickDate(toDateField);
            };

            new DatePickerDialog(context, onDateSetListener,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();

        });

        // The watchers are added after the initial setText calls, so filling in today's dates does
        // not fire them.
        fromDateField.addTextChangedListener(new FieldsWatcher(this));
        toDateField.addTextChangedListener(new AmountWatcher(this));

        errorLayout = view.findViewById(IdRes.ll_error);
        errorLayout.setVisibility(View.GONE);

        errorImage = errorLayout.findViewById(IdRes.imgError);
        errorTitle = errorLayout.findViewById(IdRes.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(IdRes.labelErrorSubTitle);

        shimmerLayout = view.findViewById(IdRes.aeps_shimmer_transactions);
        shimmerLayout.setVisibility(View.GONE);

        reportRecycler = view.findViewById(IdRes.rv_aeps_report);
        reportRecycler.setHasFixedSize(true);


        layoutManager = ViewUtils.createLinearLayoutManager(reportRecycler,20,1, false);

        reportRecycler.setLayoutManager(layoutManager);
        reportRecycler.setItemAnimator(new DefaultItemAnimator());

        reportAdapter = new ReportAdapter(context, reportList);

        reportRecycler.setAdapter(reportAdapter);

        // While the first load is pending, only the shimmer is visible.
        errorLayout.setVisibility(View.GONE);
        reportRecycler.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);


        // The value returned by startShimmer is used to post RefreshTask 400 ms later.
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new RefreshTask(this), 400);
        // Registered last, once every view that onCheckedChanged and loadReport touch has been
        // bound.
        chipGroup.setOnCheckedChangeListener(this);
    }

    /**
     * A checkedId of -1 means no chip is checked, so the previous chip is checked again.
     * Otherwise, if both dates are filled, the list and error panels are hidden, the shimmer
     * starts and loadReport runs. lastCheckedId records the new id even when the fields were empty
     * and only a toast was shown.
     */
    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        if (checkedId == -1) {
            group.check(lastCheckedId) ;
        } else {
            if (!ViewUtils.isTextEmpty(fromDateField) && !ViewUtils.isTextEmpty(toDateField)) {
                errorLayout.setVisibility(View.GONE);
                reportRecycler.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerLayout.startShimmer();
                loadReport();

            } else {
                Toast.makeText(context, "Fill all fields", Toast.LENGTH_SHORT).show();
            }

            lastCheckedId = checkedId ;
        }
    }

    /**
     * Builds the request from the checked chip and the two date fields and sends it with
     * ApiClient.sendRequest; the ResultCallback then updates reportList and the panels. Any
     * exception thrown while building or sending reaches the outer catch, which shows the generic
     * error if the shimmer is running.
     */
    public final void loadReport() {

        try {
            // Every request uses service_id 6; status_id defaults to 0.
            int serviceId = 6;
            int statusId = 0;

            // Map the selected chip to the report status id
            int selectedChipId = chipGroup.getCheckedChipId();
            // All maps to 0, successful to 1, pending to 2, rejected to 3 and refunded to 4. A
            // chip id outside these, or no checked chip, leaves 0, the same as All. For example,
            // the Rejected chip sends status_id 3.
            if (selectedChipId != IdRes.aeps_report_chip_all) {
                if (selectedChipId == IdRes.aeps_report_chip_successful) {
                    statusId = 1 ;
                } else if (selectedChipId == IdRes.aeps_report_chip_rejected) {
                    statusId = 3 ;
                } else if (selectedChipId == IdRes.aeps_report_chip_refunded) {
                    statusId = 4  ;
                } else if (selectedChipId == IdRes.aeps_report_chip_pending) {
                    statusId = 2 ;
                }
            } else {
                statusId = 0 ;
            }

            // The displayed dates are converted with UiUtils.formatDateSlashed for the request
            // body.
            String fromDate = UiUtils.formatDateSlashed(fromDateField.getText().toString().trim());
            String toDate = UiUtils.formatDateSlashed(toDateField.getText().toString().trim());


            // If building the JSON throws, mRequestBody stays empty and the request is still sent
            // with it.
            String mRequestBody = "";
            new PreferenceStore(context);
            HashMap<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Authorization", "Bearer " + PreferenceStore.getUserToken());

            // No form parameters are sent; the data travels in the JSON body.
            HashMap<String, String> mParams = new HashMap<>();
            try {

                JSONObject params = new JSONObject();
                params.put("service_id", serviceId);
                params.put("status_id", statusId);
                params.put("from_date", fromDate);
                params.put("to_date", toDate);
                mRequestBody = params.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e(TAG, "mRequestBody: " + mRequestBody);

            String mURL = ApiUrls.b2bReportsUrl;

            Log.e(TAG, "mURL: " + mURL);


            // Without a network the request is skipped, and the no-internet panel is shown if the
            // shimmer is running.
            if (app.connectivity.NetworkUtils.isNetworkAvailable(context)) {
                ApiClient.sendRequest(context, mURL, 1, mRequestBody, mParams, mHeaders, new ResultCallback() {
                    @Override
                    public void onResult(String response) {
                        try {

                            // Old rows are dropped before the response is examined, so every
                            // failure path below leaves an empty list rather than stale results.
                            reportList.clear();
                            reportAdapter.notifyDataSetChanged();

                            Log.e("onSuccessResponse: ", response);
                            // A null or blank body is treated as no data.
                            if (response != null && !response.trim().isEmpty()) {
                                if (ResponseParser.isSuccess(response)) {

                                    reportList.addAll(ResponseParser.parseReports(response));
                                    reportAdapter.notifyDataSetChanged();
                                    // The panels switch only while the shimmer is running; if it
                                    // has already stopped, the new rows load but the visibility
                                    // stays as it was.
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.GONE);
                                        reportRecycler.setVisibility(View.VISIBLE);
                                    }

                                } else {

                                    // A failure body is shown with the server's message. If
                                    // getMessage returns null, the panels are left as they are and
                                    // the shimmer keeps showing.
                                    String message = ResponseParser.getMessage(response);
                                    if (message != null) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        reportRecycler.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        Drawable d = context.getResources().getDrawable(Drawable2.ic_warning);
                                        String eTitle = "Error Occurred";
                                        showError(d, eTitle, message);
                                    }
                                }
                            } else {

                                Log.e(TAG, "onSuccess: null response");
                                if (shimmerLayout.isShimmerStarted()) {
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    reportRecycler.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    Drawable d = context.getResources().getDrawable(Drawable2.ic_no_data);
                                    String eTitle = "No data found";
                                    String message = getResources().getString(StringRes.no_data);
                                    showError(d, eTitle, message);
                                }


                            }
                        } catch (Exception e) {
                            // A parsing exception shows the generic error panel, provided the
                            // shimmer is running.
                            e.printStackTrace();
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                reportRecycler.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                Drawable d = context.getResources().getDrawable(Drawable2.ic_warning);
                                String eTitle = "Error Occurred";
                                String message = getResources().getString(StringRes.something_wrong);
                                showError(d, eTitle, message);
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Transport errors show the given message; a null message leaves the
                        // panels unchanged.
                        ViewUtils.logErrorConcat("onErrorResponse: ", message, TAG);
                        if (message != null) {
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                reportRecycler.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                Drawable d = context.getResources().getDrawable(Drawable2.ic_warning);
                                String eTitle = "Error Occurred";
                                showError(d, eTitle, message);
                            }
                        }
                    }
                });

            } else {
                if (shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    reportRecycler.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    Drawable d = context.getResources().getDrawable(Drawable2.ic_no_internet);
                    String eTitle = context.getResources().getString(StringRes.no_internet);
                    String message = "Please check your internet settings.";
                    showError(d, eTitle, message);
                }
            }


        } catch (Exception e) {
            // Catches failures that occur while the request is being built or sent, before any
            // callback runs.
            e.printStackTrace();
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                reportRecycler.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                Drawable d = context.getResources().getDrawable(Drawable2.ic_warning);
                String eTitle = "Error Occurred";
                String message = getResources().getString(StringRes.something_wrong);
                showError(d, eTitle, message);
            }
        }
    }

    /**
     * Loads the drawable into errorImage with Glide and sets both texts. Callers make the error
     * panel visible themselves before calling this.
     */
    public final void showError(Drawable drawable, String title, String subTitle) {

        com.bumptech.glide.Glide.with(context)
                .load(drawable)
                .into(errorImage);
        errorTitle.setText(title);
        errorSubTitle.setText(subTitle);

    }
}
