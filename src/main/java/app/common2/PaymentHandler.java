/*
 * Bridges app code to the payment classes in app.payment. initialize builds a PinMapSync and fills
 * the static PaymentFlow.session and PaymentFlow.prefs with the user name, device address, message
 * texts and this handler as commandController, so the handler initialized last owns that shared
 * state. startPayment configures a Bluetooth transaction and runs permission, device, connectivity
 * and saved-login checks before calling processTransaction or posting a failure with showResult.
 * Outcomes come back through the Marker callbacks onResult and onCommand, which forward to the
 * ResultListener from initialize, so initialize must run before any other method.
 */
package app.common2;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.FrameLayout;

import app.payment.Logger;
import app.payment.Marker;
import app.payment.OfflineDataStore;
import app.payment.PaymentFlow;
import app.payment.PendingTxn;
import app.payment.PinMapSync;
import app.payment.PosApplication;
import app.payment.UpdateTcStore;

import java.lang.ref.WeakReference;

public class PaymentHandler implements Marker
{
    public String logTag = PaymentHandler.class.getSimpleName();

    /**
     * Filled by initialize, with userName holding its authCode argument.
     */
    public String userName = null;
    public String deviceAddress = null;
    public Context context = null;
    public ResultListener listener = null;
    public PinMapSync sdk = null;

    public PaymentHandler(Context context)
    {
        this.context = context;
    }

    /**
     * A null authCode reaches initUser as an empty string, and a null deviceAddress becomes an
     * empty address. Calling it again replaces the PinMapSync, resets the shared session and
     * clears the pending transaction.
     */
    public void initialize(String authCode, String deviceAddress, ResultListener listener)
    {
        Log.e(logTag, "initialize: " + authCode + " : " + deviceAddress);

        this.userName = authCode;
        this.deviceAddress = deviceAddress;
        this.listener = listener;

        PinMapSync pinMapSync = new PinMapSync(context);
        sdk = pinMapSync;
        String initUserName = this.userName;
        String initDeviceAddress = this.deviceAddress;

        // session is a static field, so these writes are seen by every PaymentHandler and by any
        // code reading PaymentFlow.session.
        PosApplication application = PaymentFlow.session;
        application.appContext = pinMapSync.context;
        // Stored unchanged on the session as fieldValues below. The &#8230; sequences are HTML
        // character references for an ellipsis, and they stay literal in these Java strings unless
        // the displaying code decodes them.
        String[] messages = {"Please reinitiate transaction.", "User name is mandatory in case of USB mode.",
                "Connecting&#8230;", "Please check your internet connection.", "Please wait&#8230;",
                "Device is not registered with us. Paease contact Mosambee.", "OK", "Fetching history&#8230;",
                "Please check you internet connection & try again", "Please re-enter transaction.", "processing...",
                "Please power on your device. or \n press any key on device or \n please make sure Mosambee device is paired .",
                "Invalid Transaction. Please try again", "Payment has already been made for this invoice number",
                "Multiple devices are paired. Please Pair single device and try.",
                "Check Bluetooth status or pair Device status. Minimum one device should be paired in order to perform transaction.",
                "Enable your internet connection and proceed", "You can not perform TIP transaction",
                "Not connected!!! Turn on your mosambee device and try again..",
                "Connection timeout. Please check you internet connection and try again.",
                "Please reset pin from Mosambee Main Application and try again",
                "Transaction Approved |Please Remove Card", "Transaction Declined ",
                "Processing.... | Do not remove card", "Please swipe card", "|Insert/swipe card",
                "Transaction declined by user.",
                "Devices not found.Please pair Mosambee Device to initiate trasnaction.",
                "No successful transaction available for this invoice number", "Please initialise library first.",
                "Please pass username otherwise check bluetooth status in order to get device name as username.",
                "Please check value of communication mode.", "cancelResult", "Something went wrong. Please try again.",
                "Please Retry.", "Invalid input.", "Signature did not captured. Initialize signature pad and Retry.",
                "Transaction Declined\nCommunication Mode Unknown.",
                "Transaction Declined\nNo USB connected device found. Connect device via USB then try.",
                "Required permission. ", "Signature view is not initialized.",
                "Transaction might be in pending state. For more detail, check transaction status.",
                "Device disconnected. For more details regarding this transaction, check transaction history.",
                "Transaction Declined\nEncountered Same transaction. Try after some time.",
                "Transaction Declined\nSignature card is not allowed. In this case, you will need to use another card to make the purchase.",
                "Your phone does not support Mosambee application.", "Not supported",
                "Serial communication is not allowed for this smart phone.\nSelect Bluetooth mode and try again.",
                "Order Id should not be null or blank.", "Key mismatch. Please Retry.",
                "Unable to connect with device. Try again.", "Framelayout is null. Please Re-initiate it.",
                "Failed to scan data.", "Not an offline user. Please turn on internet connectivity to proceed further.",
                "Data integrity failed.", "Offline configuration issue. Offline transaction data is not available",
                "This card is not supported for offline transactions", "Transaction not present",
                "Unable to print receipt. Please check if printer cover is open or you are running out of paper",
                "Unable to perform transaction. You are connected to internet. Please turn off your internet connection and try again later",
                "No transaction found for given transaction id",
                "Session not available. Please go online and do initialization setup.",
                "Offline keys are missing. Please contact mosambee.", "Offline transaction declined.",
                "Unable to perform transaction. Card is Expired"};

        // message codes MD1 .. MD64, not used further
        String[] messageCodes = new String[65];
        int next;
        // Writes MD1 to MD64 into slots 0 to 63, and slot 64 stays null.
        for (int index = 0; index < 64; index = next)
        {
            next = index + 1;
            messageCodes[index] = "MD" + next;
        }
        application.fieldValues = messages;

        PaymentFlow flow = pinMapSync.paymentFlow;
        // A later initialize on any handler replaces this registration.
        PaymentFlow.session.commandController = this;
        pinMapSync.deviceAddress = initDeviceAddress;
        String address = "";
        if (initUserName == null)
            initUserName = "";
        String storedAddress = pinMapSync.deviceAddress;
        if (storedAddress != null)
            address = storedAddress;
        // Mode 0 is Context.MODE_PRIVATE. startPayment later reads the isOffline flag, and logs
        // the saved username, from these preferences through the same static field.
        PaymentFlow.prefs = flow.context.getSharedPreferences("com.mosambee.mpos", 0);
        // reset runs before the new address, user name and flow are written, so it cannot undo
        // them. The pending transaction is also dropped.
        PaymentFlow.session.reset();
        flow.pendingTransaction = null;
        flow.deviceAddress = address;
        flow.userName = initUserName;
        PaymentFlow.session.deviceAddress = address;
        // initUser runs after both the flow and the session hold this call's user name and
        // address.
        flow.initUser(initUserName);
        PaymentFlow.session.paymentFlow = flow;
    }

    /**
     * type is upper-cased into transactionType, and a null orderId is sent as an empty string.
     * amount must suit Double.parseDouble, such as "150.00", and a null type or malformed amount
     * throws before any check runs. A false first verifyDevice returns without posting a result.
     * Every other completed path calls processTransaction or showResult.
     */
    public void startPayment(String type, FrameLayout frameLayout, String orderId, String amount)
    {
        // A WeakReference lets the flow reach the layout without keeping the caller's views alive.
        // The colour strings pass through unchanged.
        WeakReference<FrameLayout> reference = new WeakReference<>(frameLayout);
        sdk.paymentFlow.initializeSignatureView2(reference, "#153CD6", "#EDEDED");

        // The current time in milliseconds, as decimal text, becomes transactionDate.
        String code = Long.toString(System.currentTimeMillis());
        PaymentFlow flow = sdk.paymentFlow;
        if (code == null)
            code = "";
        flow.transactionType = type.toUpperCase();
        flow.description = "";
        flow.remarks = "";
        int proceed = 0;
        flow.optionEnabled = false;
        flow.phoneNumber = "";
        flow.emailAddress = "";
        // The connection type is always "bt", and communicationMode copies it below.
        flow.connectionType = "bt";
        flow.transactionDate = code;
        // amountText stays 0.00. The parsed amount reaches the flow only as a processTransaction
        // argument, alongside a second amount of 0.0.
        flow.amountText = "0.00";

        PinMapSync pinMapSync = sdk;
        Double amountValue = Double.parseDouble(amount);
        Double extraAmount = 0.0;
        PaymentFlow paymentFlow = pinMapSync.paymentFlow;
        pinMapSync.userName = PaymentFlow.session.username;
        pinMapSync.communicationMode = paymentFlow.connectionType;

        // Runtime permission checks apply from API 23. Any result other than 0
        // (PERMISSION_GRANTED) stops at that permission and posts MD40 with the permission name
        // appended to its error text.
        if (Build.VERSION.SDK_INT >= 23)
        {
            for (String permission : pinMapSync.requiredPermissions)
            {
                int permissionResult = pinMapSync.context.checkCallingOrSelfPermission(permission);
                Logger.logDebug("-----------" + permissionResult);
                if (permissionResult != 0)
                {
                    Logger.logDebug("inside-----------" + permissionResult);
                    PaymentFlow resultFlow = pinMapSync.paymentFlow;
                    resultFlow.showResult("processTransaction", Boolean.FALSE, "MD40",
                            resultFlow.getErrorText("MD40") + permission, "", "", null);
                    return;
                }
            }
        }

        if (!pinMapSync.verifyDevice())
            return;

        // The online branch always returns. It processes when online use is allowed and otherwise
        // posts MD65.
        if (pinMapSync.paymentFlow.isOnline())
        {
            if (PaymentFlow.session.isOnlineAllowed())
            {
                PaymentFlow userFlow = pinMapSync.paymentFlow;
                // A saved user equal to the session's user is processed at once.
                if (PaymentFlow.session.username.equals(userFlow.getSavedUserName()))
                {
                    pinMapSync.paymentFlow.processTransaction(orderId == null ? "" : orderId, amountValue, extraAmount, "", "0356");
                }
                else
                {
                    // For a different user, the session preferences are cleared and the flow's
                    // device address is copied to the session. initUser then re-runs for the
                    // PinMapSync user before processing.
                    String savedAddress = pinMapSync.paymentFlow.deviceAddress;
                    PaymentFlow.session.prefs.edit().clear().apply();
                    PaymentFlow loginFlow = pinMapSync.paymentFlow;
                    PaymentFlow.session.deviceAddress = savedAddress;
                    loginFlow.initUser(pinMapSync.userName);
                    pinMapSync.paymentFlow.processTransaction(orderId == null ? "" : orderId, amountValue, extraAmount, "", "0356");
                }
            }
            else
            {
                pinMapSync.paymentFlow.showResult("Post", Boolean.FALSE, "MD65", "Could not perform transaction in online mode", "NA", "00",
                        null);
            }
            return;
        }

        Logger.logError("SAVED USERNAME" + PaymentFlow.prefs.getString("username", ""));
        // Offline payments need the isOffline flag stored in the preferences. Without it, MD17 is
        // posted.
        if (!PaymentFlow.prefs.getBoolean("isOffline", false))
        {
            PaymentFlow resultFlow = pinMapSync.paymentFlow;
            resultFlow.showResult("not offline user", Boolean.FALSE, "MD17", resultFlow.getErrorText("MD17"), "", "", null);
            return;
        }

        PaymentFlow userFlow = pinMapSync.paymentFlow;
        // The session user and the flow's device address must both equal their saved values. A
        // mismatch in either falls through to the MD40 post at the end.
        if (PaymentFlow.session.username.equals(userFlow.getSavedUserName()))
        {
            PaymentFlow addressFlow = pinMapSync.paymentFlow;
            if (addressFlow.deviceAddress.equals(addressFlow.getSavedDeviceAddress()))
            {
                // An unavailable session skips to the MD62 post after this block.
                if (!PaymentFlow.session.isSessionUnavailable())
                {
                    // verifyDevice is asked a second time. When it returns false, proceed stays 0
                    // and the MD62 post below runs.
                    if (pinMapSync.verifyDevice())
                    {
                        // The offline path is entered only when isOnline was false above, so this
                        // branch runs only if connectivity came up in between. It proceeds only
                        // with an offline key, a matching saved login and an unexpired session.
                        // Otherwise it refreshes state through syncAll, a fresh initUser with
                        // saveSignInName, or fetchOfflineKeys, and leaves proceed at 0.
                        if (pinMapSync.paymentFlow.isOnline())
                        {
                            if (PaymentFlow.session.isOfflineKeyAvailable())
                            {
                                PaymentFlow checkFlow = pinMapSync.paymentFlow;
                                PaymentFlow matchFlow;
                                if (PaymentFlow.session.username.equals(checkFlow.getSavedUserName())
                                        && (matchFlow = pinMapSync.paymentFlow).deviceAddress.equals(matchFlow.getSavedDeviceAddress()))
                                {
                                    if (!pinMapSync.paymentFlow.isSessionExpired())
                                    {
                                        proceed = 1;
                                    }
                                    else
                                    {
                                        pinMapSync.verifyDevice();
                                        PaymentFlow.session.syncAll();
                                    }
                                }
                                else
                                {
                                    String savedAddress = pinMapSync.paymentFlow.deviceAddress;
                                    PaymentFlow.session.prefs.edit().clear().apply();
                                    PaymentFlow loginFlow = pinMapSync.paymentFlow;
                                    PaymentFlow.session.deviceAddress = savedAddress;
                                    loginFlow.initUser(pinMapSync.userName);
                                    PaymentFlow.session.saveSignInName();
                                }
                            }
                            else
                            {
                                pinMapSync.verifyDevice();
                                PaymentFlow.session.fetchOfflineKeys();
                            }
                        }
                        else
                        {
                            // Still offline. With an offline key, an expired session posts MD62
                            // and a login mismatch posts MD40, and both return at once. Without a
                            // key, a valid login tries to restore the key below.
                            if (PaymentFlow.session.isOfflineKeyAvailable())
                            {
                                PaymentFlow checkFlow = pinMapSync.paymentFlow;
                                PaymentFlow matchFlow;
                                if (PaymentFlow.session.username.equals(checkFlow.getSavedUserName())
                                        && (matchFlow = pinMapSync.paymentFlow).deviceAddress.equals(matchFlow.getSavedDeviceAddress()))
                                {
                                    if (!pinMapSync.paymentFlow.isSessionExpired())
                                    {
                                        proceed = 1;
                                    }
                                    else
                                    {
                                        PaymentFlow resultFlow = pinMapSync.paymentFlow;
                                        resultFlow.showResult("Login Session", Boolean.FALSE, "MD62", resultFlow.getErrorText("MD62"), "", "",
                                                null);
                                        return;
                                    }
                                }
                                else
                                {
                                    pinMapSync.paymentFlow.showResult("Check Login", Boolean.FALSE, "MD40",
                                            "Username or password is incorrect", "", "", null);
                                    return;
                                }
                            }
                            else
                            {
                                PaymentFlow checkFlow = pinMapSync.paymentFlow;
                                PaymentFlow matchFlow;
                                if (PaymentFlow.session.username.equals(checkFlow.getSavedUserName())
                                        && (matchFlow = pinMapSync.paymentFlow).deviceAddress.equals(matchFlow.getSavedDeviceAddress()))
                                {
                                    if (!pinMapSync.paymentFlow.isSessionExpired())
                                    {
                                        PosApplication application = PaymentFlow.session;
                                        Logger.logDebug("Offline Key Settlement");
                                        OfflineDataStore offlineStore = application.bluetoothHelper;
                                        UpdateTcStore tcStore = new UpdateTcStore(offlineStore.context);
                                        // The stored OfflineDes value only decides whether
                                        // insertMainKey runs. proceed is set to 1 afterwards
                                        // either way, so the transaction goes ahead whether or not
                                        // that value was present.
                                        if (tcStore.dbHelper.getOfflineKey(tcStore.database, "OfflineDes") != null)
                                        {
                                            proceed = 1;
                                        }
                                        if (proceed != 0)
                                        {
                                            OfflineDataStore keyStore = application.bluetoothHelper;
                                            keyStore.insertMainKey(keyStore.getOfflineDes());
                                        }
                                        else
                                        {
                                            Logger.logError("Offline Main Key IS Also Missing");
                                        }
                                        proceed = 1;
                                    }
                                    else
                                    {
                                        PaymentFlow resultFlow = pinMapSync.paymentFlow;
                                        resultFlow.showResult("Login Session", Boolean.FALSE, "MD62", resultFlow.getErrorText("MD62"), "", "",
                                                null);
                                        return;
                                    }
                                }
                                else
                                {
                                    pinMapSync.paymentFlow.showResult("Check Login", Boolean.FALSE, "MD40",
                                            "Username or password is incorrect", "", "", null);
                                    return;
                                }
                            }
                        }
                    }
                    // Every branch that leaves proceed at 0 falls through to this MD62 post.
                    // Branches that already posted their own result return before reaching it.
                    if (proceed != 0)
                    {
                        // Uses the same arguments as the online calls, with a null orderId sent as
                        // an empty string.
                        pinMapSync.paymentFlow.processTransaction(orderId == null ? "" : orderId, amountValue, extraAmount, "", "0356");
                        return;
                    }
                    pinMapSync.paymentFlow.showResult("processTransaction", Boolean.FALSE, "MD62", "Session Not Available", "", "",
                            null);
                    return;
                }
                // Posts MD62 with the text getErrorText returns for that code.
                PaymentFlow resultFlow = pinMapSync.paymentFlow;
                resultFlow.showResult("processTransaction", Boolean.FALSE, "MD62", resultFlow.getErrorText("MD62"), "", "", null);
                return;
            }
        }
        // Reached when the saved user or device address does not match.
        pinMapSync.paymentFlow.showResult("processTransaction", Boolean.FALSE, "MD40", "Username or password is incorrect", "", "",
                null);
    }

    /** The SDK's result: an approved transaction's JSON, or the failure's message. */
    @Override
    public void onResult(PendingTxn result)
    {
        // enabled picks the route: reference goes to onResult, and terminalId goes to onError.
        // listener is set only in initialize and is not null-checked here.
        if (result.enabled)
            listener.onResult(result.reference);
        else
            listener.onError(result.terminalId);
    }

    @Override
    public void onCommand(String status)
    {
        // The status text passes to onStatus unchanged.
        listener.onStatus(status);
    }
}
