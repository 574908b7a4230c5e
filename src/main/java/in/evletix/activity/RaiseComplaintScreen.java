/*
 * Runs the complaint form for one transaction. onCreate reads the optional extras, starts two
 * requests whose replies go to listener objects that are handed this activity, and wires the form.
 * The two bottom sheets report picks back through setComplaintTypeSelection and
 * setIssueTypeSelection, which write the static selectedComplaintType, isService and issueId. On
 * Raise, validateForm checks that the four fields are non-empty, isService decides whether the
 * selection becomes serviceId or complainTypeId, and submitComplaint posts a nested JSON body.
 * Each reply that ends the screen does so through finishWithResult, which puts the outcome text
 * under the "Message" extra.
 */
package in.evletix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.api.ApiUrls;
import app.callback.ClearFirstFieldErrorWatcher;
import app.callback.ClearFourthFieldErrorWatcher;
import app.callback.ClearSecondFieldErrorWatcher;
import app.callback.ClearThirdFieldErrorWatcher;
import app.callback.ComplaintListResponseListener;
import app.callback.ComplaintTypeResponseListener;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;
import app.data.model.Option;
import app.data.model.SimpleRecord;
import app.ui.ComplaintTypeSheet;
import app.ui.IssueTypeBottomSheet;
import app.helpers.ViewUtils;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Screen for raising a complaint against a transaction: loads complaint types and issue types from
 * the server, lets the user pick one of each, and posts the complaint. The selection state is held
 * in static fields; the bottom sheets set it, and this instance's fields, through the setters.
 */
public class RaiseComplaintScreen extends AppCompatActivity {
    /**
     * Used both as the log tag and as the fragment tag for each bottom sheet this screen shows.
     */
    public static final String logTag=RaiseComplaintScreen.class.getSimpleName();
    public Context context;
    public IssueTypeBottomSheet issueTypeDialog;
    public ComplaintTypeSheet complaintTypeDialog;

    public MaterialToolbar toolbar;
    public TextInputLayout complaintTypeLayout, issueTypeLayout, transactionIdLayout, commentLayout;
    public TextInputEditText complaintTypeField, issueTypeField;
    public TextInputEditText transactionIdField, commentField;

    public MaterialButton dismissButton, raiseButton;
    public String transactionId;
    /**
     * These are static, so they are shared by every instance and keep their values between
     * launches in the same process. onCreate overwrites selectedComplaintType only when the
     * "complaintType" extra is present. serviceId and complainTypeId are written only in the Raise
     * handler.
     */
    public static String selectedComplaintType, serviceId, issueId, complainTypeId;
    /**
     * Both lists start empty. The complaint-type launchers open no sheet while complaintTypes is
     * empty.
     */
    public ArrayList<SimpleRecord> issueTypes=new ArrayList<>();
    public ArrayList<Option> complaintTypes=new ArrayList<>();
    /**
     * Chooses which of serviceId and complainTypeId receives the selected value when the complaint
     * is raised.
     */
    public static boolean isService;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_raise_complaint);

        //get passed intent parameters
        Bundle bundle = getIntent().getExtras();
        context = this;
        // Each extra is read only when its key is present. A missing key leaves a static field at
        // whatever an earlier screen set, and leaves transactionId null.
        if (bundle != null) {
            if(bundle.containsKey("complaintType"))
                selectedComplaintType = bundle.getString("complaintType");

            if(bundle.containsKey("isService"))
                isService = bundle.getBoolean("isService");

            if(bundle.containsKey("transactionId"))
                transactionId = bundle.getString("transactionId");
        }

        try {
            // A SessionPreferences is built with this context before the static getUserToken call
            // reads the bearer token for the Authorization header.
            new SessionPreferences(context);
            HashMap<String,String> mHeaders=new HashMap<>();
            mHeaders.put("Authorization", "Bearer "+SessionPreferences.getUserToken());
            String mRequestBody="";

            HashMap<String, String> mRequestHeaders=new HashMap<>();
            Log.e(logTag, "mRequestBody: "+mRequestBody);

            String mURL= ApiUrls.complainTypeUrl;
            // The listener is given this activity so that its callback can act on this screen.
            ResponseCallback responseCallback=new ComplaintListResponseListener(RaiseComplaintScreen.this);
            ApiClient.request(context, mURL, 0, mRequestBody, mRequestHeaders, mHeaders, responseCallback);

        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showStatusDialog(context, "Error", getResources().getString(R.string.something_wrong), 0);
        }

        // This request has the same shape as the first: an empty body, an empty request-header map
        // and the token header. Only the URL and the listener differ.
        try {
            new SessionPreferences(context);
            HashMap<String,String> mHeaders=new HashMap<>();
            mHeaders.put("Authorization", "Bearer "+SessionPreferences.getUserToken());
            String mRequestBody="";
            HashMap<String, String> mRequestHeaders=new HashMap<>();
            String mURL= ApiUrls.issueComplainMappingUrl;
            Log.e(logTag, "mURL: "+mURL);
            ResponseCallback responseCallback=new ComplaintTypeResponseListener(RaiseComplaintScreen.this);
            ApiClient.request(context, mURL, 0, mRequestBody, mRequestHeaders, mHeaders, responseCallback);

        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showStatusDialog(context, "Error", getResources().getString(R.string.something_wrong), 0);
        }

        //initialize Toolbar
        toolbar = findViewById(R.id.aeps_toolbar_raise_complaint);
        setSupportActionBar(toolbar);
        // Back navigation returns RESULT_CANCELED with no result intent. The dismiss button below
        // does the same.
        toolbar.setNavigationOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        // Initialize TextInputLayouts and EditTexts
        complaintTypeLayout = findViewById(R.id.aepsEdtLytComplaintType);
        issueTypeLayout = findViewById(R.id.aepsEdtLytIssueType);
        transactionIdLayout = findViewById(R.id.aepsEdtLytTransactionId);
        commentLayout = findViewById(R.id.aepsEdtLytComment);

        complaintTypeField = findViewById(R.id.aepsEdtComplaintType);
        issueTypeField = findViewById(R.id.aepsEdtIssueType);
        transactionIdField = findViewById(R.id.aepsEdtTransactionId);
        commentField = findViewById(R.id.aepsEdtComment);
        raiseButton = findViewById(R.id.aeps_btn_raise_complaint);
        dismissButton = findViewById(R.id.aeps_btn_dismiss);

        // Dismiss button
        dismissButton.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        // Setup click listeners for dropdown fields
        complaintTypeLayout.setEndIconOnClickListener(this::onComplaintTypeEndIconClick);
        complaintTypeField.setOnClickListener(this::onComplaintTypeFieldClick);

        // Initialize end icon and field listeners for issue type
        issueTypeLayout.setEndIconOnClickListener(v-> {
            // filterIssueTypes builds a new list on every call and does not return null. This
            // check therefore passes and the sheet opens even with an empty list. The filter also
            // runs a second time to fill the bundle.
            if (filterIssueTypes()!=null){
                issueTypeDialog = new IssueTypeBottomSheet();
                Bundle mBundle=new Bundle();
                mBundle.putSerializable("issue_type_list",filterIssueTypes());
                issueTypeDialog.setArguments(mBundle);
                issueTypeDialog.show(getSupportFragmentManager(), logTag);
            }
        });

        issueTypeField.setOnClickListener(v-> {
            if (filterIssueTypes()!=null){
                issueTypeDialog = new IssueTypeBottomSheet();
                Bundle mBundle=new Bundle();
                mBundle.putSerializable("issue_type_list",filterIssueTypes());
                issueTypeDialog.setArguments(mBundle);
                issueTypeDialog.show(getSupportFragmentManager(), logTag);
            }
        });

        // Text watchers and focus checks for each field
        complaintTypeField.addTextChangedListener(new ClearFirstFieldErrorWatcher(this));
        // Runs only when focus leaves the field. An empty field gets the error text exactly as
        // written, and a non-empty one has its error cleared.
        complaintTypeField.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (!ViewUtils.isTextEmpty(complaintTypeField)) {
                    Log.e(logTag, "Comments are necessary.");
                    complaintTypeLayout.setError(null);
                } else {
                    complaintTypeLayout.setError("Please enter comment");
                }
            }
        });

        issueTypeField.addTextChangedListener(new ClearSecondFieldErrorWatcher(this));
        issueTypeField.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (!ViewUtils.isTextEmpty(issueTypeField)) {
                    Log.e(logTag, "Comments are necessary.");
                    issueTypeLayout.setError(null);
                } else {
                    issueTypeLayout.setError("Please enter comment");
                }
            }
        });

        transactionIdField.addTextChangedListener(new ClearThirdFieldErrorWatcher(this));
        transactionIdField.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (!ViewUtils.isTextEmpty(transactionIdField)) {
                    Log.e(logTag, "Enter transaction id.");
                    transactionIdLayout.setError(null);
                } else {
                    transactionIdLayout.setError("please enter transaction id");
                }
            }
        });

        commentField.addTextChangedListener(new ClearFourthFieldErrorWatcher(this));
        commentField.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (!ViewUtils.isTextEmpty(commentField)) {
                    Log.e(logTag, "Comments are necessary.");
                    commentLayout.setError(null);
                } else {
                    commentLayout.setError("Please enter comment");
                }
            }
        });

        // Set onClickListener for Raise complaint button
        raiseButton.setOnClickListener(v -> {
            // Disabling the button and re-enabling it 400 ms later, through a Handler on the
            // current thread's looper, stops a quick double tap from sending two complaints.
            raiseButton.setEnabled(false);
            // Re-enable the button after 400 milliseconds
            new Handler().postDelayed(()->raiseButton.setEnabled(true),400);

            if (validateForm()){
                // For example, with selectedComplaintType "3": if isService is true,
                // complainTypeId is "0" and serviceId is "3"; otherwise serviceId is "0" and
                // complainTypeId is "3".
                if(isService){
                    complainTypeId= "0";
                    serviceId = selectedComplaintType;
                }else{
                    serviceId = "0";
                    complainTypeId= selectedComplaintType;
                }

                // Integer.parseInt throws NumberFormatException if issueId or the selected value
                // is null or not numeric (the form only checks that the text fields are non-empty);
                // the catch below then marks the issue field and nothing is sent.
                try {
                    submitComplaint(
                            Integer.parseInt(complainTypeId),
                            isService,
                            Integer.parseInt(issueId),
                            Integer.parseInt(serviceId),
                            ViewUtils.getTrimmedText(transactionIdField),
                            ViewUtils.getTrimmedText(commentField),
                            "","");
                } catch (NumberFormatException e) {
                    issueTypeLayout.setError("Select valid Issue type");
                    return;
                }
                // Runs as soon as the request has been started, before any reply arrives. It
                // clears the views under the layout root, but the static selections keep their
                // values.
                AppUtils.clearInputs((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Filters issue types by the selected complaint type; clears them when none is selected
    public final ArrayList<SimpleRecord> filterIssueTypes(){
        // For each complaint type whose label equals the selection and whose enabled flag equals
        // isService, issue types are picked by matching body (enabled) or id (not enabled) against
        // the selection. Each such complaint type adds its matches again. For example, two
        // matching complaint types make every matching issue type appear twice.
        ArrayList<SimpleRecord> filteredIssueTypes=new ArrayList<>();
        if (!TextUtils.isEmpty(selectedComplaintType)){
            filteredIssueTypes.clear();
            for (int i=0; i<complaintTypes.size(); i++){
                if (complaintTypes.get(i).label.equals(selectedComplaintType) && complaintTypes.get(i).enabled.equals(isService)){
                    if (complaintTypes.get(i).enabled){
                        for (int j=0; j<issueTypes.size(); j++){
                            if (issueTypes.get(j).body.equals(selectedComplaintType)){
                                // Because the outer test required enabled to equal isService,
                                // these writes set isService to the value it already holds.
                                isService=true;
                                filteredIssueTypes.add(issueTypes.get(j));
                            }
                        }
                    }else{
                        for (int j=0; j<issueTypes.size(); j++){
                            if (issueTypes.get(j).id.equals(selectedComplaintType)){
                                isService=false;
                                filteredIssueTypes.add(issueTypes.get(j));
                            }
                        }
                    }

                }
            }
        }
        else{
            // With no selection only the result is emptied. The loaded issueTypes list is kept
            // for later filtering.
            filteredIssueTypes.clear();
        }

        return filteredIssueTypes;
    }

    /**
     * Both branches put the message under "Message". Only the result code differs, and the
     * activity finishes in either case.
     */
    public final void finishWithResult(String message, boolean status){
        if(status){
            Intent resultIntent = new Intent();
            resultIntent.putExtra("Message", message);
            setResult(RESULT_OK, resultIntent);
        }else{
            Intent resultIntent = new Intent();
            resultIntent.putExtra("Message", message);
            setResult(RESULT_CANCELED, resultIntent);
        }
        finish();

    }

    //set selection function sets the selected complaint type value
    public void setComplaintTypeSelection(String value, String title, boolean isService){
        // The issue choice depends on both the complaint value and the service flag, so a change
        // to either one drops issueId and empties the issue field. For example, picking "2" after
        // "5" clears them, while re-picking "5" with the same flag keeps them. TextUtils.equals
        // treats two nulls as equal.
        if (!TextUtils.equals(value, selectedComplaintType) || isService != RaiseComplaintScreen.isService){
            issueId = null;
            issueTypeField.setText("");
        }
        selectedComplaintType = value;
        complaintTypeField.setText(title);
        // The parameter hides the static field of the same name, so the static one is written
        // through the class name.
        RaiseComplaintScreen.isService = isService;
    }

    //set selection function sets the selected issue type value
    public void setIssueTypeSelection(String value, String title){
        // Kept as a string. The Raise handler parses it to an int, and a non-numeric value there
        // stops the submit.
        issueId = value;
        issueTypeField.setText(title);
    }

    /**
     * The progress dialog is shown before the body is built. It is dismissed in each callback and
     * in the outer catch. The Raise handler passes empty strings for both bbps arguments.
     */
    public final void submitComplaint(int complianTypeId, boolean isService, int issueId, int service, String transactionId, String comments, String bbpsComplaintId, String bbpsResponseReason){
        ProgressDialog progressDialog = new ProgressDialog(context, 0);
        progressDialog.setMessage("Processing...");
        progressDialog.show();


        try {
            new SessionPreferences(context);
            HashMap<String,String> mHeaders=new HashMap<>();
            mHeaders.put("Authorization", "Bearer "+SessionPreferences.getUserToken());
            String mRequestBody="";

            // The body has service_id, transaction_id, comments and the two bbps fields at the top
            // level. Nested objects carry complain_type {complain_type_id, is_service} and
            // issue_type {issue_id}.
            try {
                JSONObject mRequestObject=new JSONObject();
                mRequestObject.put("service_id",service);
                mRequestObject.put("transaction_id",transactionId);
                mRequestObject.put("comments",comments);
                mRequestObject.put("bbps_complaint_id",bbpsComplaintId);
                mRequestObject.put("bbps_response_reason",bbpsResponseReason);

                JSONObject mComplaintObject=new JSONObject();
                mComplaintObject.put("complain_type_id", complianTypeId);
                mComplaintObject.put("is_service", isService);

                JSONObject mIssueTypeObject=new JSONObject();
                mIssueTypeObject.put("issue_id",issueId);

                mRequestObject.put("complain_type",mComplaintObject);
                mRequestObject.put("issue_type",mIssueTypeObject);

                mRequestBody = mRequestObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, String> mRequestHeaders=new HashMap<>();
            Log.e(logTag, "mRequestBody: "+mRequestBody);

            String mURL= ApiUrls.complainRaiseUrl;
            ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // A null or blank response only dismisses the dialog, and the screen stays
                    // open for another attempt.
                    progressDialog.dismiss();
                    if (response != null) {
                        try {
                            if (!response.trim().isEmpty()) {
                                Log.e("onSuccessResponse: ", response);
                                if (ResponseParser.isSuccess(response)) {
                                    String Message = ResponseParser.getSuccessMessage(response);
                                    // The user sees the fixed description text. The server's
                                    // success message is handed on only as the result message when
                                    // Okay is tapped. The value 1 selects the happy-face icon.
                                    showStatusDialog(RaiseComplaintScreen.this, context, "Success", "Your complaint successfully registered with us.", 1, Message);
                                } else {
                                    String Message = ResponseParser.getErrorMessage(response);
                                    // A failure reply with no error message leaves the screen
                                    // open. One with a message closes it with RESULT_CANCELED.
                                    if (Message != null) {
                                       finishWithResult(Message, false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while parsing the reply closes the screen with the
                            // generic error text.
                            e.printStackTrace();
                            finishWithResult(RaiseComplaintScreen.this.getResources().getString(R.string.something_wrong), false);
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    ViewUtils.logErrorConcat("onErrorResponse: ", errorMessage, logTag);
                    progressDialog.dismiss();
                    // A null error message leaves the screen open with the dialog dismissed.
                    if (errorMessage != null) {
                        finishWithResult(errorMessage, false);
                    }
                }
            };
            ApiClient.request(context, mURL, 1, mRequestBody, mRequestHeaders, mHeaders, responseCallback);

        }catch (Exception e){
            // Reached if creating the session, building the headers or starting the request
            // throws. The screen then closes with RESULT_CANCELED.
            progressDialog.dismiss();
            e.printStackTrace();
            RaiseComplaintScreen.this.finishWithResult(RaiseComplaintScreen.this.getResources().getString(R.string.something_wrong), false);
        }
    }

    /**
     * This method is static but takes the activity, so that the Okay button can finish it with
     * RESULT_OK and pass on message.
     */
    public static void showStatusDialog(RaiseComplaintScreen activity, Context context, String title, String description, int resourceInt, String message) {
        View view= LayoutInflater.from(context).inflate(R.layout.transaction_status_dialog,null);
        TextView tvDialogTitle,tvDialogDesc;
        ImageView imgStatusIcon;
        Button btnHome;
        imgStatusIcon=view.findViewById(R.id.imgStatusIcon);
        tvDialogTitle=view.findViewById(R.id.tvDialogTitle);
        tvDialogDesc=view.findViewById(R.id.tvDialogDesc);
        btnHome=view.findViewById(R.id.btnHome);
        btnHome.setText("Okay");

        // The values 0, 1 and 2 pick the sad, happy and warning icons. Any other value leaves
        // whatever image the layout sets.
        switch (resourceInt) {
            case 0:
                imgStatusIcon.setImageResource(R.drawable.ic_sad_face);
                break;
            case 1:
                imgStatusIcon.setImageResource(R.drawable.ic_happy_face);
                break;
            case 2:
                imgStatusIcon.setImageResource(R.drawable.ic_warning_face);
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The custom view, not cancelable, set before the dialog is created.
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // The transparent window background lets the custom layout's own shape show.
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The texts are set after show(). They still appear because the views belong to the
        // dialog's content view.
        tvDialogTitle.setText(title);
        tvDialogDesc.setText(description);
        // The dialog is not cancelable, so this button is its only way out, and it finishes the
        // activity with RESULT_OK.
        btnHome.setOnClickListener(view1 -> {
            dialog.dismiss();
            activity.finishWithResult(message, true);
        });
    }

    /**
     * Fields are checked top to bottom, and the method returns false at the first empty one. Each
     * passed field has its error cleared, and later ones are left untouched. For example, with the
     * complaint type filled and the issue empty, the complaint error clears, the issue error is
     * set, and the transaction and comment fields keep their state. Only emptiness after trimming
     * is tested, and the caller deals with non-numeric ids.
     */
    public final boolean validateForm() {
        // Get values from EditTexts
        String complaintType = Objects.requireNonNull(complaintTypeField.getText()).toString().trim();
        String issueType = Objects.requireNonNull(issueTypeField.getText()).toString().trim();
        String newTransactionId = Objects.requireNonNull(transactionIdField.getText()).toString().trim();
        String comment = Objects.requireNonNull(commentField.getText()).toString().trim();

        // Validate Complaint Type
        if (TextUtils.isEmpty(complaintType)) {
            complaintTypeLayout.setError("Select valid Complaint type");
            return false;
        } else {
            complaintTypeLayout.setError(null);
        }

        // Validate Issue Type
        if (TextUtils.isEmpty(issueType)) {
            issueTypeLayout.setError("Select valid Issue type");
            return false;
        } else {
            issueTypeLayout.setError(null);
        }

        // Validate Transaction ID
        if (TextUtils.isEmpty(newTransactionId)) {
            transactionIdLayout.setError("Enter valid Transaction Id");
            return false;
        } else {
            transactionIdLayout.setError(null);
        }

        // Validate Comment
        if (TextUtils.isEmpty(comment)) {
            commentLayout.setError("Comments are mandatory");
            return false;
        } else {
            commentLayout.setError(null);
        }

        // All fields are valid
        return true;

    }

    // Show Complaint Types
    public void onComplaintTypeEndIconClick(View view) {
        if(complaintTypes!=null && !complaintTypes.isEmpty()) {
            complaintTypeDialog = new ComplaintTypeSheet();
            Bundle mBundle=new Bundle();
            for (int i=0; i<complaintTypes.size(); i++){
                Log.e(logTag, "initView:getComplaintTypeName : "+complaintTypes.get(i).text);
            }
            mBundle.putSerializable("complaint_type_list",complaintTypes);
            complaintTypeDialog.setArguments(mBundle);
            complaintTypeDialog.show(getSupportFragmentManager(), logTag);
        }
    }

    // Show Complaint Types
    public void onComplaintTypeFieldClick(View view) {
        if(complaintTypes!=null && !complaintTypes.isEmpty()) {
            complaintTypeDialog = new ComplaintTypeSheet();
            Bundle mBundle=new Bundle();
            for (int i=0; i<complaintTypes.size(); i++){
                Log.e(logTag, "initView:getComplaintTypeName : "+complaintTypes.get(i).text);
            }
            mBundle.putSerializable("complaint_type_list",complaintTypes);
            complaintTypeDialog.setArguments(mBundle);
            complaintTypeDialog.show(getSupportFragmentManager(), logTag);
        }
    }

}
