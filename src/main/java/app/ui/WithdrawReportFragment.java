/*
 * Shows a list of report rows for a date range. The screen has two date fields with picker dialogs
 * that accept only an ordered range, and a single-selection chip group whose changes send a
 * request. The shimmer, the list and the error layout take turns on screen. onViewCreated binds
 * the views, sets the from-date to one week back, starts the shimmer and registers the listeners.
 * onCheckedChanged shows the shimmer and calls loadReport. loadReport posts the range with a
 * bearer token, refills items on success, and otherwise fills the error layout through
 * showErrorState. Reply handlers use the shimmer state to decide whether to show an error.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.ProductAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;
import app.data.model.ProductInfo;
import app.helpers.ViewUtils;

import app.connectivity.NetworkUtils;
import in.evletix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own chip listener. It is registered at the end of onViewCreated.
 */
public class WithdrawReportFragment extends CallbackFragment implements ChipGroup.OnCheckedChangeListener {

    // variable declarations
    public static final String TAG = WithdrawReportFragment.class.getSimpleName();
    /**
     * Set in onAttach. Used for toasts, dialogs, resources, Glide and the request.
     */
    public Context context;
    /**
     * Reassigned to MM/dd/yyyy on every pickDate call before it formats the calendar.
     */
    public SimpleDateFormat dateFormat;

    /**
     * The adapter's data. Each success reply clears it and then adds the parsed rows, notifying
     * the adapter after both steps.
     */
    public ArrayList<ProductInfo> items = new ArrayList<>();
    public ProductAdapter adapter;
    public LinearLayoutManager layoutManager;

    /**
     * The error image and the two texts inside this layout are filled by showErrorState.
     */
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public MaterialTextView errorTitle, errorSubTitle;

    public ShimmerFrameLayout shimmerLayout;
    public RecyclerView recyclerView;

    public ChipGroup chipGroup;
    public EditText fromDateInput;
    public EditText toDateInput;

    /**
     * Replaced on each field tap, so the dialog writes to the field that was tapped.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * A single calendar shared by both fields. A picker opens on the last date picked in either
     * field, and pickDate reads the date from here.
     */
    public final Calendar calendar = Calendar.getInstance();

    public WithdrawReportFragment() {
        // Required empty public constructor
    }

    /**
     * Parses both strings as dd MMM yyyy in the US locale. It returns true only when strDate2 is
     * strictly later than strDate1. Equal dates, text that does not parse, and null all give
     * false, because every exception is swallowed.
     */
    public static boolean isDateAfter(String strDate1, String strDate2) {
        try {
            SimpleDateFormat sdfInput = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            Date startDate = sdfInput.parse(strDate2);
            Date endDate = sdfInput.parse(strDate1);
            if (startDate.after(endDate))
                return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The last real chip id, starting at -1. It is used to restore the selection when the checked
     * chip is unchecked.
     */
    public int selectedChipId = -1;

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // An id of -1 means the group lost its checked chip. The previous chip is checked again,
        // and the method returns before selectedChipId can take -1.
        if (checkedId == -1) {
            group.check(selectedChipId);
            return;
        } else if (!ViewUtils.isTextEmpty(fromDateInput) && !ViewUtils.isTextEmpty(toDateInput)) {
            errorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // The shimmer is shown before the request is sent. Every result path below tests
            // whether the shimmer was running when the reply arrived, so that check depends on this order.
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();

            loadReport();
        } else {
            Toast.makeText(context, "Fill all fields", Toast.LENGTH_SHORT).show();

        }
        selectedChipId = checkedId;
    }


    /**
     * Expects onViewCreated to have bound every view and the adapter. It reads the two fields,
     * builds the request and handles the reply on the same views. The shimmer must already be
     * running for the guarded error blocks to show anything.
     */
    public final void loadReport() {
        try {
            chipGroup.getCheckedChipId();

            // The shown dates are converted by AppUtils before they go into the body.
            String mFromDate = AppUtils.toYearMonthDaySlashed(fromDateInput.getText().toString().trim());
            String mToDate = AppUtils.toYearMonthDaySlashed(toDateInput.getText().toString().trim());


            new SessionPreferences(context);
            HashMap<String, String> mHeaders = new HashMap<>(); //headers
            // The session token is sent as a Bearer Authorization header. SessionPreferences is
            // constructed with the context just before the static read.
            mHeaders.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> mParams = new HashMap<>(); //params
            // The params map stays empty. The body carries the report type Withdraw and the two
            // converted dates.
            String mRequestBody = NetworkUtils.buildRequestBody("Withdraw", mFromDate, mToDate);
            Log.e(TAG, "mRequestBody: " + mRequestBody);

            String mURL = ApiUrls.b2bAccountReportsUrl;
            Log.e(TAG, "mURL: " + mURL);
            // Without a network, no request is sent. The no-internet message appears only if the
            // shimmer is running.
            if (NetworkUtils.isNetworkAvailable(context)) {
                ApiClient.request(context, mURL, 1, mRequestBody, mParams, mHeaders, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        final boolean wasLoading = shimmerLayout.isShimmerStarted();
                        try {
                            // Old rows are cleared and the list is shown before parsing, so a
                            // failed parse leaves an empty list rather than old rows.
                            items.clear();
                            adapter.notifyDataSetChanged();
                            errorLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            shimmerLayout.setVisibility(View.GONE);
                            // The shimmer is stopped here, before the checks below. Its earlier
                            // state is kept in wasLoading, which the guarded error blocks test.
                            shimmerLayout.stopShimmer();


                            Log.e("onSuccessResponse: ", response);
                            // A null or blank reply goes to the no-data branch.
                            if (response != null && !response.trim().isEmpty()) {
                                boolean success = ResponseParser.isSuccess(response);
                                if (success) {
                                    // Parsed rows are appended to the list that was just cleared,
                                    // so they replace the earlier results.
                                    items.addAll(ResponseParser.parseReportItems(response));
                                    adapter.notifyDataSetChanged();
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A failure reply with a message hides the list and shows that
                                    // message. If the message is null, the emptied list stays on
                                    // screen.
                                    String errorMessage = ResponseParser.getErrorMessage(response);
                                    if (errorMessage != null) {
                                        recyclerView.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        showErrorState(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", errorMessage);
                                    }
                                }

                            } else {
                                Log.e(TAG, "onSuccess: null response");

                                if (wasLoading) {
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    // The no-data texts come from the ic_no_data drawable and the
                                    // no_data string resource.
                                    showErrorState(context.getResources().getDrawable(R.drawable.ic_no_data), "No data found", getResources().getString(R.string.no_data));

                                }
                            }

                        } catch (Exception e) {
                            // Covers exceptions from parsing, the adapter or resource loading.
                            e.printStackTrace();

                            if (wasLoading) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                showErrorState(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", getResources().getString(R.string.something_wrong));

                            }

                        }
                    }

                    @Override
                    public void onError(String error) {
                        // The error is logged under TAG. The screen changes only when the error is
                        // non-null and the shimmer is still running.
                        ViewUtils.logErrorConcat("onErrorResponse: ", error, TAG);

                        if (error != null) {
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                // The error text is shown as it arrived.
                                showErrorState(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", error + "");

                            }

                        }
                    }
                });
            } else {
                if (shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    showErrorState(context.getResources().getDrawable(R.drawable.ic_no_internet), context.getResources().getString(R.string.no_internet), "Please check your internet settings.");
                }
            }

        } catch (Exception e) {
            // Catches failures while building or sending the request, such as date conversion or
            // header setup.
            e.printStackTrace();

            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                showErrorState(context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", getResources().getString(R.string.something_wrong));

            }

        }
    }


    /**
     * Loads the drawable into errorImage through Glide and sets the title and subtitle. It does
     * not change visibility, so callers show errorLayout themselves.
     */
    public final void showErrorState(Drawable vectorDrawable, String title, String subTitle) {
        Glide.with(context).load(vectorDrawable).into(errorImage);
        errorTitle.setText(title);
        errorSubTitle.setText(subTitle);
    }


    /**
     * Formats the date the picker stored in calendar, converts it with
     * AppUtils.toDayMonthYearText, and writes it to the field only if the range stays ordered.
     * Otherwise the field keeps its old text and a toast is shown.
     */
    public final void pickDate(EditText dateField) {
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // Views are compared by reference, which picks which of the two fields was tapped.
        if (dateField.equals(fromDateInput)) {
            // A new from-date must be strictly earlier than the current to-date text. Choosing the
            // same day as the to-date is rejected.
            if (isDateAfter(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())), toDateInput.getText().toString().trim())) {
                dateField.setText(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        } else if (dateField.equals(toDateInput)) {
            // A new to-date must be strictly later than the current from-date text.
            if (isDateAfter(ViewUtils.getTrimmedText(fromDateInput), AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())))) {
                dateField.setText(AppUtils.toDayMonthYearText(dateFormat.format(calendar.getTime())));
            } else {
                Toast.makeText(context, "Please enter valid Date.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is stored here, before onViewCreated and the listeners use it.
        this.context = context;
        getActivity();
    }

    /**
     * These lifecycle overrides only call the base class.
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConstraintLayout rootView = view.findViewById(R.id.aeps_report_root_view);

        toDateInput = view.findViewById(R.id.aeps_report_to_date);
        fromDateInput = view.findViewById(R.id.aeps_report_from_date);
        chipGroup = view.findViewById(R.id.aeps_report_chip_group);
        // Single selection keeps at most one chip checked, so checkedId names one chip or is -1.
        chipGroup.setSingleSelection(true);


        ViewUtils.setDefaultText(toDateInput);

        // The from-date starts one week before the current date, converted to the same display
        // form that pickDate writes.
        fromDateInput.setText(AppUtils.toDayMonthYearText(AppUtils.getDateOneWeekBefore(AppUtils.getCurrentDate())));
        /**customize datePicker*/
        fromDateInput.setOnClickListener(view13 -> {
            // A new listener is made on each tap. It writes the picked day into the shared
            // calendar and then calls pickDate for this field.
            dateSetListener = (view14, year, monthOfYear, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                pickDate(fromDateInput);
            };

            // The dialog opens on the date last stored in the shared calendar.
            new DatePickerDialog(context, dateSetListener, calendar
                    .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        toDateInput.setOnClickListener(view12 -> {
            dateSetListener = (view1, year, monthOfYear, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                pickDate(toDateInput);
            };

            new DatePickerDialog(context, dateSetListener, calendar
                    .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });


        // The watchers are added after both fields receive their starting text, so that setup does
        // not notify them.
        fromDateInput.addTextChangedListener(new FieldsFilledWatcher(WithdrawReportFragment.this));

        toDateInput.addTextChangedListener(new FieldsFilledDotWatcher(WithdrawReportFragment.this));


        errorLayout = view.findViewById(R.id.ll_error);
        errorLayout.setVisibility(View.GONE);
        // The error image and texts are looked up inside errorLayout.
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(R.id.labelErrorSubTitle);

        shimmerLayout = view.findViewById(R.id.aeps_shimmer_transactions);
        shimmerLayout.setVisibility(View.GONE);


        recyclerView = view.findViewById(R.id.rv_aeps_report);
        recyclerView.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter wraps items, which loadReport clears and refills.
        adapter = new ProductAdapter(context, items);
        recyclerView.setAdapter(adapter);

        // The first state is the shimmer alone. The running shimmer is what lets the first reply's
        // error branches update the screen.
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // A DelayedActionRunnable for this fragment is posted 400 ms later on the object returned
        // by ViewUtils.startShimmer.
        ViewUtils.startShimmer(shimmerLayout)
                .postDelayed(new DelayedActionRunnable(WithdrawReportFragment.this),
                        400L);

        // Registered last, so every view that onCheckedChanged and loadReport use is already
        // bound.
        chipGroup.setOnCheckedChangeListener(this);
    }


    /**
     * Only inflates the layout. View lookups and listeners are set in onViewCreated, after this
     * returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wallet_withdraw_report, container, false);
    }
}
