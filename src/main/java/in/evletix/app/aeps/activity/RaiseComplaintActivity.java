/*
 * Collects a complaint against a transaction and sends it to the server. On creation it reads the
 * chosen type, service flag and transaction id from the intent extras, and loads the auth token
 * and credential from preferences. It then starts two fetches whose replies go to handlers that
 * receive this activity. Picker dialogs report choices through setComplaintType and setIssueType,
 * which write the static selection fields that filterIssueTypes and the raise button read. On
 * raise, validateInputs checks all four fields, the ids are parsed to ints, submitComplaint posts
 * JSON, and finishWithResult returns the outcome message to the caller.
 */
package in.evletix.app.aeps.activity;

import app.api.ApiUrls;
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

import app.connectivity.NetworkUtils;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.Strings;
import app.common.AepsPreferences;
import app.common.ApiClient;
import app.common.AppUtils;
import app.common.ResponseParser;
import app.common.ResultCallback;
import app.aeps.listeners.ClearEndIconErrorWatcher2;
import app.aeps.listeners.ComplaintIssueResponseHandler;
import app.aeps.listeners.ComplaintTypeResponseHandler;
import app.aeps.listeners.ClearErrorWatcher;
import app.aeps.listeners.ClearErrorWatcher2;
import app.aeps.listeners.ClearEndIconErrorWatcher;
import app.model.transaction.CodeRecord;
import app.model.transaction.FlaggedValue;
import aeps.ui.ComplaintTypeDialogFragment;
import aeps.ui.IssueTypeDialogFragment;
import app.helpers.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Screen for raising a complaint against a transaction. The complaint and issue type pickers fill
 * this screen's fields through setComplaintType and setIssueType.
 */
public class RaiseComplaintActivity extends AppCompatActivity {
    /**
     * Used as the log tag and as the fragment tag for both picker dialogs.
     */
    public static final String TAG = RaiseComplaintActivity.class.getSimpleName();
    public Context context;
    /**
     * Read from AepsPreferences in onCreate and sent as the Authorization bearer and
     * x-data-enc-cred headers on every request.
     */
    public String authToken, dataEncCred;
    /**
     * filterIssueTypes reads this list, matching code against the selected id for service types
     * and extra for the others. While it is empty the issue picker shows an empty list.
     */
    public ArrayList<CodeRecord> issueTypes = new ArrayList<>();
    /**
     * Each entry's label is compared with selectedComplaintTypeId and its selected flag with
     * isService. Both complaint pickers open only when this list is non-empty.
     */
    public ArrayList<FlaggedValue> complaintTypes = new ArrayList<>();
    public MaterialButton raiseButton, dismissButton;
    public MaterialToolbar toolbar;
    public TextInputEditText commentsEdit;
    /**
     * The dialog fragments reach them through the setters of the screen that shows them.
     */
    public TextInputEditText complaintTypeEdit, issueTypeEdit;
    public TextInputEditText transactionIdEdit;
    public TextInputLayout complaintTypeLayout, issueTypeLayout, transactionIdLayout, commentsLayout;
    /**
     * Static, so it outlives this screen. When the extras lack "complaintType", the value left by
     * an earlier instance stays in force.
     */
    public static String selectedComplaintTypeId;
    /**
     * A new dialog is built on every open, so only the latest one is held here.
     */
    public ComplaintTypeDialogFragment complaintTypeDialog;
    public IssueTypeDialogFragment issueTypeDialog;
    public String transactionId;
    /**
     * These three static strings are parsed to int on submit. issueTypeId is set only by
     * setIssueType and is reset to null when the complaint selection changes.
     */
    public static String serviceId;
    public static String complaintTypeId;
    public static String issueTypeId;
    /**
     * Decides whether the selected id is sent as complaint_type_id or as service_id.
     * filterIssueTypes can also rewrite it.
     */
    public static boolean isService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_aeps_raise_complaint);

        // Null when the screen is started without extras; every read below is guarded.
        final Bundle mBundle = getIntent().getExtras();

        context = RaiseComplaintActivity.this;

        toolbar = findViewById(IdRes.aeps_toolbar_raise_complaint);
        setSupportActionBar(toolbar);

        // Going back reports RESULT_CANCELED with no data intent, so the caller gets no Message
        // extra.
        toolbar.setNavigationOnClickListener(view -> {
            setResult(Activity.RESULT_CANCELED);

            finish();
        });


        // Must follow setContentView, because it looks up every view by id and attaches the
        // listeners.
        initView();

        if (mBundle != null) {

            if (mBundle.containsKey("complaintType")) {
                selectedComplaintTypeId = mBundle.getString("complaintType");
            }
            if (mBundle.containsKey("isService")) {
                isService = mBundle.getBoolean("isService");
            }
            if (mBundle.containsKey("transactionId")) {
                transactionId = mBundle.getString("transactionId");
            }


        }

        // The credentials must be loaded before the two fetches, which copy them into request
        // headers.
        AepsPreferences aepsPreferences = new AepsPreferences(context);
        authToken = aepsPreferences.getUserToken();
        dataEncCred = aepsPreferences.getUserRandom();

        // Both requests start back to back, and neither waits for the other to finish.
        getComplaintTypesFromServer();
        getIssueTypesFromServer();
    }

    private void initView() {
        Log.e(TAG, "initView: ");
        complaintTypeLayout = findViewById(IdRes.aepsEdtLytComplaintType);
        issueTypeLayout = findViewById(IdRes.aepsEdtLytIssueType);
        transactionIdLayout = findViewById(IdRes.aepsEdtLytTransactionId);
        commentsLayout = findViewById(IdRes.aepsEdtLytComment);

        complaintTypeEdit = findViewById(IdRes.aepsEdtComplaintType);
        issueTypeEdit = findViewById(IdRes.aepsEdtIssueType);
        transactionIdEdit = findViewById(IdRes.aepsEdtTransactionId);
        commentsEdit = findViewById(IdRes.aepsEdtComment);

        raiseButton = findViewById(IdRes.aeps_btn_raise_complaint);
        dismissButton = findViewById(IdRes.aeps_btn_dismiss);

        dismissButton.setOnClickListener(view -> {
            setResult(Activity.RESULT_CANCELED);

            finish();
        });

        // The field tap and the end icon open the same picker, since both methods have the same
        // body.
        complaintTypeEdit.setOnClickListener(this::showComplaintTypeList);
        complaintTypeLayout.setEndIconOnClickListener(this::showComplaintTypeDialog);

        // filterIssueTypes builds a fresh list on every call and never returns null. The dialog
        // therefore opens even with an empty list, for example when nothing has been selected yet.
        issueTypeLayout.setEndIconOnClickListener(view -> {
            if (filterIssueTypes() != null){
                issueTypeDialog = new IssueTypeDialogFragment();

                Bundle bundle = new Bundle();
                bundle.putSerializable("issue_type_list", filterIssueTypes());

                issueTypeDialog.setArguments(bundle);
                issueTypeDialog.show(getSupportFragmentManager(), TAG);
            }
        });

        // Same behaviour as the end icon above: tapping the field opens the filtered issue picker.
        issueTypeEdit.setOnClickListener(view -> {
            if (filterIssueTypes() != null) {
                issueTypeDialog = new IssueTypeDialogFragment();

                Bundle bundle = new Bundle();
                bundle.putSerializable("issue_type_list", filterIssueTypes());

                issueTypeDialog.setArguments(bundle);
                issueTypeDialog.show(getSupportFragmentManager(), TAG);
            }
        });

        complaintTypeEdit.addTextChangedListener(new ClearErrorWatcher(RaiseComplaintActivity.this));

        // Checks only when focus leaves the field; a non-empty value clears any earlier error.
        complaintTypeEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (ViewUtils.isTextEmpty(complaintTypeEdit)) {
                    complaintTypeLayout.setError("Please enter comment");
                } else {
                    Log.e(TAG, "Comments are necessary.");

                    complaintTypeLayout.setError(null);
                }
            }
        });

        issueTypeEdit.addTextChangedListener(new ClearErrorWatcher2(RaiseComplaintActivity.this));

        issueTypeEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (ViewUtils.isTextEmpty(issueTypeEdit)) {
                    issueTypeLayout.setError("Please enter comment");
                } else {
                    Log.e(TAG, "Comments are necessary.");

                    issueTypeLayout.setError(null);
                }
            }
        });

        transactionIdEdit.addTextChangedListener(new ClearEndIconErrorWatcher(RaiseComplaintActivity.this));

        // The same focus-loss check applies to the transaction id, with its own message.
        transactionIdEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (ViewUtils.isTextEmpty(transactionIdEdit)) {
                    transactionIdLayout.setError("please enter transaction id");
                } else {
                    Log.e(TAG, "Enter transaction id.");

                    transactionIdLayout.setError(null);
                }
            }
        });

        commentsEdit.addTextChangedListener(new ClearEndIconErrorWatcher2(RaiseComplaintActivity.this));

        commentsEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (ViewUtils.isTextEmpty(commentsEdit)) {
                    commentsLayout.setError("Please enter comment");
                } else {
                    Log.e(TAG, "Comments are necessary.");

                    commentsLayout.setError(null);
                }
            }
        });

        // Disables the button for 400 ms to absorb repeated taps. Handler() without arguments
        // posts to the current thread's looper, here the main one.
        raiseButton.setOnClickListener(view -> {
            raiseButton.setEnabled(false);
            new Handler().postDelayed(() -> raiseButton.setEnabled(true), 400);

            if (validateInputs()) {
                // Example: isService false with selected id "5" sends complaint_type_id 5 and
                // service_id 0. With isService true, the same id sends complaint_type_id 0 and
                // service_id 5.
                if (!isService) {
                    serviceId = "0";
                    // Integer.parseInt below throws NumberFormatException if this id, issueTypeId
                    // or serviceId is null or not numeric; the catch there marks the issue field.
                    complaintTypeId = selectedComplaintTypeId;

                } else {
                    complaintTypeId = "0";
                    serviceId = selectedComplaintTypeId;

                }
                try {
                    // The two trailing empty strings fill the bbps fields of the request.
                    submitComplaint(Integer.parseInt(complaintTypeId), isService, Integer.parseInt(issueTypeId), Integer.parseInt(serviceId), ViewUtils.getTrimmedText(transactionIdEdit), ViewUtils.getTrimmedText(commentsEdit), "", "");
                } catch (NumberFormatException e) {
                    issueTypeLayout.setError("Select valid Issue type");
                    return;
                }
                //clear form
                ViewGroup mContainer = findViewById(android.R.id.content);
                ViewGroup mContainerChild = (ViewGroup) mContainer.getChildAt(0);
                AppUtils.clearInputs(mContainerChild);

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the issue mapping request with an empty body and no parameters. Without a network it
     * shows a status dialog, and any exception shows the generic error instead.
     */
    private void getIssueTypesFromServer() {
        try {
            Map<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Authorization", "Bearer " + authToken);
            mHeaders.put("x-data-enc-cred", dataEncCred);

            Map<String, String> mParams = new HashMap<>();

            String mURL = ApiUrls.baseUrl + "/Complain/issue-complain-mapping-get";

            Log.e(TAG, "mRequestBody: ");

            Log.e(TAG, "mURL: " + mURL);

            if (NetworkUtils.isNetworkAvailable(context)) {


                // The reply goes to ComplaintIssueResponseHandler, which receives this activity.
                ApiClient.sendRequest(context, mURL, 0, "", mParams, mHeaders, new ComplaintIssueResponseHandler(RaiseComplaintActivity.this)
                );
            } else {
                AppUtils.showStatusDialog(context, context.getResources().getString(Strings.no_internet), "Please check your internet settings.", "error");
            }
        } catch (Exception e) {
            e.printStackTrace();

            AppUtils.showStatusDialog(context, "Error Occurred", getResources().getString(Strings.something_wrong), "error");
        }
    }

    /**
     * Same flow as getIssueTypesFromServer, but it requests complaint types and hands the reply to
     * ComplaintTypeResponseHandler.
     */
    private void getComplaintTypesFromServer() {
        try {
            Map<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Authorization", "Bearer " + authToken);
            mHeaders.put("x-data-enc-cred", dataEncCred);

            Map<String, String> mParams = new HashMap<>();

            String mURL = ApiUrls.baseUrl + "/Complain/complain-type-get";

            Log.e(TAG, "mRequestBody: ");

            Log.e(TAG, "mURL: " + mURL);

            if (NetworkUtils.isNetworkAvailable(context)) {


                ApiClient.sendRequest(context, mURL, 0, "", mParams, mHeaders, new ComplaintTypeResponseHandler(RaiseComplaintActivity.this)
                );
            } else {
                AppUtils.showStatusDialog(context, context.getResources().getString(Strings.no_internet), "Please check your internet settings.", "error");
            }
        } catch (Exception e) {
            e.printStackTrace();

            AppUtils.showStatusDialog(context, "Error Occurred", getResources().getString(Strings.something_wrong), "error");
        }
    }

    /**
     * Checks the fields in order and stops at the first empty one. Fields before it get their
     * error cleared, and fields after it are left untouched. Example: with complaint and issue
     * filled but the transaction id blank, the first two errors are cleared, the transaction error
     * is set, and the comments are not read.
     */
    public final boolean validateInputs() {
        String mComplaintType = Objects.requireNonNull(complaintTypeEdit.getText()).toString().trim();
        String mIssueType = Objects.requireNonNull(issueTypeEdit.getText()).toString().trim();
        String mTransactionId = Objects.requireNonNull(transactionIdEdit.getText()).toString().trim();
        String mFeedback = Objects.requireNonNull(commentsEdit.getText()).toString().trim();

        if (TextUtils.isEmpty(mComplaintType)) {
            complaintTypeLayout.setError("Select valid Complaint type");

            return false;
        } else {
            complaintTypeLayout.setError(null);
        }

        if (TextUtils.isEmpty(mIssueType)) {
            issueTypeLayout.setError("Select valid Issue type");

            return false;
        } else {
            issueTypeLayout.setError(null);
        }

        if (TextUtils.isEmpty(mTransactionId)) {
            transactionIdLayout.setError("Enter valid Transaction Id");

            return false;
        } else {
            transactionIdLayout.setError(null);
        }

        if (TextUtils.isEmpty(mFeedback)) {
            commentsLayout.setError("Comments are mandatory");

            return false;
        } else {
            commentsLayout.setError(null);
        }

        return true;
    }

    /**
     * The Message extra carries the complain id on success or the error text on failure. RESULT_OK
     * is set only when status is true, and the screen always finishes.
     */
    public final void finishWithResult(String msg, boolean status) {
        if (status) {
            Intent data = new Intent();
            data.putExtra("Message", msg);

            setResult(Activity.RESULT_OK, data);
        } else {
            Intent data = new Intent();
            data.putExtra("Message", msg);

            setResult(Activity.RESULT_CANCELED, data);
        }

        finish();
    }

    /**
     * Does nothing while the list is null or empty, so taps before complaint types arrive are
     * ignored. The loop only logs each value.
     */
    public void showComplaintTypeDialog(View view) {

        if (complaintTypes != null && !complaintTypes.isEmpty()) {
            complaintTypeDialog = new ComplaintTypeDialogFragment();

            Bundle bundle = new Bundle();

            for (int i = 0; i < complaintTypes.size(); i++) {
                Log.e(TAG, "initView:getComplaintTypeName : " + complaintTypes.get(i).value);

            }
            bundle.putSerializable("complaint_type_list", complaintTypes);

            complaintTypeDialog.setArguments(bundle);
            complaintTypeDialog.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Same body as showComplaintTypeDialog; this one is wired to taps on the field.
     */
    public void showComplaintTypeList(View view) {
        if (complaintTypes != null && !complaintTypes.isEmpty()) {
            complaintTypeDialog = new ComplaintTypeDialogFragment();

            Bundle bundle = new Bundle();

            for (int i = 0; i < complaintTypes.size(); i++) {
                Log.e(TAG, "initView:getComplaintTypeName : " + complaintTypes.get(i).value);

            }
            bundle.putSerializable("complaint_type_list", complaintTypes);

            complaintTypeDialog.setArguments(bundle);
            complaintTypeDialog.show(getSupportFragmentManager(), TAG);
        }
    }

    // Collects the issue types mapped to the selected complaint type or service.
    public final ArrayList<CodeRecord> filterIssueTypes() {
        ArrayList<CodeRecord> codes = new ArrayList<>();

        // With no selection, an empty list is returned.
        // The cached issue types are kept for later lookups.
        if (!TextUtils.isEmpty(selectedComplaintTypeId)) {
            codes.clear();

            for (int j = 0; j < complaintTypes.size(); j++) {
                // A complaint type matches only when both its label equals the selected id and its
                // selected flag equals isService.
                if (complaintTypes.get(j).label.equals(selectedComplaintTypeId) &&
                        complaintTypes.get(j).selected.equals(isService)) {

                    // Example: selected id "7" with isService false matches a type whose label is
                    // "7" and selected is false. That collects every issue record whose extra is
                    // "7".
                    if (complaintTypes.get(j).selected) {
                        for (int k = 0; k < issueTypes.size(); k++) {
                            if (issueTypes.get(k).code.equals(selectedComplaintTypeId)) {
                                isService = true;
                                codes.add(issueTypes.get(k));
                            }
                        }
                    } else {
                        for (int l = 0; l < issueTypes.size(); l++) {
                            if (issueTypes.get(l).extra.equals(selectedComplaintTypeId)) {
                                isService = false;
                                codes.add(issueTypes.get(l));
                            }
                        }
                    }
                }

            }
        } else {
            codes.clear();
        }

        return codes;
    }

    /**
     * The progress dialog is shown before the try block. Every path (reply, error, no network,
     * exception) then dismisses it.
     */
    public final void submitComplaint(int complain_type_id, boolean is_service, int issue_id, int service_id, String transaction_id, String comments,
                                String bbps_complaint_id, String bbps_response_reason) {
        ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Your Request is under process...");
        progressDialog.show();

        try {
            Map<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Authorization", "Bearer " + authToken);
            mHeaders.put("x-data-enc-cred", dataEncCred);

            Map<String, String> mParams = new HashMap<>();

            String mRequestBody = "";

            // If building the JSON throws, the body stays empty and the request is still sent.
            try {
                JSONObject mComplainType = new JSONObject()
                        .put("complain_type_id", complain_type_id)
                        .put("is_service", is_service);

                JSONObject mIssueType = new JSONObject()
                        .put("issue_id", issue_id);

                // Example body: complain_type {complain_type_id 5, is_service false}, issue_type
                // {issue_id 3}, service_id 0, then the transaction id, the comments and the two
                // bbps strings.
                JSONObject mRequestJsonObject = new JSONObject()
                        .put("complain_type", mComplainType)
                        .put("issue_type", mIssueType)
                        .put("service_id", service_id)
                        .put("transaction_id", transaction_id)
                        .put("comments", comments)
                        .put("bbps_complaint_id", bbps_complaint_id)
                        .put("bbps_response_reason", bbps_response_reason);

                mRequestBody = mRequestJsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e(TAG, "mRequestBody: " + mRequestBody);

            String mURL = ApiUrls.baseUrl + "/Complain/complain-raise";

            Log.e(TAG, "mURL: " + mURL);

            if (NetworkUtils.isNetworkAvailable(context)) {

                // Unlike the two fetches, this request carries the JSON body and uses method code
                // 1.
                ApiClient.sendRequest(context, mURL, 1, mRequestBody, mParams, mHeaders, new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        progressDialog.dismiss();

                        try {
                            // A null or empty reply shows an error dialog and leaves the screen
                            // open.
                            if (response != null && !response.equalsIgnoreCase("")) {
                                Log.e("onSuccessResponse: ", response);

                                // On success, complain_id from action_data becomes the Message
                                // returned to the caller.
                                if (ResponseParser.isSuccess(response)) {
                                    String responseData = ResponseParser.getResponseData(response);

                                    JSONObject mJsonObject = new JSONObject(responseData);
                                    // Throws if "action_data" has no complain_id. The catch
                                    // below then finishes with the generic error.
                                    String mFeedback = mJsonObject.getJSONObject("action_data").getString("complain_id");

                                    finishWithResult(mFeedback, true);
                                } else {
                                    String errMessage = ResponseParser.getErrorMessage(response);

                                    // When the failure reply has no error message, nothing is
                                    // shown and the screen stays open.
                                    if (errMessage != null) {
                                        Log.e(TAG, "onSuccess: " + errMessage);

                                        finishWithResult(errMessage, false);
                                    }
                                }
                            } else {
                                Log.e(TAG, "onSuccess: " + "null response");

                                AppUtils.showStatusDialog(context, "Error", "Null response", "error");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            finishWithResult(getResources().getString(Strings.something_wrong), false);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        ViewUtils.logErrorConcat("onErrorResponse: ", error, TAG);

                        progressDialog.dismiss();

                        // A null error keeps the screen open after the dialog is dismissed.
                        if (error != null) {
                            finishWithResult(error, false);
                        }
                    }
                });
            } else {
                // Without a network, the screen finishes at once with the no-internet message as a
                // failure.
                progressDialog.dismiss();
                finishWithResult(getResources().getString(Strings.no_internet), false);
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();

            finishWithResult(getResources().getString(Strings.something_wrong), false);
        }
    }

    /**
     * Changing the id or the service flag clears the chosen issue, because the issue list depends
     * on both. Example: going from "5" non-service to "5" service clears it, while picking the
     * same entry again keeps it.
     */
    public void setComplaintType(String id, String text, boolean service) {
        if (!TextUtils.equals(id, selectedComplaintTypeId) || service != isService) {
            issueTypeId = null;
            issueTypeEdit.setText("");
        }
        selectedComplaintTypeId = id;
        complaintTypeEdit.setText(text);
        isService = service;
    }

    /**
     * The id is kept as a string until submit. A non-numeric id makes the parse fail there, which
     * marks the issue field instead of sending.
     */
    public void setIssueType(String id, String text) {
        issueTypeId = id;
        issueTypeEdit.setText(text);
    }
}
