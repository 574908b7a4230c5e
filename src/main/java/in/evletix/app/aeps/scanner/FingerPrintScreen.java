/*
 * Runs one biometric banking transaction. onCreate reads the customer details from the launching
 * intent and the stored credentials. It then asks an installed RD service app for device
 * information using request code 0. If that service reports Ready, onActivityResult builds PID
 * options and starts a fingerprint capture with request code 1. The captured PID XML is checked
 * and passed to initiateTransaction, which posts it to the server. Errors and results end either
 * in a receipt dialog or in openDashboard, which replaces the task with the dashboard screen and a
 * status message.
 */
package in.evletix.app.aeps.scanner;

import app.api.ApiUrls;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.res.LayoutRes;
import app.res.IdRes;
import app.res.Strings;
import aeps.sdk.core.app.rdservice.DeviceInfo;
import aeps.sdk.core.app.rdservice.PidData;
import aeps.sdk.core.app.rdservice.PidParser;
import aeps.sdk.core.app.rdservice.PosController;
import aeps.sdk.core.app.rdservice.RdServiceResponse;
import app.model.transaction.AepsTransaction;
import aeps.ui.MiniStatementReceiptDialog;
import aeps.ui.ReceiptDialog;
import app.common.AepsPreferences;
import app.common.ApiClient;
import app.common.ResponseParser;
import app.common.ResultCallback;

import in.evletix.app.aeps.activity.ScannerTypeActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerPrintScreen extends AppCompatActivity {

    public TextView statusText;
    public ProgressBar progressBar;
    public Context context;
    /**
     * Read from AepsPreferences in onCreate and sent as the Authorization and x-data-enc-cred
     * headers on the transaction request.
     */
    public String bearerToken;
    public String encryptedCredential;
    /**
     * Raw strings from the launching intent. bankId, latitude, longitude and amount are parsed to
     * numbers only in initiateTransaction, so a non-numeric value fails there rather than in
     * onCreate.
     */
    public String aadharNumber, mobileNumber, transactionType, amount, bankId, latitude, longitude;
    /**
     * Parsed in onCreate with Integer.parseInt, so a missing or non-numeric Scanner_Type extra
     * throws from onCreate, outside any try block.
     */
    public Integer scannerType;
    /**
     * The info action is launched with request code 0 and the capture action with request code 1,
     * and onActivityResult branches on those codes.
     */
    public String infoAction = "in.gov.uidai.rdservice.fp.INFO";
    public String captureAction = "in.gov.uidai.rdservice.fp.CAPTURE";

    /**
     * Set in onCreate and copied into PosController's static fields just before the PID options
     * are built.
     */
    public String pidFingerCount = "";
    public String pidFingerType = "";
    public String pidIrisCount = "";
    public String pidFormat = "";
    public String pidVersion = "";
    public String pidEnvironment = "";
    public String pidPosh = "";

    /**
     * Replaced by the parsed device info from the request 0 result, then read in the request 1
     * branch to fill device fields on the PidData.
     */
    public DeviceInfo deviceInfo = new DeviceInfo();
    public RdServiceResponse serviceInfo = new RdServiceResponse();

    /**
     * Static forwarder that lets the anonymous callback in initiateTransaction call openDashboard
     * on this activity.
     */
    public static void showStatus(FingerPrintScreen callingResource, String reason, String Status) {
        callingResource.openDashboard(reason, Status);
    }

    /**
     * True only for a non-null string with at least one non-whitespace character, so "  " and null
     * both give false.
     */
    public static Boolean isNotBlank(String str) {
        if (str != null && str.trim().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every outcome path leaves through here. The dashboard class is looked up by name, so if it
     * cannot be found the exception is only printed and this screen stays open. NEW_TASK with
     * CLEAR_TASK removes this activity along with the rest of the task.
     */
    public final void openDashboard(String reason, String Status) {
        try {
            Class<?> DashboardScreen = Class.forName("in.evletix.activity.DashboardScreen");
            Intent mIntent = new Intent(this, DashboardScreen);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("Status", Status);
            bundle.putString("Message", reason);
            mIntent.putExtras(bundle);
            startActivity(mIntent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows progress, builds the JSON body and headers, and sends them through ApiClient. The
     * result arrives in ResultCallback, which shows a receipt or routes to the dashboard.
     * mRequestMap is sent empty.
     */
    public final void initiateTransaction(String fingerPrint) {
        try {

            progressBar.setVisibility(View.VISIBLE);
            statusText.setText("We're Processing your payment...");

            HashMap<String, String> mRequestHeader = new HashMap<>();

            mRequestHeader.put("Authorization", "Bearer " + bearerToken);
            mRequestHeader.put("x-data-enc-cred", encryptedCredential);

            HashMap<String, String> mRequestMap = new HashMap<>();

            // If building the JSON throws JSONException, the body stays empty and the request is
            // still sent.
            String mRequestBody = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mobile", mobileNumber);
                // A NumberFormatException here or on the latitude and longitude lines skips the
                // inner catch. It reaches the outer catch, which hides the progress and opens the
                // dashboard with something_wrong.
                jsonObject.put("bank_id", Integer.parseInt(bankId));
                jsonObject.put("transaction_type", transactionType);
                jsonObject.put("aadhar_number", aadharNumber);
                jsonObject.put("transaction_source", "app");
                jsonObject.put("finger_print", fingerPrint);
                jsonObject.put("latitude", Double.parseDouble(latitude));
                jsonObject.put("longitude", Double.parseDouble(longitude));
                // The match is exact and case-sensitive, so any other type, or "withdrawal", is
                // sent without an amount.
                if (transactionType.equals("Withdrawal")) {
                    jsonObject.put("amount", Integer.parseInt(amount));
                }

                mRequestBody = jsonObject.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String mRequestURL = ApiUrls.baseUrl + "/aeps/initiate";


            Log.e("FingerPrintScreen", "mURL: " + mRequestURL);

            ApiClient.sendRequest(context, mRequestURL, 1, mRequestBody, mRequestMap, mRequestHeader, new ResultCallback() {
                @Override
                public void onSuccess(String message) {


                    try {
                        Log.e("onSuccessResponse: ", message);
                        progressBar.setVisibility(View.GONE);
                        statusText.setText("");
                        // On a success response, Enquiry sends the balance to the dashboard and
                        // Statement opens the mini-statement dialog. Any other type opens the
                        // general receipt. These checks trim and ignore case.
                        if (ResponseParser.isSuccess(message)) {
                            AepsTransaction obj = ResponseParser.parseTransactionStatus(message);
                            if (obj.transactionType.trim().equalsIgnoreCase("Enquiry")) {
                                String msg = "Your Current Balance is " + obj.balanceAmount;
                                openDashboard(msg, "success");

                            } else if (obj.transactionType.trim().equalsIgnoreCase("Statement")) {
                                Log.e("FingerPrintScreen", "MiniStatement: " + obj.miniStatementStructureModel);
                                MiniStatementReceiptDialog receiptDialog = new MiniStatementReceiptDialog();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("Transaction", obj);
                                receiptDialog.setArguments(bundle);
                                // The cast holds because onCreate sets context to this activity.
                                receiptDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "FingerPrintScreen");

                            } else {
                                ReceiptDialog receiptDialog = new ReceiptDialog();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("Transaction", obj);
                                receiptDialog.setArguments(bundle);
                                receiptDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "FingerPrintScreen");
                            }
                        } else {
                            String msg = ResponseParser.getErrorMessage(message);
                            // When no error message can be extracted, nothing else happens: the
                            // progress is already hidden and the user stays on this screen.
                            if (msg != null) {
                                openDashboard(msg, "error");

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while parsing or showing the result falls back to the
                        // generic something_wrong message.
                        showStatus(FingerPrintScreen.this, getResources().getString(Strings.something_wrong), "error");
                    }
                }

                @Override
                public void onError(String message) {
                    Log.e("FingerPrintScreen", "onErrorResponse: " + message);
                    progressBar.setVisibility(View.GONE);
                    statusText.setText("");
                    // A null error message leaves the user on this screen with the progress
                    // hidden. Otherwise the dashboard opens and this activity finishes.
                    if (message != null) {
                        openDashboard(message, "error");
                        finish();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            statusText.setText("");
            openDashboard(getResources().getString(Strings.something_wrong), "error");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 0 is the device-info reply from the RD service launched in onCreate.
            if (requestCode == 0) {
                String mRdServiceData = null, mDeviceInfo = null, mError = null, mConnError = null;
                mError = data.getStringExtra("");
                mConnError = data.getStringExtra("");
                mDeviceInfo = data.getStringExtra("DEVICE_INFO");
                mRdServiceData = data.getStringExtra("RD_SERVICE_INFO");
                if (null != mError) {
                    openDashboard(getString(Strings.DNC), "error");
                } else if (null != mConnError) {
                    openDashboard(getString(Strings.DNR), "error");
                } else if (null == mRdServiceData || mRdServiceData.isEmpty()) {
                    openDashboard(getString(Strings.DIB), "error");
                } else {
                    PidParser parser = new PidParser();
                    serviceInfo = parser.parseRdServiceInfo(mRdServiceData);
                    // When the service info cannot be parsed, the method returns with no message,
                    // and the screen keeps waiting.
                    if (null == serviceInfo) {
                        return;
                    }
                    // Only a Ready status, in any letter case, goes on to capture. Any other
                    // status gives DNR.
                    if (serviceInfo.status.equalsIgnoreCase("Ready")) {
                        if (isNotBlank(mDeviceInfo)) {
                            parser = new PidParser();
                            deviceInfo = parser.parseDeviceInfo(mDeviceInfo);
                            PosController posController = new PosController();
                            // The PosController options are static fields, so these assignments
                            // must come before getPidOptions is called on the instance.
                            PosController.fingerCount = pidFingerCount;
                            PosController.fingerType = pidFingerType;
                            PosController.irisCount = pidIrisCount;
                            PosController.format = pidFormat;
                            PosController.version = pidVersion;
                            PosController.posh = pidPosh;
                            PosController.env = pidEnvironment;
                            String mPidOptions = posController.getPidOptions();

                            String value = String.valueOf(scannerType);
                            if (isNotBlank(value)) {
                                if (value.equalsIgnoreCase("2")) {
                                    mPidOptions = "";
                                } else if (value.equalsIgnoreCase("4")) {
                                    mPidOptions = "";
                                } else if (value.equalsIgnoreCase("5") || value.equalsIgnoreCase("8")) {

                                    PosController.format = "UNKNOWN";
                                    mPidOptions = "";
                                } else if (value.equalsIgnoreCase("6")) {
                                    mPidOptions = "";
                                } else if (value.equalsIgnoreCase("7")) {
                                    mPidOptions = "";
                                } else if (value.equalsIgnoreCase("9")) {
                                    mPidOptions = "";
                                }
                            }
                            // Capture starts only with a non-empty options string. Otherwise the
                            // method returns with no message.
                            if (null == mPidOptions || mPidOptions.isEmpty()) {
                                return;
                            }
                            Intent mIntent = new Intent();
                            mIntent.setAction(captureAction);
                            mIntent.putExtra("PID_OPTIONS", mPidOptions);
                            // The capture reply returns to this method under request code 1.
                            startActivityForResult(mIntent, 1);
                        } else {
                            openDashboard(getString(Strings.DIN), "error");
                        }
                    } else {
                        openDashboard(getString(Strings.DNR), "error");
                    }
                }
            } else if (requestCode == 1) {
                String mPidXmlData = null;
                mPidXmlData = data.getStringExtra("PID_DATA");
                if (isNotBlank(mPidXmlData)) {
                    String mTypes = null, mSessionKey = null, mCiTag = null;
                    PidParser parser = new PidParser();
                    PidData piddata = parser.parsePidData(mPidXmlData);
                    if (null != piddata) {
                        mTypes = piddata.dataType;
                        mSessionKey = piddata.sessionKey;
                        mCiTag = piddata.ci;
                        // All three of data type, session key and ci must be non-blank. If any is
                        // missing, the device's errInfo is shown on the dashboard.
                        if (isNotBlank(mTypes) && isNotBlank(mSessionKey) && isNotBlank(mCiTag)) {
                            // Each device field is copied only when non-blank, so a blank value
                            // never overwrites what the parser set. initiateTransaction receives
                            // the raw mPidXmlData string, so these edits to piddata do not reach
                            // the request. If deviceInfo is null, no transaction starts and no
                            // message is shown.
                            if (null != deviceInfo) {
                                String value = "";
                                value = deviceInfo.dpId;
                                if (isNotBlank(value)) {
                                    piddata.dpId = value;
                                }
                                value = deviceInfo.rdsId;
                                if (isNotBlank(value)) {
                                    piddata.rdsId = value;
                                }
                                value = deviceInfo.rdsVer;
                                if (isNotBlank(value)) {
                                    piddata.rdsVer = value;
                                }
                                value = deviceInfo.dc;
                                if (isNotBlank(value)) {
                                    piddata.dc = value;
                                }
                                value = deviceInfo.mi;
                                if (isNotBlank(value)) {
                                    piddata.mi = value;
                                }
                                value = deviceInfo.mc;
                                if (isNotBlank(value)) {
                                    piddata.mc = value;
                                }

                                initiateTransaction(mPidXmlData);

                            }
                        } else {
                            openDashboard(piddata.errInfo, "error");
                        }
                    } else {
                        openDashboard(getString(Strings.PIDP), "error");
                    }
                } else {
                    openDashboard(getString(Strings.PIDB), "error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_finger_print_screen);
        // Stored so the transaction callback can show dialogs through this activity's fragment
        // manager.
        context = this;
        Intent intent = getIntent();
        progressBar = findViewById(IdRes.pbProgress);
        statusText = findViewById(IdRes.tvProgressText);
        aadharNumber = intent.getStringExtra("aadhar_number");
        mobileNumber = intent.getStringExtra("mobile");
        transactionType = intent.getStringExtra("transaction_type");
        scannerType = Integer.parseInt(intent.getStringExtra("Scanner_Type"));
        amount = intent.getStringExtra("amount");
        bankId = intent.getStringExtra("bank_id");
        latitude = intent.getStringExtra("latitude");
        longitude = intent.getStringExtra("longitude");

        intent.getStringExtra("");
        intent.getStringExtra("Remark");

        // The token and credential must be in preferences before this screen opens, because they
        // are read only here and then reused for the request headers.
        AepsPreferences data = new AepsPreferences(context);
        bearerToken = data.getUserToken();
        encryptedCredential = data.getUserRandom();

        getString(Strings.EncKey);
        getString(Strings.VectorKey);

        // Defaults later copied into PosController before the PID options are built. This screen
        // never changes them.
        pidFingerCount = "1";
        pidFingerType = "0";
        pidIrisCount = "0";
        pidFormat = "1";
        pidVersion = "";
        pidEnvironment = "";
        pidPosh = "";
        // No installed app handling the info action raises ActivityNotFoundException. The user is
        // then sent to ScannerTypeActivity, and this screen finishes.
        try {
            Intent mIntent = new Intent();
            mIntent.setAction(infoAction);
            startActivityForResult(mIntent, 0);
        } catch (ActivityNotFoundException mException) {
            Intent mIntent = new Intent(context, ScannerTypeActivity.class);
            startActivity(mIntent);
            finish();
        }

    }


}
