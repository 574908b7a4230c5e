/*
 * Shows a ledger report for a date range picked in two fields. Each field opens a date picker that
 * cannot go past today. The picked day goes through updateDate, which writes it only if the range
 * stays ordered by isValidDateRange. On creation, only the shimmer placeholder is visible and
 * LedgerReloadRunnable is posted. fetchReports reads both fields, builds a JSON body with the
 * stored bearer token and hands the reply to LedgerReportResponseListener. When there is no
 * network or a step throws, it swaps the shimmer for the error layout through showError.
 */
package in.evletix.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.helpers.ViewUtils;
import app.connectivity.NetworkUtils;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

import app.callback.LedgerFilterTextWatcher;
import app.callback.LedgerReloadRunnable;
import app.callback.LedgerReportResponseListener;
import app.data.adapter.ReportAdapter;
import app.data.model.ReportItem;
import app.common2.AppUtils;
import app.common2.ApiClient;
import app.common2.SessionPreferences;
import app.api.ApiUrls;

import in.evletix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class LedgerReportScreen extends AppCompatActivity {

    public static final String TAG = LedgerReportScreen.class.getSimpleName();
    public MaterialToolbar toolbar;
    public Context context;
    public RecyclerView recyclerView;
    public EditText toDateInput, fromDateInput;
    /**
     * Both pickers share this one calendar. Whichever field was picked last sets the day the next
     * picker opens on. A rejected pick also stays in the calendar.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Replaced on every field click, so it always refers to the field whose picker is open.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener;
    public SimpleDateFormat dateFormat;
    public ReportAdapter adapter;
    public ArrayList<ReportItem> reports = new ArrayList<>();
    public ShimmerFrameLayout shimmerLayout;
    public LinearLayoutManager layoutManager;
    public LinearLayout errorLayout;
    public MaterialTextView errorTitle, errorSubTitle;
    public ImageView errorImage;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_report_screen);
        context = LedgerReportScreen.this;
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((view) -> finish());
        this.toDateInput = findViewById(R.id.aeps_report_to_date);
        this.fromDateInput = findViewById(R.id.aeps_report_from_date);
        ViewUtils.setDefaultText(toDateInput);
        ViewUtils.setDefaultText(fromDateInput);

        this.fromDateInput.setOnClickListener((view) -> {
            // Built inside the click handler so the chosen day goes to the field that was tapped.
            // The from picker calls updateDate(fromDateInput) and the to picker calls
            // updateDate(toDateInput).
            dateSetListener = (view2, year, monthOfYear, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                LedgerReportScreen.this.updateDate(fromDateInput);
            };
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, calendar
                    .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // The current time is the upper bound, so days after today cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.show();
        });

        this.toDateInput.setOnClickListener((view) -> {
            dateSetListener = (view2, year, monthOfYear, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                LedgerReportScreen.this.updateDate(toDateInput);
            };
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    context, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.show();
        });

        // An edit of either date reloads the ledger.
        this.fromDateInput.addTextChangedListener(new LedgerFilterTextWatcher(this));
        this.toDateInput.addTextChangedListener(new LedgerFilterTextWatcher(this));
        this.errorLayout = findViewById(R.id.ll_error);
        this.errorLayout.setVisibility(View.GONE);
        this.errorImage = errorLayout.findViewById(R.id.imgError);
        this.errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        this.errorSubTitle = errorLayout.findViewById(R.id.labelErrorSubTitle);
        this.shimmerLayout = findViewById(R.id.aeps_shimmer_transactions);
        this.shimmerLayout.setVisibility(View.GONE);
        this.recyclerView = findViewById(R.id.rv_aeps_report);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, 1, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.adapter = new ReportAdapter(context, reports);
        this.recyclerView.setAdapter(adapter);
        this.errorLayout.setVisibility(View.GONE);
        // The list and the error layout both start hidden, so during the first load only the
        // shimmer is shown.
        this.recyclerView.setVisibility(View.GONE);

        ShimmerFrameLayout shimmerFrameLayout = this.shimmerLayout;
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        // The first load runs 400 ms after creation, once, with both dates at today.
        ViewUtils.startShimmer(shimmerFrameLayout).postDelayed(new LedgerReloadRunnable(this), 400L);

    }


    /**
     * Only fills the image, title and subtitle. The caller must make errorLayout visible itself,
     * as fetchReports does before calling this.
     */
    public final void showError(Drawable drawable, String errorTitle, String errorMessage) {
        Glide.with(context).load(drawable).into(errorImage);
        this.errorTitle.setText(errorTitle);
        this.errorSubTitle.setText(errorMessage);
    }

    /**
     * Formats the shared calendar, converts it, and checks it against the other field's current
     * text before writing it. A rejected pick leaves the field unchanged and shows a toast, so the
     * text watchers do not fire and no reload happens. If the other field holds text that
     * isValidDateRange cannot parse, every pick for this field is rejected.
     */
    public final void updateDate(EditText editText) {
        // The calendar is formatted as MM/dd/yyyy before AppUtils.toDayMonthYearText turns it into the
        // text shown in the field.
        this.dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // EditText does not override equals, so this is an identity check against the two field
        // views. Any other EditText matches neither branch and is ignored.
        if (editText.equals(fromDateInput)) {
            // For the from field, the new day is the start and the to field's trimmed text is the
            // end. Picking day 12 while the to field shows day 10 of the same month is rejected.
            if (isValidDateRange(AppUtils.toDayMonthYearText
                    (dateFormat.format(calendar.getTime())), toDateInput.getText().toString().trim())) {
                editText.setText(AppUtils
                        .toDayMonthYearText(dateFormat.format(calendar.getTime())));
            } else
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
        } else if (editText.equals(toDateInput)) {
            // For the to field, the from field's text is the start and the new day is the end.
            if (isValidDateRange(ViewUtils.getTrimmedText(fromDateInput), AppUtils.toDayMonthYearText
                    (dateFormat.format(calendar.getTime())))) {
                editText.setText(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())));
            } else
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Sends a POST for the "Ledger" report using the two field values converted by
     * AppUtils.toYearMonthDaySlashed.
     */
    public static void fetchReports(LedgerReportScreen fullLedgerReport) {
        // One try block covers the whole method, so a failure in the date conversion, the JSON
        // building or the request call lands in the outer catch below.
        try {
            // Both fields are converted from their displayed form before being sent.
            String from_date = AppUtils.toYearMonthDaySlashed(fullLedgerReport.fromDateInput.getText().toString().trim());
            String to_date = AppUtils.toYearMonthDaySlashed(fullLedgerReport.toDateInput.getText().toString().trim());

            Log.e(TAG, "getReports: " + from_date + " - " + to_date);

            // The instance is created before the static getUserToken call and then discarded, so
            // the token read may depend on this construction.
            new SessionPreferences(fullLedgerReport.context);

            // Only the Authorization header is sent. requestParams stays empty.
            HashMap<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> requestParams = new HashMap<>();

            // Stays empty if building the JSON throws, and the request is still attempted with the
            // empty body.
            String mRequestBody = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("report_type", "Ledger");
                jsonObject.put("from_date", from_date);
                jsonObject.put("to_date", to_date);
                mRequestBody = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e(TAG, "mRequestBody: " + mRequestBody);

            String mURL = ApiUrls.b2bAccountReportsAltUrl;
            Log.e(TAG, "mURL: " + mURL);

            // With no connection, the no-internet error replaces the shimmer, but only while the
            // shimmer is running.
            if (NetworkUtils.isNetworkAvailable(fullLedgerReport.context))
                ApiClient.request(fullLedgerReport.context, mURL, 1, mRequestBody, requestParams, requestHeaders, new LedgerReportResponseListener(fullLedgerReport));
            else {
                if (fullLedgerReport.shimmerLayout.isShimmerStarted()) {
                    fullLedgerReport.shimmerLayout.stopShimmer();
                    fullLedgerReport.shimmerLayout.setVisibility(View.GONE);
                    fullLedgerReport.recyclerView.setVisibility(View.GONE);

                    fullLedgerReport.errorLayout.setVisibility(View.VISIBLE);
                    fullLedgerReport.showError(fullLedgerReport.context.getResources().getDrawable(R.drawable.ic_no_internet),
                            fullLedgerReport.context.getResources().getString(R.string.no_internet), "Please check your internet settings.");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (fullLedgerReport.shimmerLayout.isShimmerStarted()) {
                fullLedgerReport.shimmerLayout.stopShimmer();
                fullLedgerReport.shimmerLayout.setVisibility(View.GONE);
                fullLedgerReport.recyclerView.setVisibility(View.GONE);

                fullLedgerReport.errorLayout.setVisibility(View.VISIBLE);
                fullLedgerReport.showError(fullLedgerReport.context.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred",
                        fullLedgerReport.getResources().getString(R.string.something_wrong));
            }
        }
    }

    /**
     * True when toDate is not before fromDate in "dd MMM yyyy" form; a one-day range is valid.
     */
    public static boolean isValidDateRange(String fromDate, String toDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.US);

            // Date.before is strict, so equal days pass. For example, "05 Mar 2024" to "05 Mar
            // 2024" is true, and "06 Mar 2024" to "05 Mar 2024" is false.
            if (!format.parse(toDate).before(format.parse(fromDate)))
                return true;

        } catch (Exception ignored) {

        }
        return false;
    }

}
