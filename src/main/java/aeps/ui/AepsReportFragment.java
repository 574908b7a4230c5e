/*
 * Shows a list of transactions fetched from a partner-reports endpoint, filtered by a date range
 * and by one status picked from a single-selection chip group. onAttach stores the context and
 * onCreate reads the auth token and credential from preferences, both before onViewCreated wires
 * the views. onResume and each chip change then call fetchReport. fetchReport sends a JSON body
 * and refills the transactions list that the adapter shows. Dates are chosen through a picker
 * whose result goes through setTodayIfValid, and while a request runs a shimmer replaces the list
 * until the list or the error layout filled by showError is shown.
 */
package aeps.ui;

import app.api.ApiUrls;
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

import app.common.AepsPreferences;
import app.common.ApiClient;
import app.common.AppUtils;
import app.common.ResponseParser;
import app.common.ResultCallback;
import app.model.transaction.ReceiptDetails;
import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.Strings;
import aeps.ui.adapter.AepsReportAdapter;
import app.helpers.ViewUtils;
import app.connectivity.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AepsReportFragment extends BaseFragment implements ChipGroup.OnCheckedChangeListener {
    public static final String TAG = AepsReportFragment.class.getSimpleName();
    /**
     * Set in onAttach and used afterwards for preferences, the adapter, date pickers, toasts,
     * resources and the network check.
     */
    public Context context;
    public LinearLayout errorLayout;
    public RecyclerView reportList;
    public LinearLayoutManager layoutManager;
    public AepsReportAdapter adapter;
    public ImageView errorImage;
    public MaterialTextView errorTitle, errorSubtitle;
    /**
     * The adapter holds this same list object, so fetchReport must clear and refill it in place
     * rather than assign a new list, or the adapter would keep showing the old one.
     */
    public ArrayList<ReceiptDetails> transactions = new ArrayList<>();
    /**
     * Read once in onCreate and sent on every fetchReport request as the Authorization bearer
     * token and the x-data-enc-cred header.
     */
    public String authToken, encCredential;
    public ShimmerFrameLayout shimmerLayout;
    public EditText fromDateInput, toDateInput;
    public ChipGroup chipGroup;
    /**
     * One calendar serves both date fields, so a picker always opens on the last date chosen in
     * either field, not on the text the tapped field holds.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Replaced on each tap of a date field, so it always targets the field that opened the current
     * picker.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener;
    public SimpleDateFormat dateFormat;
    /**
     * Last chip id that was checked, kept so a cleared selection can be restored; it is -1 until
     * the first chip is checked.
     */
    public int selectedChipId = -1;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay even though it does nothing.
     */
    public AepsReportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.fragment_aeps_report, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConstraintLayout rootView = view.findViewById(IdRes.aeps_report_root_view);
        toDateInput = view.findViewById(IdRes.aeps_report_to_date);
        fromDateInput = view.findViewById(IdRes.aeps_report_from_date);
        chipGroup = view.findViewById(IdRes.aeps_report_chip_group);
        // Single selection keeps at most one status chip checked, which matches the single
        // status_id sent per request.
        chipGroup.setSingleSelection(true);

        // Both fields start at today's date, so the fetch in onResume can run on first display
        // without the user picking dates.
        toDateInput.setText(AppUtils.formatDateDisplay(AppUtils.getCurrentDate()));
        fromDateInput.setText(AppUtils.formatDateDisplay(AppUtils.getCurrentDate()));

        // The listener first copies the picked year, month and day into the shared calendar,
        // because setTodayIfValid formats calendar.getTime() rather than the picker values. Month
        // is zero-based in both DatePickerDialog and Calendar.MONTH, so it passes through
        // unchanged.
        fromDateInput.setOnClickListener(view1 -> {
            dateSetListener = (view11, year, month, day) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                setTodayIfValid(fromDateInput);
            };
            new DatePickerDialog(
                    context,
                    dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ).show();
        });
        // Same flow as the from field, but the picked date is checked against the from date before
        // being written.
        toDateInput.setOnClickListener(view1 -> {
            dateSetListener = (view12, year, month, day) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                setTodayIfValid(toDateInput);
            };
            new DatePickerDialog(
                    context,
                    dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ).show();
        });
        // Each accepted date write changes the field text, which fires these watchers.
        fromDateInput.addTextChangedListener(new FormFieldsWatcher(this));
        toDateInput.addTextChangedListener(new FormFieldsWatcherCopy(this));

        errorLayout = view.findViewById(IdRes.ll_error);
        // The error layout and shimmer start hidden, and fetchReport decides which of list,
        // shimmer or error is visible.
        errorLayout.setVisibility(View.GONE);
        errorImage = errorLayout.findViewById(IdRes.imgError);
        errorTitle = errorLayout.findViewById(IdRes.labelErrorTitle);
        errorSubtitle = errorLayout.findViewById(IdRes.labelErrorSubTitle);
        shimmerLayout = view.findViewById(IdRes.aeps_shimmer_transactions);
        shimmerLayout.setVisibility(View.GONE);
        reportList = view.findViewById(IdRes.rv_aeps_report);
        reportList.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(reportList, 20,
                LinearLayoutManager.VERTICAL, false);
        reportList.setLayoutManager(layoutManager);
        reportList.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given the shared transactions list, which stays empty until the first
        // successful fetch.
        adapter = new AepsReportAdapter(context, transactions);
        reportList.setAdapter(adapter);
        // Registered only after every view field is assigned, because onCheckedChanged reads the
        // date inputs and fetchReport touches the list, shimmer and error views.
        chipGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreate runs after onAttach, so the preferences built there see this context rather
        // than null.
        this.context = context;
        getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Token and credential are read once per fragment creation, so later changes in
        // preferences reach requests only after the fragment is created again.
        AepsPreferences mSharedPref = new AepsPreferences(context);
        authToken = mSharedPref.getUserToken();
        encCredential = mSharedPref.getUserRandom();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume with the current chip. With no chip checked, getCheckedChipId
        // returns -1, which chipToStatusId maps to 0 through its fallback, the same as the all
        // chip.
        if (!ViewUtils.isTextEmpty(fromDateInput) && !ViewUtils.isTextEmpty(toDateInput)) {
            fetchReport(chipToStatusId(chipGroup.getCheckedChipId()),
                    AppUtils.formatDateSlashed(fromDateInput.getText().toString().trim()),
                    AppUtils.formatDateSlashed(toDateInput.getText().toString().trim()));
        }
    }

    @Override
    public void onCheckedChanged(ChipGroup chipGroup, int i) {
        // ChipGroup reports -1 when the selection is cleared, for example by tapping the checked
        // chip again.
        if (i == -1) {
            // Keep a chip selected: re-check the previous one when the selection is cleared.
            chipGroup.check(selectedChipId);
        } else {
            // Both dates are required; with either field empty only a toast appears and nothing is
            // fetched.
            if (!ViewUtils.isTextEmpty(fromDateInput) && !ViewUtils.isTextEmpty(toDateInput)) {
                int statId = chipToStatusId(i);
                String fromDate = AppUtils.formatDateSlashed(fromDateInput.getText().toString().trim());
                String toDate = AppUtils.formatDateSlashed(toDateInput.getText().toString()).trim();
                fetchReport(statId, fromDate, toDate);
            } else {
                Toast.makeText(context, "Fill all fields.", Toast.LENGTH_SHORT).show();
            }
            // Stored even when the toast path ran, so a later cleared selection restores this chip
            // rather than an older one.
            selectedChipId = i;
        }
    }

    /**
     * The shimmer is started here, and each result path stops it only while it is still running.
     * The isShimmerStarted() guard means only the first outcome hides the shimmer and updates the views.
     */
    public final void fetchReport(int statusId, String fromDate, String toDate) {
        try {
            // The list and error views are hidden before the shimmer starts, so only the loading
            // state is visible until one outcome below replaces it.
            errorLayout.setVisibility(View.GONE);
            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            final String mUrl = ApiUrls.baseUrl + "/partner-reports/get-partner-reports";
            // Stays empty if building the JSON fails, in which case the request is still sent with
            // an empty body.
            String mRequestBody = "";
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + authToken);
            headers.put("x-data-enc-cred", encCredential);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("service_id", 7);
                // status_id comes from chipToStatusId, and the two dates arrive already formatted
                // by the caller.
                jsonObject.put("status_id", statusId);
                jsonObject.put("from_date", fromDate);
                jsonObject.put("to_date", toDate);
                mRequestBody = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(TAG, "mRequestBody: " + mRequestBody);
            Log.e(TAG, "mURL: " + mUrl);

            // Without a network the request is skipped and the no-internet error replaces the
            // shimmer at once.
            if (NetworkUtils.isNetworkAvailable(context)) {
                ApiClient.sendRequest(context, mUrl, 1,
                        mRequestBody, params, headers, new ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // Cleared on every success callback before the response is
                                // examined, so an empty, failed or unreadable response leaves no
                                // old rows behind.
                                transactions.clear();
                                try {
                                    // A null or empty body is treated as no data rather than as an
                                    // error.
                                    if (response != null && !response.equalsIgnoreCase("")) {
                                        Log.e("onSuccessResponse: ", response);
                                        if (ResponseParser.isSuccess(response)) {
                                            String responseData =
                                                    ResponseParser.getResponseData(response);
                                            JSONObject jsonObjectResponseData =
                                                    new JSONObject(responseData);
                                            // getJSONArray throws JSONException when action_data
                                            // is missing or not an array, which lands in the outer
                                            // catch below and shows the generic error.
                                            JSONArray array =
                                                    jsonObjectResponseData.getJSONArray("action_data");
                                            // An empty array shows the no-data view instead of an
                                            // empty list.
                                            if (array.length() != 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    // org.json get throws JSONException for a missing
                                                    // key, so a row lacking any of these eleven keys is
                                                    // skipped here and the loop continues. A JSON null
                                                    // value comes back as JSONObject.NULL, so
                                                    // String.valueOf turns it into the text "null". The
                                                    // values must stay in the order the ReceiptDetails
                                                    // constructor expects.
                                                    try {
                                                        JSONObject jsonObject = array.getJSONObject(i);
                                                        transactions.add(new ReceiptDetails(
                                                                String.valueOf(jsonObject.get("transaction_id") != null ? jsonObject.get("transaction_id") : ""),
                                                                String.valueOf(jsonObject.get("rrn_number") != null ? jsonObject.get("rrn_number") : ""),
                                                                String.valueOf(jsonObject.get("transaction_type") != null ? jsonObject.get("transaction_type") : ""),
                                                                String.valueOf(jsonObject.get("status") != null ? jsonObject.get("status") : ""),
                                                                String.valueOf(jsonObject.get("source") != null ? jsonObject.get("source") : ""),
                                                                String.valueOf(jsonObject.get("aadhar_number") != null ? jsonObject.get("aadhar_number") : ""),
                                                                String.valueOf(jsonObject.get("date") != null ? jsonObject.get("date") : ""),
                                                                String.valueOf(jsonObject.get("amount") != null ? jsonObject.get("amount") : ""),
                                                                String.valueOf(jsonObject.get("tds") != null ? jsonObject.get("tds") : ""),
                                                                String.valueOf(jsonObject.get("user_name") != null ? jsonObject.get("user_name") : ""),
                                                                String.valueOf(jsonObject.get("commission") != null ? jsonObject.get("commission") : "")
                                                        ));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        // Only the first failing row changes the views; once
                                                        // the shimmer is stopped, later failures skip this
                                                        // block, and so does the block after the loop.
                                                        if (shimmerLayout.isShimmerStarted()) {
                                                            shimmerLayout.stopShimmer();
                                                            shimmerLayout.setVisibility(View.GONE);
                                                            reportList.setVisibility(View.GONE);
                                                            errorLayout.setVisibility(View.VISIBLE);
                                                            showError(context.getResources().getDrawable(Drawables.ic_warning),
                                                                    "Error Occurred", getResources().getString(Strings.something_wrong));
                                                        }
                                                    }
                                                }
                                                // The adapter is notified once after the whole loop
                                                // rather than once per row.
                                                adapter.notifyDataSetChanged();
                                                if (shimmerLayout.isShimmerStarted()) {
                                                    shimmerLayout.stopShimmer();
                                                    shimmerLayout.setVisibility(View.GONE);
                                                    errorLayout.setVisibility(View.GONE);
                                                    reportList.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                Log.e(TAG, "onSuccess: null Array");
                                                if (shimmerLayout.isShimmerStarted()) {
                                                    shimmerLayout.stopShimmer();
                                                    shimmerLayout.setVisibility(View.GONE);
                                                    reportList.setVisibility(View.GONE);
                                                    errorLayout.setVisibility(View.VISIBLE);
                                                    showError(context.getResources().getDrawable(Drawables.ic_no_data),
                                                            "No Data Found", context.getResources().getString(Strings.no_data));
                                                }
                                            }
                                        } else {
                                            // Only a non-null message updates the views; otherwise
                                            // the views are left as they are.
                                            String errorMessage =
                                                    ResponseParser.getErrorMessage(response);
                                            if (errorMessage != null) {
                                                Log.e(TAG, "onSuccess: " + errorMessage);
                                                if (shimmerLayout.isShimmerStarted()) {
                                                    shimmerLayout.stopShimmer();
                                                    shimmerLayout.setVisibility(View.GONE);
                                                    reportList.setVisibility(View.GONE);
                                                    errorLayout.setVisibility(View.VISIBLE);
                                                    showError(context.getResources().getDrawable(Drawables.ic_warning),
                                                            "Error Occurred", errorMessage);
                                                }
                                            }
                                        }
                                    } else {
                                        Log.e(TAG, "onSuccess: null response");
                                        if (shimmerLayout.isShimmerStarted()) {
                                            shimmerLayout.stopShimmer();
                                            shimmerLayout.setVisibility(View.GONE);
                                            reportList.setVisibility(View.GONE);
                                            errorLayout.setVisibility(View.VISIBLE);
                                            showError(context.getResources().getDrawable(Drawables.ic_no_data),
                                                    "No data found", "Ohh... No Data Found.");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        reportList.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(context.getResources().getDrawable(Drawables.ic_warning),
                                                "Error Occurred", getResources().getString(Strings.something_wrong));
                                    }
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // The message is logged before the null check, so a null message
                                // is still logged even though no view changes.
                                ViewUtils.logErrorConcat("onErrorResponse: ", message, TAG);
                                if (message != null) {
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        reportList.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showError(context.getResources().getDrawable(Drawables.ic_warning),
                                                "Error Occurred", message);
                                    }
                                }
                            }
                        });
            } else {
                if (shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    reportList.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    showError(context.getResources().getDrawable(Drawables.ic_no_internet),
                            context.getResources().getString(Strings.no_internet),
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
                showError(context.getResources().getDrawable(Drawables.ic_warning),
                        "Error Occurred", getResources().getString(Strings.something_wrong));
            }
        }
    }

    /**
     * Maps a chip id to the status_id sent to the server: all gives 0, successful 1, pending 2,
     * rejected 3 and refunded 4. Any other id, including -1 for no selection, falls back to 0.
     */
    public final int chipToStatusId(int i) {
        if (i == IdRes.aeps_report_chip_all) {
            return 0;
        } else if (i == IdRes.aeps_report_chip_successful) {
            return 1;
        } else if (i == IdRes.aeps_report_chip_rejected) {
            return 3;
        } else if (i == IdRes.aeps_report_chip_refunded) {
            return 4;
        } else if (i == IdRes.aeps_report_chip_pending) {
            return 2;
        }
        return 0;
    }

    /**
     * Only fills the error image and texts; callers must make errorLayout visible themselves,
     * which every call site does just before calling.
     */
    public final void showError(Drawable image, String title, String subtitle) {
        Glide.with(context)
                .load(image)
                .into(errorImage);
        errorTitle.setText(title);
        errorSubtitle.setText(subtitle);
    }

    /**
     * Writes the picked calendar date into the given field only if it passes the range check;
     * otherwise a toast appears and the field keeps its old text, so no watcher fires. The
     * calendar is formatted as MM/dd/yyyy and then converted by formatDateDisplay, the same
     * display form the fields start with.
     */
    public final void setTodayIfValid(EditText editText) {
        // Locale.US keeps the digits and separators of the pattern fixed whatever the device
        // locale.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        if (editText.equals(fromDateInput)) {
            // For the from field, the new from date is the first argument and the current to date
            // the second. The to branch below keeps that order, with the current from date first
            // and the new to date second.
            boolean flag = AppUtils.isDateAfter(AppUtils.formatDateDisplay(
                    dateFormat.format(calendar.getTime())), toDateInput.getText().toString().trim());
            if (flag) {
                editText.setText(AppUtils.formatDateDisplay(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        } else if (editText.equals(toDateInput)) {
            boolean flag = AppUtils.isDateAfter(ViewUtils.getTrimmedText(fromDateInput), AppUtils.formatDateDisplay(
                    dateFormat.format(calendar.getTime())));
            if (flag) {
                editText.setText(AppUtils.formatDateDisplay(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The lifecycle overrides from here to the end only delegate to the superclass and add no
     * behaviour.
     */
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
