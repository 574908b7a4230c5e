/*
 * Runs a form that raises a complaint about a transaction. On creation it fires two GET requests,
 * one for complaint types and one for the issue mapping, whose responses go to callbacks built on
 * this screen. The user picks a complaint type and an issue from bottom sheets that write back
 * through populateComplaintType and populateIssueType, and types a transaction id and comments.
 * The raise button validates the four fields, turns the chosen type into numeric complaint-type,
 * service and issue ids, and submitComplaint posts them as JSON. The server reply ends the screen
 * with RESULT_OK or RESULT_CANCELED and a "Message" extra. Selection state lives in static fields.
 */
package in.evletix.app.bbps.activity;

import android.app.Activity;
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

import app.resources.IdRes;
import app.resources.LayoutRes;
import core.lib.payments.common.StringRes;
import app.bbps.config.ApiUrls;
import app.bbps.listener.ComplaintDataCallback;
import app.bbps.listener.ComplaintTypeCallback;
import app.bbps.listener.EndIconResetWatcher;
import app.bbps.listener.InputErrorClearWatcher;
import app.bbps.listener.SecondaryEndIconResetWatcher;
import app.bbps.listener.SecondaryInputErrorClearWatcher;
import app.bbps.ui.ComplaintTypeSheet;
import app.bbps.ui.IssueTypeSheet;
import app.util.ApiClient;
import app.util.PreferenceStore;
import app.util.ResponseParser;
import app.util.ResultCallback;
import app.util.UiUtils;
import e.a.d.c.data.ErrorInfo;
import e.a.d.c.data.FormOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class RaiseComplaintScreen extends AppCompatActivity {

    public static final String logTag = RaiseComplaintScreen.class.getSimpleName();
    public MaterialToolbar toolbar;
    public TextInputLayout complaintTypeLayout, issueTypeLayout, transactionIdLayout, commentsLayout;
    public Context context;
    /**
     * The selection sheets write to these fields through populateComplaintType and
     * populateIssueType on the screen that shows them.
     */
    public TextInputEditText complaintTypeInput, issueTypeInput;
    public TextInputEditText transactionIdInput, commentsInput;
    public MaterialButton raiseButton, dismissButton;
    /**
     * Static, so these values are shared by every instance and outlive a finished screen; a new
     * screen opened without a complaintType extra starts from the previous selection.
     */
    public static String complaintType, issueId, serviceId, complainTypeId;
    /**
     * Chooses which request id carries complaintType: true sends it as service_id, false as
     * complain_type_id. It is set from the extras, from populateComplaintType, and inside
     * filterIssueTypes.
     */
    public static boolean isService = false;
    /**
     * Issue rows that filterIssueTypes matches against complaintType, by detail for service types
     * and by title otherwise.
     */
    public ArrayList<ErrorInfo> issueTypes = new ArrayList<>();
    /**
     * Complaint type options; each key is compared with complaintType and each enabled flag with
     * isService, and the whole list is handed to the complaint type sheet.
     */
    public ArrayList<FormOption> complaintTypes = new ArrayList<>();
    public String transactionId;
    public IssueTypeSheet issueTypeDialog;
    public ComplaintTypeSheet complaintTypeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_raise_complaint_screen);
        Bundle extras = getIntent().getExtras();
        context = RaiseComplaintScreen.this;
        // Keys that are missing leave the static fields as they were; transactionId is read here
        // but the request uses what the user types.
        if (extras != null) {
            if (extras.containsKey("complaintType")) {
                complaintType = extras.getString("complaintType");
            }
            if (extras.containsKey("isService")) {
                isService = extras.getBoolean("isService");
            }
            if (extras.containsKey("transactionId")) {
                transactionId = extras.getString("transactionId");
            }
        }
        try {
            // Loads the complaint type list with a GET and an empty body; the response goes to a
            // ComplaintDataCallback holding this screen. A failure while sending shows an error
            // dialog but keeps the screen open.
            PreferenceStore sharedPreference = new PreferenceStore(context);
            HashMap<String, String> headerList = new HashMap<>();
            headerList.put("Authorization", "Bearer " + PreferenceStore.getUserToken());
            HashMap<String, String> postParam = new HashMap<>();
            String mRequestBody = "";
            Log.e(logTag, "mRequestBody: " + mRequestBody);
            String mURL = ApiUrls.complainTypeUrl;
            // method 0: GET
            ApiClient.sendRequest(context, mURL, 0, mRequestBody, postParam, headerList, new ComplaintDataCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showTransactionStatusDialog(context, "Error", getResources().getString(StringRes.something_wrong), 0);
        }
        try {
            // Loads the issue-to-complaint mapping the same way, with its response going to a
            // ComplaintTypeCallback.
            PreferenceStore sharedPreference = new PreferenceStore(context);
            HashMap<String, String> headerList = new HashMap<>();
            headerList.put("Authorization", "Bearer " + PreferenceStore.getUserToken());
            HashMap<String, String> postParam = new HashMap<>();
            String mRequestBody = "";
            String mURL = ApiUrls.issueComplainMappingUrl;
            Log.e(logTag, "mURL: " + mURL);
            ApiClient.sendRequest(context, mURL, 0, mRequestBody, postParam, headerList, new ComplaintTypeCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showTransactionStatusDialog(context, "Error", getResources().getString(StringRes.something_wrong), 0);
        }
        toolbar = findViewById(IdRes.aeps_toolbar_raise_complaint);
        setSupportActionBar(toolbar);
        // Toolbar back cancels without a Message extra, unlike setResultAndFinish, which always
        // adds one.
        toolbar.setNavigationOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        complaintTypeLayout = findViewById(IdRes.aepsEdtLytComplaintType);
        issueTypeLayout = findViewById(IdRes.aepsEdtLytIssueType);
        transactionIdLayout = findViewById(IdRes.aepsEdtLytTransactionId);
        commentsLayout = findViewById(IdRes.aepsEdtLytComment);
        complaintTypeInput = findViewById(IdRes.aepsEdtComplaintType);
        issueTypeInput = findViewById(IdRes.aepsEdtIssueType);
        transactionIdInput = findViewById(IdRes.aepsEdtTransactionId);
        commentsInput = findViewById(IdRes.aepsEdtComment);
        raiseButton = findViewById(IdRes.aeps_btn_raise_complaint);
        dismissButton = findViewById(IdRes.aeps_btn_dismiss);
        dismissButton.setOnClickListener(view -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        // Both the end icon and a tap on the complaint type field open the complaint type sheet,
        // since onIssueTypeClick shows that same sheet.
        complaintTypeLayout.setEndIconOnClickListener(this::onComplaintTypeClick);
        complaintTypeInput.setOnClickListener(this::onIssueTypeClick);
        // The issue sheet gets only the issues for the current complaint type. filterIssueTypes
        // always returns a new list, so the sheet opens even when the list is empty, for instance
        // before any complaint type is picked.
        issueTypeLayout.setEndIconOnClickListener(view -> {
            ArrayList<ErrorInfo> errorInfoArrayList = filterIssueTypes();
            if (errorInfoArrayList != null) {
                issueTypeDialog = new IssueTypeSheet();
                Bundle args = new Bundle();
                args.putSerializable("dataList", errorInfoArrayList);
                issueTypeDialog.setArguments(args);
                issueTypeDialog.show(getSupportFragmentManager(), logTag);
            }
        });
        issueTypeInput.setOnClickListener(view -> {
            ArrayList<ErrorInfo> errorInfoArrayList = filterIssueTypes();
            if (errorInfoArrayList != null) {
                issueTypeDialog = new IssueTypeSheet();
                Bundle args = new Bundle();
                args.putSerializable("dataList", errorInfoArrayList);
                issueTypeDialog.setArguments(args);
                issueTypeDialog.show(getSupportFragmentManager(), logTag);
            }
        });
        complaintTypeInput.addTextChangedListener(new InputErrorClearWatcher(this));
        // When the field loses focus, an empty value puts an error on its layout and any text
        // clears it; the other three fields follow the same pattern.
        complaintTypeInput.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                if (!complaintTypeInput.getText().toString().trim().isEmpty()) {
                    Log.e(logTag, "Comments are necessary.");
                    complaintTypeLayout.setError(null);
                } else {
                    complaintTypeLayout.setError("Please enter comment");
                }
            }
        });
        issueTypeInput.addTextChangedListener(new SecondaryInputErrorClearWatcher(this));
        issueTypeInput.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                if (!issueTypeInput.getText().toString().trim().isEmpty()) {
                    Log.e(logTag, "Comments are necessary.");
                    issueTypeLayout.setError(null);
                } else {
                    issueTypeLayout.setError("Please enter comment");
                }
            }
        });
        transactionIdInput.addTextChangedListener(new EndIconResetWatcher(this));
        transactionIdInput.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                if (!transactionIdInput.getText().toString().trim().isEmpty()) {
                    Log.e(logTag, "Enter transaction id.");
                    transactionIdLayout.setError(null);
                } else {
                    transactionIdLayout.setError("please enter transaction id");
                }
            }
        });
        commentsInput.addTextChangedListener(new SecondaryEndIconResetWatcher(this));
        commentsInput.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                if (!commentsInput.getText().toString().trim().isEmpty()) {
                    Log.e(logTag, "Comments are necessary.");
                    commentsLayout.setError(null);
                } else {
                    commentsLayout.setError("Please enter comment");
                }
            }
        });
        raiseButton.setOnClickListener(view -> {
            // The button is disabled for 400 ms to absorb repeated taps; it is re-enabled on that
            // timer whether or not validation passes.
            raiseButton.setEnabled(false);
            new Handler().postDelayed(() -> {
                raiseButton.setEnabled(true);
            }, 400);
            if (validateInputs()) {
                // Places complaintType in exactly one of the two ids and sends "0" in the other.
                // For example, complaintType "7" with isService false gives complainTypeId 7 and
                // serviceId 0; with isService true it gives serviceId 7 and complainTypeId 0.
                if (isService) {
                    complainTypeId = "0";
                    serviceId = complaintType;
                } else {
                    serviceId = "0";
                    complainTypeId = complaintType;
                }
                // parseInt fails if issueId is null or any id is not numeric (the issue text was
                // typed rather than picked, and validation checks only for non-empty text); the
                // catch below then marks the issue field.
                try {
                    submitComplaint(Integer.parseInt(complainTypeId), isService,
                            Integer.parseInt(issueId), Integer.parseInt(serviceId),
                            transactionIdInput.getText().toString().trim(), commentsInput.getText().toString().trim(), "", "");
                } catch (NumberFormatException e) {
                    issueTypeLayout.setError("Select valid Issue type");
                    return;
                }
                // Clears every input under the first child of the content view right after
                // submitComplaint sends the request, without waiting for the reply.
                View rootView = findViewById(android.R.id.content);
                ViewGroup parentView = (ViewGroup) ((ViewGroup) rootView).getChildAt(0);
                UiUtils.clearInputs(parentView);
            }
        });
    }

    /**
     * Called by the complaint type sheet. When the id or the service flag changes, the chosen
     * issue is dropped so an issue from the old type is never sent with the new one. Picking id
     * "3" after "5" clears the issue, while picking "5" again keeps it.
     */
    public void populateComplaintType(String id, String value, boolean service) {
        if (!TextUtils.equals(id, complaintType) || service != isService) {
            issueId = null;
            issueTypeInput.setText("");
        }
        complaintType = id;
        complaintTypeInput.setText(value);
        isService = service;
    }

    /**
     * Called by the issue sheet; the id is later parsed with Integer.parseInt, so only a numeric
     * id gets through the raise click.
     */
    public void populateIssueType(String id, String value) {
        issueId = id;
        issueTypeInput.setText(value);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the issue types for the chosen complaint type. When the complaint type is empty, it
     * returns an empty list.
     */
    public final ArrayList<ErrorInfo> filterIssueTypes() {
        // The local list shadows the field; every this.issueTypes below is the full field list,
        // and only matching rows are copied into the local one.
        ArrayList<ErrorInfo> issueTypes = new ArrayList<>();
        if (!TextUtils.isEmpty(complaintType)) {
            issueTypes.clear();
            for (int i = 0; i < complaintTypes.size(); i++) {
                // Matches the option whose key and enabled flag equal the current selection, then
                // collects issues by detail when enabled is true and by title otherwise. The
                // isService writes inside repeat the enabled value that already matched. Two
                // matching options add the same issues twice.
                if (complaintTypes.get(i).key.equals(complaintType) && complaintTypes.get(i).enabled.equals(isService)) {
                    if (complaintTypes.get(i).enabled) {
                        for (int j = 0; j < this.issueTypes.size(); j++) {
                            if (this.issueTypes.get(j).detail.equals(complaintType)) {
                                isService = true;
                                issueTypes.add(this.issueTypes.get(j));
                            }
                        }
                    } else {
                        for (int j = 0; j < this.issueTypes.size(); j++) {
                            if (this.issueTypes.get(j).title.equals(complaintType)) {
                                isService = false;
                                issueTypes.add(this.issueTypes.get(j));
                            }
                        }
                    }
                }
            }
        } else {
            issueTypes.clear();
        }
        return issueTypes;
    }

    public void onComplaintTypeClick(View view) {
        // Does nothing until the complaint types list has entries; it then passes the whole list
        // to a new sheet on every click.
        if (complaintTypes != null && !complaintTypes.isEmpty()) {
            complaintTypeDialog = new ComplaintTypeSheet();
            Bundle args = new Bundle();
            for (int i = 0; i < complaintTypes.size(); i++) {
                Log.e(logTag, "initView:getComplaintTypeName : " + complaintTypes.get(i).value);
            }
            args.putSerializable("dataList", complaintTypes);
            complaintTypeDialog.setArguments(args);
            complaintTypeDialog.show(getSupportFragmentManager(), logTag);
        }
    }

    public void onIssueTypeClick(View view) {
        if (complaintTypes != null && !complaintTypes.isEmpty()) {
            complaintTypeDialog = new ComplaintTypeSheet();
            Bundle args = new Bundle();
            for (int i = 0; i < complaintTypes.size(); i++) {
                Log.e(logTag, "initView:getComplaintTypeName : " + complaintTypes.get(i).value);
            }
            args.putSerializable("dataList", complaintTypes);
            complaintTypeDialog.setArguments(args);
            complaintTypeDialog.show(getSupportFragmentManager(), logTag);
        }
    }

    // submit complaint request.
    public final void submitComplaint(int complaintTypeId, boolean isService, int issueTypeId, int serviceId, String transactionId, String comments, String bbpsComplaintId, String bbpsResponse) {
        // The dialog is shown before the request is built and is dismissed in onResult, in
        // onError, and in the outer catch.
        final ProgressDialog progressDialog = new ProgressDialog(context, 0);
        progressDialog.setMessage("Processing...");
        progressDialog.show();
        try {
            PreferenceStore sharedPreference = new PreferenceStore(context);
            HashMap<String, String> headerList = new HashMap<>();
            headerList.put("Authorization", "Bearer " + PreferenceStore.getUserToken());
            HashMap<String, String> postParam = new HashMap<>();
            String mRequestBody = "";
            try {
                // Builds a body like
                // {"service_id":0,"transaction_id":"...","comments":"...","bbps_complaint_id":"","bbps_response_reason":"","complain_type":{"complain_type_id":7,"is_service":false},"issue_type":{"issue_id":12}}.
                // If building fails, the empty body is still posted.
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("service_id", serviceId);
                jsonRequest.put("transaction_id", transactionId);
                jsonRequest.put("comments", comments);
                jsonRequest.put("bbps_complaint_id", bbpsComplaintId);
                jsonRequest.put("bbps_response_reason", bbpsResponse);
                JSONObject complainTypeObject = new JSONObject();
                complainTypeObject.put("complain_type_id", complaintTypeId);
                complainTypeObject.put("is_service", isService);
                JSONObject issueTypeObject = new JSONObject();
                issueTypeObject.put("issue_id", issueTypeId);
                jsonRequest.put("complain_type", complainTypeObject);
                jsonRequest.put("issue_type", issueTypeObject);
                mRequestBody = jsonRequest.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(logTag, "mRequestBody: " + mRequestBody);
            String mURL = ApiUrls.complainRaiseUrl;
            // method 1: POST
            ApiClient.sendRequest(context, mURL, 1, mRequestBody, postParam, headerList, new ResultCallback() {
                @Override
                public void onResult(String response) {
                    progressDialog.dismiss();
                    String message;
                    try {
                        if (response != null) {
                            String s = response.trim();
                            if (!s.isEmpty()) {
                                Log.e("onSuccessResponse: ", response);
                                if (ResponseParser.isSuccess(response)) {
                                    message = ResponseParser.getSuccessMessage(response);
                                    finishWithMessage(RaiseComplaintScreen.this, message, true);
                                } else {
                                    message = ResponseParser.getErrorMessage(response);
                                    if (message != null) {
                                        Log.e(logTag, "onSuccess: " + message);
                                        setResultAndFinish(message, false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishWithMessage(RaiseComplaintScreen.this, getResources().getString(StringRes.something_wrong), false);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    String msg = "";
                    Log.e(logTag, "onErrorResponse: " + errorMessage);
                    progressDialog.dismiss();
                    if (errorMessage != null) {
                        msg = errorMessage;
                        setResultAndFinish(msg, false);
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
            setResultAndFinish(getResources().getString(StringRes.something_wrong), false);
        }
    }

    /**
     * Static route used from inside the anonymous callback to reach setResultAndFinish on the
     * screen.
     */
    public static void finishWithMessage(RaiseComplaintScreen activity, String message, boolean isSuccess) {
        activity.setResultAndFinish(message, isSuccess);
    }

    /**
     * Both outcomes carry the message under "Message"; only the result code differs, so the caller
     * can show the text either way.
     */
    public final void setResultAndFinish(String message, boolean isSuccess) {
        if (isSuccess) {
            Intent intentRes = new Intent();
            intentRes.putExtra("Message", message);
            setResult(Activity.RESULT_OK, intentRes);
        } else {
            Intent intentRes = new Intent();
            intentRes.putExtra("Message", message);
            setResult(Activity.RESULT_CANCELED, intentRes);
        }
        finish();
    }

    /**
     * Checks the fields top to bottom and stops at the first empty one. That field gets an error,
     * while the ones after it keep whatever error they already had. Fields that pass have their
     * errors cleared. Text is trimmed, so spaces alone count as empty.
     */
    public final boolean validateInputs() {
        String complaintTypeValue = Objects.requireNonNull(complaintTypeInput.getText()).toString().trim();
        String issueTypeValue = Objects.requireNonNull(issueTypeInput.getText()).toString().trim();
        String transactionIdValue = Objects.requireNonNull(transactionIdInput.getText()).toString().trim();
        String commentsValue = Objects.requireNonNull(commentsInput.getText()).toString().trim();
        if (TextUtils.isEmpty(complaintTypeValue)) {
            complaintTypeLayout.setError("Select valid Complaint type");
            return false;
        } else {
            complaintTypeLayout.setError(null);
        }
        if (TextUtils.isEmpty(issueTypeValue)) {
            issueTypeLayout.setError("Select valid Issue type");
            return false;
        } else {
            issueTypeLayout.setError(null);
        }
        if (TextUtils.isEmpty(transactionIdValue)) {
            transactionIdLayout.setError("Enter valid Transaction Id");
            return false;
        } else {
            transactionIdLayout.setError(null);
        }
        if (TextUtils.isEmpty(commentsValue)) {
            commentsLayout.setError("Comments are mandatory");
            return false;
        } else {
            commentsLayout.setError(null);
        }
        return true;
    }

}
