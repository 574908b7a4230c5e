/*
 * Runs a bill-payment form for one category: the user picks a state, a biller and, for LPG GAS
 * only, a district and distributor, then enters a customer number. onViewCreated binds the views,
 * reads the "Category" argument, wires the pickers to small callback objects that hold this
 * fragment and write their choices into its public fields, and starts the list requests. A state
 * choice, manual or restored from preferences, requests that state's billers and clears everything
 * below it. The bill screen runs under request code 674; an OK result resets the form and passes
 * the returned message to fetchBillDetails, whose first transaction is shown in a ReceiptFragment.
 */
package app.bbps.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.bbps.R;
import app.bbps.config.ApiUrls;
import app.contract.ReceiptFilter;
import app.contract.ReceiptHandler;
import app.contract.ReceiptSink;
import app.contract.ReceiptSource;
import e.a.d.c.data.BillParameter;
import e.a.d.c.data.BillTransaction;
import e.a.d.c.data.Biller;
import e.a.d.c.data.Biller2;
import e.a.d.c.data.Operator;
import e.a.d.c.data.SelectedBiller;
import e.a.d.c.data.Transaction;
import app.util.ApiClient;
import app.util.DebouncedClickListener;
import app.util.PatternHolder;
import app.util.PreferenceStore;
import app.util.ResponseParser;
import app.util.ResultCallback;
import app.helpers.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class BillPaymentFragment extends PickerFragment {
    /**
     * Used both as the log tag and as the fragment-manager tag when the picker sheets are shown.
     */
    public String tag = BillPaymentFragment.class.getSimpleName();
    /**
     * Category from the arguments; its id goes into the state and biller URLs, and its title is
     * shown and compared with "LPG GAS".
     */
    public Transaction category;
    /**
     * Null until a state is chosen or restored; fetchBillers then asks for billers with state id
     * 0.
     */
    public Operator selectedState;
    /**
     * Read by BillDetailsCallback for the biller id and name sent to the bill screen.
     */
    public Biller selectedBiller;
    public SelectedBiller selectedDistrict;
    public ReceiptSink distributorListener;
    public Biller2 selectedDistributor;
    public LinearLayout inputContainer;
    /**
     * Kept in step with the views in inputContainer: clearInputViews empties both together.
     */
    public List<TextInputLayout> inputLayouts = new ArrayList<>();
    /**
     * Replaced by each successful fetchBillers reply and sent as "BillerInputs" to the bill
     * screen.
     */
    public ArrayList<BillParameter> billerInputs = new ArrayList<>();
    public TextView titleView;
    public ReceiptHandler stateListener;
    public ReceiptSource billerListener;
    /**
     * Replaced with a new parsed list on each successful fetchBillers reply.
     */
    public ArrayList<Biller> billers = new ArrayList<>();
    /**
     * Separate copy of billers handed to the biller sheet, rebuilt each time that sheet opens.
     */
    public ArrayList<Biller> filteredBillers = new ArrayList<>();
    public ReceiptFilter operatorListener;
    public CoordinatorLayout rootLayout;
    /**
     * Passed as it stands to the state sheet and searched by restoreSelectedState.
     */
    public ArrayList<Operator> states = new ArrayList<>();
    /**
     * Full district and distributor lists, loaded only for LPG GAS and narrowed per state by the
     * static filter methods.
     */
    public ArrayList<SelectedBiller> districts = new ArrayList<>();
    public ArrayList<SelectedBiller> districtCache = new ArrayList<>();
    public ArrayList<Biller2> distributors = new ArrayList<>();
    public ArrayList<Biller2> distributorCache = new ArrayList<>();
    public ProgressBar progressBar;
    public Button fetchButton;
    public boolean isLoading = false;
    public boolean isReady;
    /**
     * Input fields of this instance's view; the callbacks write to them through the fragment they
     * hold.
     */
    public TextInputEditText stateInput;
    public TextInputEditText billerInput;
    public TextInputLayout stateLayout, billerLayout, districtLayout, distributorLayout, amountLayout;

    public TextInputEditText customerNumberInput, amountInput, districtInput, distributorInput;
    /**
     * Set in onAttach, before onViewCreated runs, and used for every request and PreferenceStore
     * built here.
     */
    public Context context;
    /**
     * Decides the button label whenever it is restored: true gives "Fetch", false gives "Pay".
     */
    public boolean isFetchMode = false;
    public boolean isSubmitted = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = view.findViewById(R.id.rootCoordinatorLayout);
        titleView = view.findViewById(R.id.bill_payment_txt_title);
        inputContainer = view.findViewById(R.id.llBBPSParam);
        fetchButton = view.findViewById(R.id.btnFetchBillDetails);
        progressBar = view.findViewById(R.id.pbProgress);

        stateLayout = view.findViewById(R.id.txt_lyt_bill_payment_state);
        billerLayout = view.findViewById(R.id.txt_lyt_bill_payment_biller);
        TextInputLayout customerNumberLayout = view.findViewById(R.id.txt_lyt_bill_payment_customer_number);
        amountLayout = view.findViewById(R.id.txt_lyt_bill_payment_amount);
        amountInput = view.findViewById(R.id.et_bill_payment_edt_amount);

        stateInput = view.findViewById(R.id.et_bill_payment_edt_state);
        billerInput = view.findViewById(R.id.et_bill_payment_edt_biller);
        customerNumberInput = view.findViewById(R.id.et_bill_payment_edt_customer_number);
        districtLayout = view.findViewById(R.id.txt_lyt_bill_payment_district);
        distributorLayout = view.findViewById(R.id.txt_lyt_bill_payment_distributor);
        districtInput = view.findViewById(R.id.et_bill_payment_edt_district);
        distributorInput = view.findViewById(R.id.et_bill_payment_edt_distributor);

        Bundle bundle = getArguments();
        // Without a "Category" argument, category stays null and the title keeps its layout text.
        if (bundle != null && bundle.containsKey("Category")) {
            category = bundle.getParcelable("Category");
            if (category != null) {
                titleView.setText(String.format("%s", category.title));
            }
        }

        // Each callback holds this fragment and writes its choice straight into the public fields;
        // they are made once per view.
        stateListener = new StateSelectedCallback(this);
        billerListener = new BillerCallback(this);
        operatorListener = new OperatorCallback(this);
        distributorListener = new StateSelectListener(this);

        stateLayout.setEndIconOnClickListener(view1 -> {
            OperatorSheet mobileOperatorBottomSheet = new OperatorSheet(stateListener);
            Bundle args = new Bundle();
            // The sheet gets whatever states have arrived so far, so it is empty if the state
            // request has not answered yet.
            args.putParcelableArrayList("DataList", states);
            mobileOperatorBottomSheet.setArguments(args);
            mobileOperatorBottomSheet.show(getChildFragmentManager(), tag);
        });
        stateInput.setOnClickListener(new OpenDataListClickListener(this));

        billerLayout.setEndIconOnClickListener(view12 -> {
            filteredBillers.clear();
            // A fresh copy on each opening, so a later fetchBillers reply, which clears and
            // replaces billers, does not change the list a shown sheet was given.
            filteredBillers = copyBillers();

            OperatorBottomSheet mobileOperatorBottomSheet = new OperatorBottomSheet(billerListener);
            Bundle args = new Bundle();
            args.putParcelableArrayList("DataList", filteredBillers);
            mobileOperatorBottomSheet.setArguments(args);
            mobileOperatorBottomSheet.show(getChildFragmentManager(), tag);
        });
        billerInput.setOnClickListener(new OpenReportListClickListener(this));

        districtLayout.setOnClickListener(new StateListClickListener(this));
        districtInput.setOnClickListener(new StateListClickListenerB(this));

        distributorLayout.setOnClickListener(new DistrictClickListener(this));
        distributorInput.setOnClickListener(new DistrictClickListener2(this));

        fetchButton.setOnClickListener(new DebouncedClickListener(new FetchBillClickListener(this)));

        // Get State List
        try {
            PreferenceStore preferenceStore = new PreferenceStore(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + PreferenceStore.getUserToken());

            HashMap<String, String> params = new HashMap<>();
            // For example, category id 5 gives statesByBillerCategoryUrl + "?CategoryId=5". If
            // category is null, this dereference throws and the catch below skips the state
            // request.
            String url = ApiUrls.statesByBillerCategoryUrl + "?CategoryId="+category.id;
            Log.e(tag, "mURL: " + url);
            // The reply is handled by StateResponseListener, which is given this fragment.
            ApiClient.sendRequest(context, url, 0, "", params, headers, new StateResponseListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the LPG GAS category, matched ignoring case, needs districts and distributors; each
        // list is loaded by its own request and callback.
        if (category != null && category.title.compareToIgnoreCase("LPG GAS") == 0) {
            // Get District List
            try {
                PreferenceStore preferenceStore = new PreferenceStore(context);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PreferenceStore.getUserToken());

                HashMap<String, String> params = new HashMap<>();
                String url = ApiUrls.districtUrl;
                Log.e(tag, "mURL: " + url);
                ApiClient.sendRequest(context, url, 0, "", params, headers, new DistrictListCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Get Distributor List
            try {
                PreferenceStore preferenceStore = new PreferenceStore(context);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PreferenceStore.getUserToken());

                HashMap<String, String> params = new HashMap<>();
                String url = ApiUrls.lpgDistributorListUrl;
                Log.e(tag, "mURL: " + url);
                ApiClient.sendRequest(context, url, 0, "", params, headers, new DistributorListCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_bill_payment, container, false);
    }

    /**
     * Shallow copy: a new list holding the same Biller objects in the same order; empty if no
     * billers have loaded.
     */
    public final ArrayList<Biller> copyBillers() {
        ArrayList<Biller> copiedList = new ArrayList<>();
        for (int i = 0; i < billers.size(); i++) {
            copiedList.add(billers.get(i));
        }
        return copiedList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 674: request code of the bill fetch/pay screen
        if (requestCode == 674) {
            // Any other result code, such as a cancel, leaves the form untouched.
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK result is expected to carry an Intent; its "ResultData" string is
                // parsed below.
                String resultData = data.getStringExtra("ResultData");
                // clear input fields
                resetForm();

                // The form is already cleared at this point, whatever the parse gives. The parsed
                // message goes to fetchBillDetails, which puts it into the transaction URL path; a
                // null or blank message, such as "  ", stops here with no lookup.
                String successMsg = ResponseParser.parseResultMessage(resultData);
                if (successMsg == null) return;
                if (!successMsg.trim().isEmpty()) {
                    fetchBillDetails(successMsg);
                }
            }
        }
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
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the network calls and PreferenceStore instances made later in onViewCreated and
        // the callbacks.
        this.context = context;
        getActivity();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    /**
     * Full reset after a completed payment: clears every selection, including the state and
     * customer number, and removes the biller parameter views.
     */
    public final void resetForm() {
        selectedState = null;
        selectedBiller = null;
        selectedDistrict = null;
        selectedDistributor = null;
        stateInput.setText("");
        billerInput.setText("");
        customerNumberInput.setText("");
        amountInput.setText("");
        districtInput.setText("");
        distributorInput.setText("");
        clearInputViews();
    }

    /**
     * Reset after a state change: keeps the state and customer number but clears the biller and
     * everything chosen under it, since those depend on the state.
     */
    public final void resetSelection() {
        selectedBiller = null;
        selectedDistrict = null;
        selectedDistributor = null;
        billerInput.setText("");
        amountInput.setText("");
        districtInput.setText("");
        distributorInput.setText("");
        clearInputViews();
    }

    public final void clearInputViews() {
        inputLayouts.clear();
        inputContainer.removeAllViews();
    }

    /**
     * Checks run in order and stop at the first failure, which shows "Please enter valid <label>"
     * in a snackbar and returns false. Any inputMode other than NUMERIC or ALPHANUMERIC gets only
     * the length check, and inputMode must not be null.
     */
    public final boolean validateInput(String input, BillParameter parameter) {
        // The length range applies only when both bounds are non-zero; with min 10 and max 10,
        // "12345" fails and "1234567890" passes.
        if (parameter.minLength != 0 && parameter.maxLength != 0) {
            if (input.length() < parameter.minLength || input.length() > parameter.maxLength) {
                showSnackbar(ViewUtils.newBuilderWith("Please enter valid ")
                        .append(parameter.label).toString());
                return false;
            }
        }

        if (parameter.inputMode.compareToIgnoreCase("NUMERIC") == 0) {
            // The compiled pattern and matcher go into shared static PatternHolder fields,
            // replaced on each call.
            PatternHolder.pattern = Pattern.compile("^[0-9]+$");
            PatternHolder.matcher = PatternHolder.pattern.matcher(input);
            // The + means an empty input fails here too; "12a" also fails.
            if (!PatternHolder.matcher.matches()) {
                showSnackbar(ViewUtils.newBuilderWith("Please enter valid ")
                        .append(parameter.label).toString());
                return false;
            }
        }
        if (parameter.inputMode.compareToIgnoreCase("ALPHANUMERIC") == 0) {
            // ASCII letters and digits only; a space or "-" fails, as does an empty input.
            PatternHolder.pattern = Pattern.compile("^[a-zA-Z0-9]+$");
            PatternHolder.matcher = PatternHolder.pattern.matcher(input);
            if (!PatternHolder.matcher.matches()) {
                showSnackbar(ViewUtils.newBuilderWith("Please enter valid ")
                        .append(parameter.label).toString());
                return false;
            }
        }
        return true;
    }

    public final void showSnackbar(String message) {
        // Shown on rootLayout; the OK action has an empty handler, so tapping it only dismisses
        // the snackbar.
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setAction("OK", view -> {
        });
        snackbar.show();
    }

    public final void fetchBillers() {
        try {
            PreferenceStore preferenceStore = new PreferenceStore(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + PreferenceStore.getUserToken());

            HashMap<String, String> params = new HashMap<>();
            String url;
            // Category 3 with state 12 gives billerListUrl + "/3/12"; with no state the last part
            // is "/0".
            if (selectedState != null) {
                url = ApiUrls.billerListUrl+"/"+category.id+"/"+selectedState.id;
            } else {
                url = ApiUrls.billerListUrl+"/"+category.id+"/0";
            }
            Log.e(tag, "mURL: " + url);
            ApiClient.sendRequest(context, url, 0, "", params, headers, new ResultCallback() {
                @Override
                public void onResult(String response) {
                    if (response != null) {
                        try {
                            Log.e("onSuccessResponse: ", response);
                            // A failure reply or an error leaves billers and billerInputs as they
                            // were; both are parsed from the same trimmed reply.
                            if (ResponseParser.isSuccess(response)) {
                                // The old lists are cleared before being replaced, so if parsing
                                // then throws they stay cleared.
                                billers.clear();
                                billerInputs.clear();
                                billers = ResponseParser.parseBillers(response.trim());
                                billerInputs = ResponseParser.parseBillerInputs(response.trim());
                                Log.e(tag, "Billers : " + billers.size());
                                Log.e(tag, "Biller Inputs : " + billerInputs.size());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up transactions for the given number and shows the first one in a ReceiptFragment. The
     * button stays disabled, with the progress bar showing, until a reply, an error or the offline
     * branch restores both.
     */
    public final void fetchBillDetails(String customerNumber) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            fetchButton.setEnabled(false);
            if (isFetchMode) {
                fetchButton.setText("Fetch");
            } else {
                fetchButton.setText("Pay");
            }

            PreferenceStore preferenceStore = new PreferenceStore(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + PreferenceStore.getUserToken());

            HashMap<String, String> params = new HashMap<>();
            // For "ABC" the URL is transactionListUrl + "ABC/Bill%20Payment", with the space
            // encoded as %20; the number itself is appended without encoding.
            String url = ApiUrls.transactionListUrl+customerNumber+"/Bill%20Payment";
            Log.e(tag, "mURL: " + url);
            if (app.connectivity.NetworkUtils.isNetworkAvailable(context)) {
                ApiClient.sendRequest(context, url, 0, null, params, headers, new ResultCallback() {
                    @Override
                    public void onResult(String response) {
                        progressBar.setVisibility(View.GONE);
                        fetchButton.setEnabled(true);
                        if (isFetchMode) {
                            fetchButton.setText("Fetch");
                        } else {
                            fetchButton.setText("Pay");
                        }
                        if (response != null && !response.equalsIgnoreCase("")) {
                            Log.e("onSuccessResponse: ", response);
                            if (ResponseParser.isSuccess(response)) {

                                ArrayList<BillTransaction> mArrayList = ResponseParser.parseTransactions(response);
                                // Only the first transaction is shown; an empty list shows
                                // nothing.
                                if (mArrayList.size() > 0) {
                                    ReceiptFragment fragment = new ReceiptFragment();
                                    Bundle b = new Bundle();
                                    b.putParcelable("Transaction", mArrayList.get(0));
                                    fragment.setArguments(b);
                                    // The host activity must be an AppCompatActivity for this
                                    // cast.
                                    fragment.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), tag);
                                }
                            } else {
                                // A failure reply is only logged, not shown to the user.
                                String message = ResponseParser.parseErrorMessage(response);
                                if (message != null) {
                                    ViewUtils.logErrorConcat("onSuccess: ", message, tag);
                                }
                            }
                        } else {
                            Log.e(tag, "onSuccess: null response");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        ViewUtils.logErrorConcat("onErrorResponse: ", error, tag);
                        progressBar.setVisibility(View.GONE);
                        fetchButton.setEnabled(true);
                        if (isFetchMode) {
                            fetchButton.setText("Fetch");
                        } else {
                            fetchButton.setText("Pay");
                        }
                    }
                });
            } else {
                // Offline: the request is skipped and the button restored, with no message and the
                // label left as set above.
                progressBar.setVisibility(View.GONE);
                fetchButton.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Filter Districts
    public static ArrayList<SelectedBiller> filterDistrictsByState(BillPaymentFragment fragment, int id) {

        // Keeps, in order, the districts whose amount field equals id; the result is empty if none
        // match or the list has not loaded.
        ArrayList<SelectedBiller> filteredDistricts = new ArrayList<>();
        for (int index = 0; index < fragment.districts.size(); index++) {
            if (fragment.districts.get(index).amount == id) {
                filteredDistricts.add(fragment.districts.get(index));
            }
        }
        return filteredDistricts;
    }

    // Filter Distributors
    public static ArrayList<Biller2> filterDistributorsByState(BillPaymentFragment fragment, int id) {

        // Same filter for distributors, matching on their type field.
        ArrayList<Biller2> filteredDistributors = new ArrayList<>();
        for (int index = 0; index < fragment.distributors.size(); index++) {
            if (fragment.distributors.get(index).type == id) {
                filteredDistributors.add(fragment.distributors.get(index));
            }
        }
        return filteredDistributors;
    }

    // Restore the saved state selection
    public static void restoreSelectedState(BillPaymentFragment billPaymentFragment) {
        PreferenceStore preferenceStore = new PreferenceStore(billPaymentFragment.context);
        // The saved state id is read from the static prefs; the empty default means nothing was
        // saved, and then nothing changes.
        String identifier = PreferenceStore.prefs.getString("user_state_id", "");
        if (!identifier.isEmpty()) {
            for (int index = 0; index < billPaymentFragment.states.size(); index++) {
                // The first state with a matching id wins; a saved value that is not a number
                // makes parseInt throw, and nothing here catches it.
                if (billPaymentFragment.states.get(index).id == Integer.parseInt(identifier)) {
                    billPaymentFragment.selectedState = billPaymentFragment.states.get(index);
                    break;
                }
            }
            // selectedState is not cleared beforehand, so when nothing matches, an earlier
            // selection also passes this check.
            if (billPaymentFragment.selectedState != null) {
                billPaymentFragment.stateInput.setText(billPaymentFragment.selectedState.name);
                // Same order as a manual pick: billers are requested for the new state, then the
                // dependent selections are cleared.
                billPaymentFragment.fetchBillers();
                billPaymentFragment.resetSelection();
            }
        }
    }
}
