/*
 * Collects a complaint about a transaction and returns the outcome to the screen that launched it.
 * On creation it reads an optional complaint type, service flag and transaction id from the
 * intent, sends two requests whose callbacks are built with this screen, and wires four input
 * fields with watchers and focus checks. The bottom sheets report choices back through
 * setComplaintType and setIssueType, which keep ids in static fields shared by every instance. On
 * submit, validateInputs gates the request, the chosen type id goes into either serviceId or
 * complainTypeIdValue depending on isService, and submitComplaint posts a JSON body. Its callbacks
 * close the screen through finishWithResult.
 */
package in.evletix.app.dmt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.StringResources;
import app.dmt.listeners.FirstFieldErrorWatcher;
import app.dmt.listeners.SecondFieldErrorWatcher;
import app.dmt.listeners.ThirdFieldErrorWatcher;
import app.dmt.listeners.FourthFieldErrorWatcher;
import app.dmt.listeners.ComplaintListCallback;
import app.dmt.listeners.ComplaintItemsCallback;
import app.dmt.api.ApiUrls;
import app.dmt.model.ComplaintType;
import app.dmt.model.ServiceDetails;
import app.dmt.ui.ComplaintTypeBottomSheet;
import app.dmt.ui.IssueTypeBottomSheet;
import app.dmt.network.StatusListener;
import app.dmt.network.ResponseParser;
import app.dmt.network.PrefsHelper;
import app.dmt.network.UiUtils;
import app.dmt.network.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class RaiseComplaintScreen extends AppCompatActivity {

    /**
     * Used both as the log tag and as the fragment-manager tag for both bottom sheets.
     */
    public static final String logTag = RaiseComplaintScreen.class.getSimpleName();

    // <editor-fold defaultstate="collapsed" desc="variable declaration">
    public ArrayList<ServiceDetails> issues = new ArrayList<>();
    /**
     * Both lists start empty and nothing in this class adds to them. The pickers and
     * getFilteredIssues read them as they stand when tapped.
     */
    public ArrayList<ComplaintType> complaintTypes = new ArrayList<>();


    /**
     * Static, so these values outlive the activity and are shared by all instances; a later launch
     * whose intent lacks the keys keeps the previous complaintTypeId and isService.
     * complaintTypeId holds either a service id or a complaint type id, as told by isService.
     * serviceId and complainTypeIdValue are only derived from it at submit time.
     */
    public static String issueId, complaintTypeId, serviceId, complainTypeIdValue;
    public static boolean isService;

    // <editor-fold defaultstate="collapsed" desc="Widgets">
    public MaterialToolbar toolbar;
    // Input fields
    public TextInputEditText complaintTypeInput;
    public TextInputEditText issueTypeInput;
    public TextInputEditText transactionIdInput;
    public TextInputEditText commentInput;

    // Input layouts for error handling
    public TextInputLayout complaintTypeLayout;
    public TextInputLayout issueTypeLayout;
    public TextInputLayout transactionIdLayout;
    public TextInputLayout commentLayout;

    public MaterialButton raiseComplaintButton, dismissButton;

    public IssueTypeBottomSheet issueDialogFragment;// bottomSheet object or dialog object
    public ComplaintTypeBottomSheet complaintTypeDialogFragment; // bottomSheet object or dialog object

    /**
     * This writes to this screen's complaintTypeInput. It only works once onCreate has assigned
     * that field; before that, complaintTypeInput is null.
     */
    public void setComplaintType(String id, String complaintName, boolean complaintService) {
        // The chosen issue is cleared whenever the type changes, because issues are filtered per
        // type and per service flag. For example, with "5"/false stored, picking "5"/true still
        // resets it. TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(id, RaiseComplaintScreen.complaintTypeId) || complaintService != isService) {
            RaiseComplaintScreen.issueId = null;
            issueTypeInput.setText("");
        }
        RaiseComplaintScreen.complaintTypeId = id;
        complaintTypeInput.setText(complaintName);
        isService = complaintService;

    }

    /**
     * This stores the chosen issue id that the submit handler later parses as an int. Like
     * setComplaintType, it depends on the input field having been set in onCreate.
     */
    public void setIssueType(String service_id, String serviceName) {
        RaiseComplaintScreen.issueId = service_id;
        issueTypeInput.setText(serviceName);

    }
    // </editor-fold>

    // </editor-fold>

    public String transactionId;
    /**
     * Set to this activity in onCreate before any request or dialog uses it.
     */
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_raise_complaint_screen);

        // <editor-fold defaultstate="collapsed" desc="Bundle Code">
        Bundle bundle = getIntent().getExtras();
        // Assigned first because both request blocks below pass it to PrefsHelper, ApiClient and
        // the error dialog.
        context = RaiseComplaintScreen.this;
        if (bundle != null) {
            // Each key is optional; a missing key leaves the static field untouched, not reset.
            if (bundle.containsKey("complaintType")) {
                complaintTypeId = bundle.getString("complaintType");
            }
            if (bundle.containsKey("isService")) {
                isService = bundle.getBoolean("isService");
            }
            if (bundle.containsKey("transactionId")) {
                transactionId = bundle.getString("transactionId");
            }
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="API Call for complaint types">
        try {
            PrefsHelper prefsHelper = new PrefsHelper(context);//creating prefsHelper object
            HashMap<String, String> mRequestHeader = new HashMap<>();
            // The token comes from the static getUserToken and goes out as a Bearer Authorization
            // header.
            mRequestHeader.put("Authorization", "Bearer " + PrefsHelper.getUserToken());

            String mRequestBody = "";
            HashMap<String, String> mRequestParameters = new HashMap<>();

            Log.e(logTag, "mRequestBody: " + mRequestBody);

            // Sends method code 0 with an empty body and no parameters; the response goes to
            // ComplaintListCallback, which is given this screen. An exception while building or
            // sending shows an error dialog, but the screen stays open.
            ApiClient.sendRequest(context, ApiUrls.complainTypeUrl, 0, mRequestBody, mRequestParameters, mRequestHeader, new ComplaintListCallback(RaiseComplaintScreen.this));

        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showStatusDialog(context, "Error", getResources().getString(StringResources.something_wrong), 0);
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="API Call for Complaint items">
        try {
            PrefsHelper prefsHelper = new PrefsHelper(context);//creating prefsHelper object
            HashMap<String, String> mRequestHeader = new HashMap<>();
            mRequestHeader.put("Authorization", "Bearer " + PrefsHelper.getUserToken());

            String mRequestBody = "";
            HashMap<String, String> mRequestParameters = new HashMap<>();

            String mURL = ApiUrls.issueComplainMappingUrl;

            Log.e(logTag, "mURL: " + mURL);

            // Each request has its own try block, so a failure in the first still lets this one be
            // sent.
            ApiClient.sendRequest(context, mURL, 0, mRequestBody, mRequestParameters, mRequestHeader, new ComplaintItemsCallback(RaiseComplaintScreen.this));

        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showStatusDialog(context, "Error", getResources().getString(StringResources.something_wrong), 0);
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Toolbar Code">
        toolbar = findViewById(AppIds.aeps_toolbar_raise_complaint);
        setSupportActionBar(toolbar);
        // Passing 0 is the value of RESULT_CANCELED, and no Message extra is attached, unlike the
        // results set by finishWithResult.
        toolbar.setNavigationOnClickListener(v -> {
            // Go back to previous page
            setResult(0);
            finish();
        });
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Initialize Widgets">
        complaintTypeLayout = findViewById(AppIds.aepsEdtLytComplaintType);
        issueTypeLayout = findViewById(AppIds.aepsEdtLytIssueType);
        transactionIdLayout = findViewById(AppIds.aepsEdtLytTransactionId);
        commentLayout = findViewById(AppIds.aepsEdtLytComment);

        complaintTypeInput = findViewById(AppIds.aepsEdtComplaintType);
        issueTypeInput = findViewById(AppIds.aepsEdtIssueType);
        transactionIdInput = findViewById(AppIds.aepsEdtTransactionId);
        commentInput = findViewById(AppIds.aepsEdtComment);

        raiseComplaintButton = findViewById(AppIds.aeps_btn_raise_complaint);

        dismissButton = findViewById(AppIds.aeps_btn_dismiss);
        dismissButton.setOnClickListener(v -> {
            setResult(0);
            finish();
        }); // Dismiss button

        // The icon and the field both open the same complaint-type sheet through two methods with
        // identical bodies.
        complaintTypeLayout.setEndIconOnClickListener(this::showComplaintTypeList);
        complaintTypeInput.setOnClickListener(this::onComplaintTypeFieldClick);

        // The sheet receives a fresh filtered list for the current complaintTypeId. With no type
        // chosen that list is empty, and the sheet still opens.
        issueTypeLayout.setEndIconOnClickListener(v -> { // used to open the Issue is bottomSheet
            // getFilteredIssues is called twice, once for the check and once for the bundle. Each
            // call can reset isService.
            if (getFilteredIssues() != null) {
                issueDialogFragment = new IssueTypeBottomSheet();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("dataList", getFilteredIssues());
                issueDialogFragment.setArguments(mBundle);
                issueDialogFragment.show(getSupportFragmentManager(), logTag);
            }
        });

        issueTypeInput.setOnClickListener(v -> { // used to open the Issue is bottomSheet
            if (getFilteredIssues() != null) {
                issueDialogFragment = new IssueTypeBottomSheet();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("dataList", getFilteredIssues());
                issueDialogFragment.setArguments(mBundle);
                issueDialogFragment.show(getSupportFragmentManager(), logTag);
            }
        });


        // Attach text watchers for validation
        complaintTypeInput.addTextChangedListener(new FirstFieldErrorWatcher(this));
        // Runs on losing focus, alongside the text watcher. A blank field gets an error; a filled
        // one has its error cleared.
        complaintTypeInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (!complaintTypeInput.getText().toString().trim().isEmpty()) {
                    Log.e(logTag, "Comments are necessary.");
                    complaintTypeLayout.setError(null);

                } else {
                    complaintTypeLayout.setError("Please enter comment");
                }

            }
        });

        issueTypeInput.addTextChangedListener(new SecondFieldErrorWatcher(this));
        issueTypeInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (!issueTypeInput.getText().toString().trim().isEmpty()) {
                    Log.e(logTag, "Comments are necessary.");
                    issueTypeLayout.setError(null);

                } else {
                    issueTypeLayout.setError("Please enter comment");
                }

            }
        });


        transactionIdInput.addTextChangedListener(new ThirdFieldErrorWatcher(this));
        transactionIdInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (!transactionIdInput.getText().toString().trim().isEmpty()) {
                    Log.e(logTag, "Enter transaction id.");
                    transactionIdLayout.setError(null);

                } else {
                    transactionIdLayout.setError("please enter transaction id");
                }

            }
        });

        commentInput.addTextChangedListener(new FourthFieldErrorWatcher(this));
        commentInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (!commentInput.getText().toString().trim().isEmpty()) {
                    Log.e(logTag, "Comments are necessary.");
                    commentLayout.setError(null);

                } else {
                    commentLayout.setError("Please enter comment");
                }

            }
        });


        // </editor-fold>

        raiseComplaintButton.setOnClickListener(v -> {

            // The button is disabled for 200 ms to absorb quick repeated taps. The Handler posts
            // to the main looper, so it is re-enabled even if validation fails.
            raiseComplaintButton.setEnabled(false);
            new Handler().postDelayed(() -> raiseComplaintButton.setEnabled(true), 200);

            if (validateInputs()) {

                // Example: with complaintTypeId "12", isService true gives serviceId "12" and
                // complainTypeIdValue "0". With false it gives serviceId "0" and
                // complainTypeIdValue "12".
                if (isService) {
                    complainTypeIdValue = "0";
                    serviceId = RaiseComplaintScreen.complaintTypeId;
                } else {
                    serviceId = "0";
                    complainTypeIdValue = RaiseComplaintScreen.complaintTypeId;

                }

                // Both ids come from strings that are parsed here. A non-numeric complaint or issue
                // id, or a null issueId when no issue was picked, fails the parse; the catch below
                // then marks the issue field and the complaint is not sent.
                try {
                    // The two trailing empty strings fill the bbps complaint id and bbps response
                    // reason fields of the body.
                    submitComplaint(Integer.parseInt(complainTypeIdValue), isService, Integer.parseInt(RaiseComplaintScreen.issueId), Integer.parseInt(serviceId), transactionIdInput.getText().toString().trim(), commentInput.getText().toString().trim(), "", "");
                } catch (NumberFormatException e) {
                    issueTypeLayout.setError("Select valid Issue type");
                    return;
                }

                // Runs as soon as submitComplaint returns, before any response arrives. It passes
                // the first child of the content view to clearInputs.
                UiUtils.clearInputs((ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));
            }
        });

    } // End of OnCreate()

    @Override
    public void onResume() {
        super.onResume();

    }// end of onResume()

    /**
     * Does nothing when complaintTypes is empty, so taps before the list is loaded are ignored. It
     * logs every name, then hands the list itself to a new sheet as the dataList argument.
     */
    public void showComplaintTypeList(View v) {

        if (complaintTypes != null && !complaintTypes.isEmpty()) {
            complaintTypeDialogFragment = new ComplaintTypeBottomSheet();
            Bundle mBundle = new Bundle();
            for (int i = 0; i < complaintTypes.size(); i++) {
                Log.e(logTag, "initView:getComplaintTypeName : " + complaintTypes.get(i).complaintName);

            }
            mBundle.putSerializable("dataList", complaintTypes);
            complaintTypeDialogFragment.setArguments(mBundle);
            complaintTypeDialogFragment.show(getSupportFragmentManager(), logTag);
        }
    }

    /**
     * Click handler for the complaint-type text field; it behaves exactly like
     * showComplaintTypeList.
     */
    public void onComplaintTypeFieldClick(View view) {

        if (complaintTypes != null && !complaintTypes.isEmpty()) {
            complaintTypeDialogFragment = new ComplaintTypeBottomSheet();
            Bundle mBundle = new Bundle();
            for (int i = 0; i < complaintTypes.size(); i++) {
                Log.e(logTag, "initView:getComplaintTypeName : " + complaintTypes.get(i).complaintName);

            }
            mBundle.putSerializable("dataList", complaintTypes);
            complaintTypeDialogFragment.setArguments(mBundle);
            complaintTypeDialogFragment.show(getSupportFragmentManager(), logTag);
        }
    }

    /**
     * Submit the complaint by making API call.
     */
    public final void submitComplaint(int complainTypeId, boolean isService, int issueId, int serviceId, String transactionId, String comment, String bbpsComplainId, String BbpsResponseReason) {
        // The spinner blocks the screen during the call. It is dismissed in both callbacks and in
        // the outer catch.
        ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.STYLE_SPINNER);

        progressDialog.setMessage("Processing...");
        progressDialog.show();


        try {
            PrefsHelper prefsHelper = new PrefsHelper(context);

            HashMap<String, String> mRequestHeader = new HashMap<>();
            mRequestHeader.put("Authorization", "Bearer " + PrefsHelper.getUserToken());

            HashMap<String, String> mRequestParameters = new HashMap<>();

            // <editor-fold defaultstate="collapsed" desc="Request Body Json">
            String mRequestBody = "";
            // If building the JSON throws, mRequestBody stays "" and that empty body is still
            // sent.
            try {

                JSONObject requestBodyJson = new JSONObject();
                requestBodyJson.put("service_id", serviceId);
                requestBodyJson.put("transaction_id", transactionId);
                requestBodyJson.put("comments", comment);
                requestBodyJson.put("bbps_complaint_id", bbpsComplainId);
                requestBodyJson.put("bbps_response_reason", BbpsResponseReason);

                // The body is nested. For example, for a non-service type 12 and issue 3:
                // {"service_id":0,"transaction_id":...,"comments":...,"bbps_complaint_id":"","bbps_response_reason":"","complain_type":{"complain_type_id":12,"is_service":false},"issue_type":{"issue_id":3}}.
                JSONObject complaintType = new JSONObject()
                        .put("complain_type_id", complainTypeId)
                        .put("is_service", isService);

                JSONObject issueType = new JSONObject()
                        .put("issue_id", issueId);

                requestBodyJson.put("complain_type", complaintType);
                requestBodyJson.put("issue_type", issueType);

                mRequestBody = requestBodyJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // </editor-fold>

            String mURL = ApiUrls.raiseComplainUrl;

            Log.e(logTag, "mRequestBody: " + mRequestBody);

            // Method code 1 here, against 0 for the two list loads in onCreate.
            ApiClient.sendRequest(context, mURL, 1, mRequestBody, mRequestParameters, mRequestHeader, new StatusListener() {

                @Override
                public void onSuccess(String response) {
                    progressDialog.dismiss();
                    // A null or blank response only dismisses the spinner; the screen stays open
                    // and nothing is returned.
                    if (response != null) {
                        try {
                            if (!response.trim().isEmpty()) {

                                Log.e("onSuccessResponse: ", response);//if response not null
                                // On success the server message is returned with RESULT_OK. On
                                // failure it is returned with RESULT_CANCELED, but only if an
                                // error message could be read; otherwise the screen stays open.
                                if (ResponseParser.isSuccess(response)) {// response success

                                    String message = ResponseParser.getMessage(response);
                                    finishWithResult(message, true);

                                } else { // Response failed
                                    // here we will fetch error message from response.
                                    String message = ResponseParser.getErrorMessage(response);
                                    if (message != null) {
                                        Log.e(logTag, "onSuccess: " + message);
                                        finishWithResult(message, false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception thrown while parsing or finishing replaces the outcome
                            // with the generic error string.
                            e.printStackTrace();
                            finishWithResult(getResources().getString(StringResources.something_wrong), false);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    Log.e(logTag, "onErrorResponse: " + error);
                    progressDialog.dismiss();
                    // A null error leaves the screen open after dismissing the spinner.
                    if (error != null) {
                        finishWithResult(error, false);
                    }
                }
            });
        } catch (Exception e) {
            // Reached if building the request or calling sendRequest throws. The caller gets
            // RESULT_CANCELED with the generic message.
            progressDialog.dismiss();
            e.printStackTrace();
            finishWithResult(getResources().getString(StringResources.something_wrong), false);
        }
    }

    /**
     * Both branches attach the message under "Message"; only the result code differs. The activity
     * always finishes after the result is set.
     */
    public final void finishWithResult(String message, boolean isSuccess) {

        if (isSuccess) {
            Intent intent = new Intent();
            intent.putExtra("Message", message);
            setResult(AppCompatActivity.RESULT_OK, intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("Message", message);
            setResult(AppCompatActivity.RESULT_CANCELED, intent);
        }
        finish();

    }

    /**
     * Validates the user inputs before submitting the complaint.
     *
     * @return True if all fields are valid, false otherwise.
     */
    public final boolean validateInputs() {

        // Get the text from each input field
        String complaintType = Objects.requireNonNull(complaintTypeInput.getText()).toString().trim(); // Complaint Type
        // requireNonNull throws if an EditText returns null text, so this method assumes onCreate
        // has bound all four fields.
        String issueType = Objects.requireNonNull(issueTypeInput.getText()).toString().trim(); // Issue Type
        String transactionId = Objects.requireNonNull(transactionIdInput.getText()).toString().trim(); // Transaction ID
        String comment = Objects.requireNonNull(commentInput.getText()).toString().trim(); // Comment

        // Check if the Complaint Type field is empty
        if (TextUtils.isEmpty(complaintType)) {
            complaintTypeLayout.setError("Select valid Complaint type");
            return false;
        } else {
            this.complaintTypeLayout.setError(null); // Clear error
        }

        // Check if the Issue Type field is empty
        if (TextUtils.isEmpty(issueType)) {
            issueTypeLayout.setError("Select valid Issue type");
            return false;
        } else {
            issueTypeLayout.setError(null); // Clear error
        }

        // Check if the Transaction ID field is empty
        if (TextUtils.isEmpty(transactionId)) {
            transactionIdLayout.setError("Enter valid Transaction Id");
            return false;
        } else {
            transactionIdLayout.setError(null); // Clear error
        }

        // Check if the Comment field is empty
        if (TextUtils.isEmpty(comment)) {
            commentLayout.setError("Comments are mandatory");
            return false;
        } else {
            commentLayout.setError(null); // Clear error
        }

        // If all fields are valid
        return true;
    }

    // Filters the issues that belong to the selected complaint type.
    public final ArrayList<ServiceDetails> getFilteredIssues() {
        // A new list is built on every call; the shared issues list is never changed here.
        ArrayList<ServiceDetails> filteredIssues = new ArrayList<>();

        // Check if a complaint type ID exists and filter issues accordingly
        if (!TextUtils.isEmpty(complaintTypeId)) {
            filteredIssues.clear();
            for (int i = 0; i < complaintTypes.size(); i++) {
                // A type matches when its complaintId equals complaintTypeId and its Boolean
                // enabled flag equals isService. Service types match issues by serviceIcon, the
                // others by serviceId. For example, with "7"/false and a type "7" whose enabled is
                // false, every issue whose serviceId is "7" is collected. If several types share
                // the id, their issues are appended again.
                if (complaintTypes.get(i).complaintId.equals(complaintTypeId) && complaintTypes.get(i).enabled.equals(isService)) {
                    if (complaintTypes.get(i).enabled) {
                        for (int j = 0; j < issues.size(); j++) {
                            if (issues.get(j).serviceIcon.equals(complaintTypeId)) {
                                // isService is reassigned to the value it already had, since the
                                // outer check required enabled to equal it.
                                isService = true;
                                filteredIssues.add(issues.get(j));
                            }

                        }
                    } else {
                        for (int j = 0; j < issues.size(); j++) {
                            if (issues.get(j).serviceId.equals(complaintTypeId)) {
                                isService = false;
                                filteredIssues.add(issues.get(j));
                            }

                        }
                    }


                }
            }
        } else {
            // With no complaint type selected, the result is empty. The shared issues list is
            // left as loaded.
            filteredIssues.clear();
        }

        return filteredIssues;
    }
}
