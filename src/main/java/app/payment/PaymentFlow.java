/*
 * Runs a card-terminal payment from request to reported result. The static session object holds
 * most shared state and receives every outcome through setResultData. processTransaction checks
 * its input and calls startTransaction, which copies the type and amounts into the session and
 * starts a login check or handshake. When a SIGN_IN or FETCH_OFFLINE_KEY success reaches
 * handleSuccess, checkDefaultPostType continues, optionally through an invoice check, to
 * selectDevice and connectToDevice, which open a USB, serial or Bluetooth link to the reader.
 * handleSuccess and handleFailure turn each transaction type's server JSON into a result, and a
 * sale that needs a signature gets a drawing pad inside a caller-registered FrameLayout.
 */
package app.payment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.PosController;
import app.bluetooth.DebugLog;
import app.printer.PrinterInstance;

public class PaymentFlow implements SessionListener, OfflineListener {


    /**
     * The caller's host layout for the signature pad. Only initializeSignatureView2 sets it, and
     * only when given a non-null reference; processTransaction refuses to start, reporting MD41,
     * while it is null.
     */
    public FrameLayout signatureContainer;
    /**
     * Static, so it is shared by every instance. It must be assigned before getSavedPassword,
     * getSavedName, getSavedDeviceAddress, initUser or an OFFLINE_SIGN_IN success runs, since each
     * dereferences it.
     */
    public static SharedPreferences prefs;
    /**
     * Copied into session.label by both OFFLINE_SIGN_IN branches through activeFlow, and passed to
     * startTransaction in the argument position that ends up in session.label.
     */
    public String merchantCode;
    public Button continueButton;
    public Button clearButton;
    public Context context;
    public SignatureView signatureView;
    /**
     * Guards the Continue button: a click does nothing unless this is true, and both buttons set
     * it back to false after wiping the pad.
     */
    public boolean signaturePending;
    /**
     * Button colours as text for Color.parseColor. initializeSignatureView2 fills them in, using
     * fixed defaults when the caller passes blank text.
     */
    public String primaryColor, secondaryColor;
    public String labels[];
    public Map<String, String> extras;
    /**
     * Static handle to a flow that processTransaction and the OFFLINE_SIGN_IN branches report
     * through or read from; it need not be this instance.
     */
    public static PaymentFlow activeFlow;
    /**
     * Static session shared by all flows. Nearly every method reads or writes it, so it must be
     * set before any of them runs.
     */
    public static PosApplication session;
    /**
     * PNG bytes of the last captured signature. They are cleared when the pad is built and
     * Base64-encoded into the response on a SIGNATURE success.
     */
    public byte[] signature;
    /**
     * Set by setUsername and passed to startTransaction as its third argument, which that method
     * stores in session.authCode2.
     */
    public String terminalId;
    public String label;
    /**
     * Lowercase default. startTransaction's switch matches only uppercase names, so this value
     * falls to the default SALE there, and the case-insensitive chain also picks PaymentMode.SALE.
     */
    public String transactionType = "sale";
    public String phoneNumber = "5550123456";
    /**
     * Passed as startTransaction's autoSettlement and stored in session.cashbackEnabled; when that
     * is true, checkDefaultPostType posts CHECK_INVOICE before connecting a reader. When false,
     * processTransaction skips the order-id check and proceeds without a network only for SALE.
     */
    public boolean onlineMode = true;
    public String emailAddress = "merchant@acmepay.example";
    public String merchantReference = "merchantRef1";
    public String connectionType = "bluetooth";
    public String transactionDate = "13-11-2015";
    /**
     * Cashback text used only for PWCB, where startTransaction parses it into session.stage. For
     * any other type startTransaction overwrites it with "00".
     */
    public String amountText = "0.00";
    public List<String> entries = new ArrayList<>();
    /**
     * Order and shipper ids from the last processTransaction call, echoed back into sale, enquiry
     * and reprint responses.
     */
    public String orderId = "111";
    public String shipperId = "123";

    /**
     * Written to prefs under "deviceAddress" by initUser and read back by getSavedDeviceAddress.
     */
    public String deviceAddress;
    public String userName;
    public String description;
    public String remarks;
    public boolean optionEnabled;
    public Object pendingTransaction;

    public PaymentFlow(Context flowContext) {

        // Keeps only the context, which is later used to build the signature views and buttons and
        // to print receipts.
        context = flowContext;


    }

    public void onResume() {
        throw new NullPointerException();
    }

    @Override
    public void showResult(String serviceName, Boolean success, String responseCode, String message, String transactionId, String amount, JSONObject body) {
        // Forwards the outcome to the session. The body argument is not passed on; null goes in
        // its place.
        session.setResultData(serviceName, success, responseCode, message, transactionId, amount, null);
    }

    @Override
    public void processTransaction(final String orderId, Double amount, Double cashback, final String shipperId, String countryCode) {
        // Any exception, such as a NullPointerException from a null orderId or an unset session,
        // ends in the catch below and goes to ErrorReporter rather than becoming a result.
        try {
            // Once a signature view has been registered, hides any pad still visible from an
            // earlier transaction.
            if (signatureRequested)
                signatureContainer.setVisibility(View.GONE);
            Logger.logDebug("Process starts here---------------------");

            // Kept on the instance so the success and failure handlers can put these ids back into
            // the response JSON.
            this.orderId = orderId;
            this.shipperId = shipperId;
            session.countryCode = countryCode;
            //CHECKING SIGNATURE FRAME LAYOUT
            if (signatureContainer == null) {
                // No host layout was registered, or its weak reference had already been cleared,
                // so nothing is started and MD41 is reported through activeFlow.
                activeFlow.showResult("processTransaction",
                        false,
                        "MD41",
                        session.getFieldValue("MD41"),
                        "",
                        "",
                        null);

            } else {
                // Online mode requires a non-blank order id; an id of spaces trims to empty and is
                // rejected as MD49.
                if (onlineMode) {
                    if (orderId.trim().equals("")) {
                        activeFlow.showResult("processTransaction",
                                false,
                                "MD49",
                                session.getFieldValue("MD49"),
                                "",
                                "",
                                null);

                    } else {
                        startTransaction(transactionType, amount, terminalId, merchantCode, phoneNumber,
                                context, orderId, onlineMode, emailAddress,
                                merchantReference, connectionType, transactionDate, amountText, countryCode);
                    }
                } else {
                    // Offline mode: with a network any type proceeds. Without one, only SALE,
                    // matched ignoring case so the default "sale" passes, is allowed; anything
                    // else ends as MD65.
                    if (activeFlow.isOnline()) {
                        startTransaction(transactionType, amount, terminalId, merchantCode, phoneNumber,
                                context, orderId, onlineMode, emailAddress,
                                merchantReference, connectionType, transactionDate, amountText, countryCode);
                    } else if (transactionType.equalsIgnoreCase("SALE"))
                        startTransaction(transactionType, amount, terminalId, merchantCode, phoneNumber,
                                context, orderId, onlineMode, emailAddress,
                                merchantReference, connectionType, transactionDate, amountText, countryCode);
                    else
                        showResult("Post",
                                false,
                                "MD65",
                                "Could not perform transaction in offline mode",
                                "NA",
                                "00",
                                null);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter(e, " Process trans", session);
        }
    }

    /**
     * This method is start the transaction using  post the type of transaction
     ***/
    public void startTransaction(String type, Double amount, String label,
                                 String authCode3, String phoneNumber, Context appContext, String invoiceNo,
                                 boolean autoSettlement, String emailId, String reference1, String connectionMode, String transactionDate, String amountText, String countryCode) {

        // Set default transaction type
        PosApp.TransactionType tmp_state = PosApp.TransactionType.SALE;

        // The parameters land in session fields whose names differ from theirs: label goes to
        // authCode2 and authCode3 to label, and later phoneNumber goes to amount, invoiceNo to
        // billSeq and autoSettlement to cashbackEnabled. Callers must go by position.
        session.authCode2 = label;
        session.label = authCode3;


        // Main amount as two-decimal text, e.g. 100.0 becomes "100.00"; connectToDevice later adds
        // it to stage.
        session.amount2 = formatAmount(amount);
        // Clears the startPayment response flag before the new attempt begins.
        session.setResponseFlag("startPayment", false);

        session.countryCode = countryCode;
        // Case-sensitive, so only exact uppercase names match: "sale" or "Tip" fall to the default
        // SALE. "cash" and "cheque" have no case here and also become SALE.
        switch (type) {
            case "SALE":
                tmp_state = PosApp.TransactionType.SALE;
                break;
            case "PREAUTH":
                tmp_state = PosApp.TransactionType.PRE_AUTH;
                break;
            case "CBWP":
                tmp_state = PosApp.TransactionType.CBWP;
                break;

            case "PWCB":
                tmp_state = PosApp.TransactionType.PWCB;
                break;

            case "CASH WITHDRAWAL":
                tmp_state = PosApp.TransactionType.CASH_WITHDRAWAL;
                break;

            case "BALANCE ENQUIRY":
                tmp_state = PosApp.TransactionType.BALANCE_ENQUIRY;
                break;
            case "TIP":
                tmp_state = PosApp.TransactionType.TIP;
                break;


            default:
                tmp_state = PosApp.TransactionType.SALE;
                break;
        }

        session.setTransactionType(tmp_state);
        session.amount = phoneNumber;
        session.billSeq = invoiceNo;
        session.cashbackEnabled = autoSettlement;
        session.connectionMode = connectionMode;

        // A second, case-insensitive mapping into PaymentMode. "PREAUTH" and "TIP" have no branch
        // here and stay SALE, while "cash" and "cheque" get their own modes even though their
        // transaction type above is SALE.
        PaymentMode mode = PaymentMode.SALE;

        if (type.equalsIgnoreCase("sale"))
            mode = PaymentMode.SALE;
        else if (type.equalsIgnoreCase("cash"))
            mode = PaymentMode.CASH;
        else if (type.equalsIgnoreCase("cheque"))
            mode = PaymentMode.CHEQUE;
        else if (type.equalsIgnoreCase("CBWP"))
            mode = PaymentMode.CBWP;
        else if (type.equalsIgnoreCase("PWCB"))
            mode = PaymentMode.PWCB;
        else if (type.equalsIgnoreCase("BALANCE ENQUIRY"))
            mode = PaymentMode.BALANCE_ENQUIRY;
        else if (type.equalsIgnoreCase("CASH WITHDRAWAL"))
            mode = PaymentMode.CASH_WITHDRAWAL;
        session.outputListener = mode;

        // Tests the parameter but writes the field; the lines below read only the field.
        if (amountText.equals("")) {
            this.amountText = "00";
        }
        // Only PWCB keeps cashback: a field value of "20" gives stage "20.00". Every other type
        // resets the field to "00", so stage becomes "0.00" in a dot-decimal locale and the field
        // stays "00" for later calls.
        if (type.equals("PWCB")) {
            session.stage = formatAmount(Double.parseDouble(this.amountText));
        } else {
            this.amountText = "00";
            session.stage = formatAmount(Double.parseDouble(this.amountText));

        }


        // With a stored DES key the session re-checks the login; without one it begins a
        // handshake. handleSuccess continues the flow through checkDefaultPostType when a SIGN_IN
        // or FETCH_OFFLINE_KEY success arrives.
        if (session.hasDesKey()) {
            session.checkLogin();
        } else {
            session.startHandshake();
        }


    }


    /**
     * Set true by the first initializeSignatureView2 call and not reset by any code here.
     * handleSuccess uses it to choose between on-screen signature capture and reporting without
     * one.
     */
    public boolean signatureRequested = false;

    /**
     * Works in two modes chosen by the first argument. A non-null reference registers the host
     * layout and colours. A null reference, as handleSuccess passes, builds the pad on the main
     * thread inside the layout and colours registered earlier, so a registering call must come
     * first.
     */
    public void initializeSignatureView2(WeakReference<FrameLayout> frameLayout, String continueButtonColorCode, String clearButtonColorCode) {
        Logger.logInfo("Signature view used---------------------"+(frameLayout!=null?frameLayout.get():"Null"));

        try {
            // Set before anything else, even when the rest fails, so handleSuccess takes the
            // on-screen signature path from then on.
            signatureRequested = true;

            if (frameLayout != null) {
                // get() returns null once the layout has been collected, which leaves
                // signatureContainer null, and processTransaction then reports MD41. The container
                // is also shared with the session.
                signatureContainer = frameLayout.get();
                session.frameLayout = signatureContainer;
                // Blank colour codes fall back to fixed defaults. A null code throws on trim() and
                // ends in the catch below before the colours are stored.
                primaryColor = continueButtonColorCode.trim().equals("") ? "#55004A" : continueButtonColorCode;
                secondaryColor = clearButtonColorCode.trim().equals("") ? "#750F5A" : clearButtonColorCode;
                // The primary colour is also copied into session.defaultPin.
                session.defaultPin = primaryColor;

            } else {
                // View creation is posted to the main looper so that it runs on the UI thread,
                // whatever thread the triggering success callback arrives on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        signatureContainer.setVisibility(View.VISIBLE);
                        // Drops the previous capture so that an old signature is not posted with
                        // this transaction.
                        signature = null;
                        Logger.logInfo("Signature view initiated---------------------");
                        signatureView = new SignatureView(context);
                        signatureView.requestFocus();
                        signatureView.setVisibility(View.VISIBLE);
                        signatureView.setBackgroundColor(Color.WHITE);
                        // The pad keeps a reference back to this flow; both buttons later reach
                        // signaturePending through it.
                        signatureView.listener = PaymentFlow.this;

                        continueButton = new Button(context);
                        continueButton.setText("Continue");
                        continueButton.setPadding(10, 10, 10, 10);
                        continueButton.setBackgroundColor(Color.parseColor(primaryColor));
                        continueButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Ignores taps until something sets signaturePending; both buttons
                                // set it back to false after wiping the pad, so one drawing is
                                // posted at most once.
                                if (signaturePending) {
                                    session.sendHandlerMessage(1012);
                                    signatureContainer.setVisibility(View.GONE);
                                    // release cached bitmaps before capturing the signature
                                    HashMap<String, Bitmap> bitmaps = session.bitmapCache;
                                    // The loop only recycles bitmaps. The map is cleared after it,
                                    // because removing entries while iterating its keySet would
                                    // throw ConcurrentModificationException.
                                    if (bitmaps != null) {
                                        for (String key : bitmaps.keySet()) {
                                            Bitmap cached = session.bitmapCache.get(key);
                                            if (cached != null) {
                                                cached.recycle();
                                            }
                                        }
                                        session.bitmapCache.clear();
                                    }
                                    session.offlineMode = true;
                                    // The drawing cache must be enabled so that getDrawingCache()
                                    // can render the pad into a bitmap, which is then compressed
                                    // to PNG bytes.
                                    signatureView.setDrawingCacheEnabled(true);
                                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                                    Bitmap bitmap = Bitmap.createBitmap(signatureView.getDrawingCache());
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bs);
                                    signature = bs.toByteArray();
                                    // Stored on the session for the UPDATE_TC post, with a fixed
                                    // placeholder used when no bytes were produced.
                                    session.signatureData = signature == null ? "NA".getBytes() : signature;
                                    // Posting UPDATE_TC hands the signature to the session. The
                                    // pad is then wiped and the flag dropped, so a second tap
                                    // cannot post again.
                                    session.postTransaction(PosApp.TransactionType.UPDATE_TC);
                                    SignatureView view = signatureView;
                                    view.path.reset();
                                    view.invalidate();
                                    ((PaymentFlow) view.listener).signaturePending = false;
                                    Logger.logInfo("Signature done---------------------");

                                }
                            }
                        });
                        clearButton = new Button(context);
                        clearButton.setText("Clear");
                        clearButton.setBackgroundColor(Color.parseColor(primaryColor));
                        clearButton.setPadding(10, 10, 10, 10);
                        // A touch listener rather than a click listener. On ACTION_DOWN the pad is
                        // cleared at once and the button shows the secondary colour, and ACTION_UP
                        // restores the primary colour.
                        clearButton.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN: {
                                        clearButton.setBackgroundColor(Color.parseColor(secondaryColor));
                                        SignatureView view = signatureView;
                                        view.path.reset();
                                        view.invalidate();
                                        ((PaymentFlow) view.listener).signaturePending = false;
                                        break;
                                    }
                                    case MotionEvent.ACTION_UP: {
                                        clearButton.setBackgroundColor(Color.parseColor(primaryColor));
                                        break;
                                    }
                                }
                                // Returning false leaves the event to the Button's own handling.
                                // Because a clickable button consumes ACTION_DOWN, the rest of the
                                // gesture, including ACTION_UP, still reaches this listener.
                                return false;
                            }
                        });

                        // The pad fills the container. The button row, in the secondary colour, is
                        // pinned to the bottom with Clear to the left of Continue, both pushed to
                        // the right.
                        RelativeLayout container = new RelativeLayout(context);
                        LinearLayout paint_buttons = new LinearLayout(context);
                        paint_buttons.setBackgroundColor(Color.parseColor(secondaryColor));

                        paint_buttons.setOrientation(LinearLayout.HORIZONTAL);
                        paint_buttons.setGravity(Gravity.RIGHT);
                        paint_buttons.setPadding(0, 15, 0, 15);

                        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        buttonParams.setMargins(0, 0, 10, 0);
                        paint_buttons.addView(clearButton, buttonParams);
                        paint_buttons.addView(continueButton, buttonParams);

                        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lparam.addRule(RelativeLayout.BELOW, signatureView.getId());

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        container.addView(signatureView, params);
                        container.addView(paint_buttons, lparam);
                        // Removes any earlier pad first, so repeated signatures do not stack views
                        // in the host layout.
                        signatureContainer.removeAllViews();
                        signatureContainer.addView(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    }
                });


            }

        } catch (
                Exception e) {
            // Failures here, such as a null colour code, go to ErrorReporter and not to a result.
            // Exceptions inside the posted Runnable happen later on the main thread and are
            // outside this catch.
            new ErrorReporter(e, " initializeSignatureView()", session);
        }

    }


    /**
     * This method ia for getting POSdevices list
     ***/

    public Set<BluetoothDevice> getPosDevices() {
        // Get the local Bluetooth adapter
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                .getBondedDevices();
        // Keeps only paired devices whose name starts with one of three fixed prefixes. The result
        // is a new set, empty when none match; selectDevice treats zero matches and several
        // matches differently.
        Set<BluetoothDevice> deviceSet = new HashSet<BluetoothDevice>();
        for (BluetoothDevice device : pairedDevices) {
            if (device.getName().startsWith("MPOS") || device.getName().startsWith("QPOS") || device.getName().startsWith("Mosambee ")) {
                deviceSet.add(device);
            }

        }
        return deviceSet;

    }

    @Override
    public boolean isReady() {
        // isReady reports true while the login has not expired.
        return !session.isLoginExpired();
    }


    /**
     * Sets both session.authCode2 and terminalId, so the next startTransaction call passes the
     * same value back into authCode2.
     */
    public void setUsername(String username) {
        session.authCode2 = username;
        terminalId = username;
    }


    /**
     * This method is for selecting the devices
     ***/
    public void selectDevice(Set<BluetoothDevice> pairedDevices) {
        try {
            // Without a connection mode no reader can be chosen. This is reported as MD15, the
            // same code used when several devices are paired.
            if (session.connectionMode == null) {
                session.setResultData("14",
                        false,
                        "MD15",
                        session.getFieldValue("MD15"),
                        "00",
                        "00", null);
            } else {
                // USB and serial ignore the device set entirely and connect with null.
                if (session.connectionMode.toLowerCase().equals("usb") || session.connectionMode.toLowerCase().equals("serial")) {
                    connectToDevice(null);
                } else {
                    // Bluetooth picks a device only when exactly one match is paired: one
                    // connects, none reports MD16, and two or more report MD15, so nothing
                    // connects automatically when several readers are paired. A null set throws
                    // here and goes to the catch.
                    if (pairedDevices.size() == 1) {
                        connectToDevice((BluetoothDevice) pairedDevices.toArray()[0]);
                    } else if (pairedDevices.size() == 0) {

                        session.setResultData("13",
                                false,
                                "MD16",
                                session.getFieldValue("MD16"),
                                "00",
                                "00",
                                null);
                    } else {

                        session.setResultData("14",
                                false,
                                "MD15",
                                session.getFieldValue("MD15"),
                                "00",
                                "00",
                                null);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReporter(e, " setList", session);
        }
    }

    @Override
    public String formatAmount(Double amount) {
        // String.format uses the device's default locale, so the decimal separator follows the
        // locale. These strings are later read back with a locale-aware parse in connectToDevice.
        // For example, 12.5 gives "12.50".
        return String.format("%.2f", amount);
    }

    @Override
    public String getSavedPassword() {
        Logger.logDebug("SAVED PASSWORD");
        // Reads from the static prefs and returns empty text when nothing was saved under the key.
        return prefs.getString("password", "");
    }

    @Override
    public String getSavedName() {
        // "name" is written by the OFFLINE_SIGN_IN success branch.
        return prefs.getString("name", "");
    }

    /**
     * Decides the next step once sign-in has succeeded. Payment types either post an invoice check
     * first, when cashbackEnabled is set (startTransaction copies it from onlineMode), or go
     * straight to connecting a reader. Any other state is posted to the server directly.
     */
    public final void checkDefaultPostType() {
        try {
            if (session.currentState.equals(PosApp.TransactionType.SALE)
                    || session.currentState.equals(PosApp.TransactionType.PRE_AUTH)
                    || session.currentState.equals(PosApp.TransactionType.CBWP)
                    || session.currentState.equals(PosApp.TransactionType.PWCB)
                    || session.currentState.equals(PosApp.TransactionType.CASH_WITHDRAWAL)
                    || session.currentState.equals(PosApp.TransactionType.BALANCE_ENQUIRY)) {
                // The CHECK_INVOICE case in handleSuccess later performs the same device selection
                // as the else branch below.
                if (session.cashbackEnabled) {
                    session.postTransaction(PosApp.TransactionType.CHECK_INVOICE);
                } else {
                    // connectionMode must be non-null here; a null value throws and is reported
                    // through the catch.
                    if (session.connectionMode.toLowerCase().equalsIgnoreCase("usb") || session.connectionMode.toLowerCase().equalsIgnoreCase("serial")) {
                        connectToDevice(null);
                    } else {
                        selectDevice(getPosDevices());
                    }
                }
            } else {
                // States outside the six payment types need no reader step here and are posted as
                // they are.
                session.postTransaction(session.currentState);
            }
        } catch (Exception e) {
            new ErrorReporter(e, " check default post type", session);
        }
    }


    /**
     * This method is for connecting to devices
     ***/
    public final void connectToDevice(BluetoothDevice device) {
        // Touches the reader only while the login is valid. With an expired login it reports MD62
        // only if the network is also down; with an expired login and a working network it returns
        // without any result.
        if (!session.isLoginExpired()) {
            PosApplication app = session;
            try {
                // Resets per-attempt result fields so that values from a previous transaction do
                // not leak into this attempt's results.
                app.responseText = "";
                app.transactionId = "0";
                app.referenceNo = "NA";
                Logger.logInfo("+++++++listItemClick");
                if (app.connectionMode != null && app.connectionMode.toLowerCase().equals("usb")) {
                    try {
                        // Uses the first device the scanner lists: its name keys deviceMap to get
                        // the USB device, which is then opened in CDC ACM mode. An empty list is
                        // reported as MD39.
                        ArrayList list = new UsbDeviceScanner().scan(app.appContext);
                        if (list.size() == 0) {
                            app.setResultData("deviceList == null---else", false, "MD39", app.getFieldValue("MD39"), "", "", null);
                        } else {
                            Logger.logInfo("+++++++USB");
                            app.deviceType = "QPOS";
                            String name = (String) ((CharSequence[]) list.toArray(new CharSequence[list.size()]))[0];
                            app.usbDevice = UsbDeviceScanner.deviceMap.get(name);
                            app.setCommunicationMode(PosController.CommunicationMode.USB_OTG_CDC_ACM);
                            app.deviceSession.openUsb(app.usbDevice);
                        }
                    } catch (IllegalArgumentException e) {
                        // An IllegalArgumentException from scanning or opening is reported as
                        // MD51; any other exception goes to ErrorReporter.
                        app.setResultData("USBBBBB", false, "MD51", app.getFieldValue("MD51"), "", "", null);
                    } catch (Exception e) {
                        new ErrorReporter(e, " usb communication", app);
                    }
                } else if (app.connectionMode != null && app.connectionMode.toLowerCase().equals("serial")) {
                    new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
                    try {
                        // Serial readers get a fixed device type and are started by two handler
                        // messages, 0 and then 2, sent in that order.
                        app.deviceType = "QPOS";
                        app.serialHandler.sendEmptyMessage(0);
                        app.serialHandler.sendEmptyMessage(2);
                    } catch (NoSuchMethodError e) {
                        // NoSuchMethodError is an Error, not an Exception, so it needs its own
                        // catch; it is reported as MD48.
                        app.setResultData("serial", false, "MD48", app.getFieldValue("MD48"), "", "", null);
                    } catch (Exception e) {
                        new ErrorReporter(e, "Serial communication", app);
                    }
                } else if (device != null && device.getName().startsWith("Mosambee")) {
                    // This prefix is tested before the controller branch below. Devices matching
                    // it get a directly connected RFCOMM socket read by a SocketReader thread, and
                    // connect() blocks the calling thread until it succeeds or fails.
                    try {
                        (app.bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                                .connect();
                    } catch (IOException e) {
                        try {
                            // On a connect failure the Bluetooth service is stopped. The outcome
                            // is then decided by isConnected() below, so a failed connect reports
                            // MD19.
                            app.bluetoothService.stop();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                    app.deviceName = device.getName();
                    if (!app.bluetoothSocket.isConnected()) {
                        app.setResultData("listItemClick", false, "MD19", app.getFieldValue("MD19"), "", "", null);
                    } else {
                        (app.readerThread = new Thread(new SocketReader(app))).start();
                    }
                } else if (device != null
                        && (device.getName().startsWith("MPOS") || device.getName().startsWith("QPOS"))) {
                    // Controller branch: the reader is driven through a PosController in Bluetooth
                    // mode, and its events go to the shared CardTradeHandler.
                    app.deviceType = "QPOS";
                    app.deviceAddress = device.getAddress();
                    app.deviceSession = PosController.getInstance(PosController.CommunicationMode.BLUETOOTH_2Mode);
                    Context listenerContext = app.appContext;
                    PosApplication instance = PosApplication.getInstance(app.appContext);
                    PosController controller = app.deviceSession;
                    // One CardTradeHandler is shared across connections. It is created only on the
                    // first Bluetooth connect and reused afterwards.
                    if (CardTradeHandler.instance == null) {
                        CardTradeHandler.instance = new CardTradeHandler(listenerContext, instance, controller, null);
                    }
                    app.readerListener = CardTradeHandler.instance;
                    if (app.deviceSession != null) {
                        app.deviceSession.setContext(app.appContext);
                        Handler handler = new Handler(Looper.getMainLooper());
                        app.deviceSession.initListener(handler, app.readerListener);
                        try {
                            // Drops any earlier socket reference and creates a new RFCOMM socket
                            // for this device; it is not connected here. A creation failure is
                            // reported but does not stop the steps below.
                            if (app.bluetoothSocket != null) {
                                app.bluetoothSocket = null;
                            }
                            app.bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                        } catch (Exception e) {
                            new ErrorReporter(e, " BLUETOOTH_UUID", app);
                        }
                        // An existing controller connection is closed first, so that the new
                        // attempt starts from a disconnected state.
                        if (app.deviceSession.isConnected()) {
                            app.deviceSession.disconnect();
                        }
                        app.sendHandlerMessage(1002);
                        CardTradeHandler listener = app.readerListener;
                        // Resets the handler's completed flag, then sets totalAmount to main
                        // amount plus cashback, both parsed with the default-locale NumberFormat:
                        // amount2 "100.00" and stage "20.00" give "120.00". Because the handler is
                        // reused, listener.controller is whatever was passed when it was first
                        // created. A ParseException falls to the catch below.
                        listener.completed = false;
                        double baseAmount = NumberFormat.getInstance().parse(listener.controller.amount2).doubleValue();
                        listener.totalAmount = String.format("%.2f", NumberFormat.getInstance().parse(listener.controller.stage).doubleValue() + baseAmount);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorReporter(e, " onclickListener", app);
            }
        } else if (!session.isNetworkConnected()) {
            showResult("Login Status check",
                    false,
                    "MD62",
                    getErrorText("MD62"),
                    "NA",
                    "NA",
                    null);
        }
    }


    @Override
    public String getErrorText(String errorCode) {
        // Looks up the text for a code through the session, the same lookup used for every MD code
        // in this class.
        return session.getFieldValue(errorCode);
    }

    @Override
    public boolean isOnline() {
        return session.isNetworkConnected();
    }

    @Override
    public void handleFailure(JSONObject response, PosApp.TransactionType connectionResponseType) {
        try {
            // A null response has nothing to decode and is reported as MD09 with no ids.
            if (response == null) {
                session.setResultData("15",
                        false,
                        "MD09",
                        session.getFieldValue("MD09"), null, null, null);
            } else {
                switch (connectionResponseType) {
                    case SALE:
                    case PWCB:
                    case CASH_WITHDRAWAL:
                    case BALANCE_ENQUIRY:
                    case EMI_SALE:
                        // Payment failures hide any visible signature pad, add the order and
                        // shipper ids back, and strip sessionId and DES3Key before the response is
                        // passed out as result 21.
                        if (signatureContainer != null && signatureContainer.getVisibility() == View.VISIBLE)
                            signatureContainer.setVisibility(View.GONE);

                        try {
                            response.put("orderId", orderId);
                            response.put("shipperId", shipperId);
                            response.remove("sessionId");
                            response.remove("DES3Key");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        session.setResultData("21",

                                false,
                                session.getJsonString(response, "responseCode"),
                                session.getJsonString(response, "message"),
                                session.transactionId,
                                session.getJsonString(response, "amount"),
                                response);

                        break;
                    case KEY_SYN_SIGN_IN:
                        if (signatureContainer != null && signatureContainer.getVisibility() == View.VISIBLE)
                            signatureContainer.setVisibility(View.GONE);
                        try {
                            response.put("orderId", orderId);
                            response.put("shipperId", shipperId);
                            response.remove("sessionId");
                            response.remove("DES3Key");
                            // Key-sync sign-in failures also drop cardRange from the response.
                            response.remove("cardRange");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        session.setResultData("21",
                                false,
                                session.getJsonString(response, "responseCode"),
                                session.getJsonString(response, "message"),
                                session.transactionId,
                                session.getJsonString(response, "amount"),

                                response);
                        break;
                    case DETAIL_RECEIPT:
                        response.remove("sessionId");
                        response.remove("DES3Key");
                        // Uses the session's transaction id rather than one read from the
                        // response.
                        session.setResultData("7",
                                false,
                                session.getJsonString(response, "responseCode"),
                                session.getJsonString(response, "message"),
                                session.transactionId,
                                null,
                                response);
                        break;
                    case CHANGE_PASSWORD:

                        response.remove("sessionId");
                        response.remove("DES3Key");

                        session.setResultData("7",
                                false,
                                session.getJsonString(response, "responseCode"),
                                session.getJsonString(response, "message"),
                                "NA",
                                "NA",
                                response);
                        break;
                    case REPRINT:
                        if (signatureContainer != null && signatureContainer.getVisibility() == View.VISIBLE)
                            signatureContainer.setVisibility(View.GONE);
                        response.remove("DES3Key");
                        response.remove("sessionId");
                        // Takes the transaction id from the response itself.
                        session.setResultData("19",
                                false,
                                session.getJsonString(response, "responseCode"),
                                session.getJsonString(response, "message"),
                                session.getJsonString(response, "transactionId"),
                                "",
                                response);
                        break;
                    case ENQUIRY_INVOICE:
                        response.remove("DES3Key");
                        response.remove("sessionId");
                        // Reports success true with the server's code and message, even though it
                        // arrives through the failure callback.
                        session.setResultData("18",
                                true,
                                session.getJsonString(response, "responseCode"),
                                session.getJsonString(response, "message"),
                                session.getJsonString(response, "transactionId"),
                                session.getJsonString(response, "amount"),
                                response);
                        break;

                    case OFFLINE_SIGN_IN:
                        // Even on failure, the merchant code and terminal id are written back to
                        // the session before Initialization Failed is reported.
                        session.label = activeFlow.merchantCode;
                        activeFlow.setUsername(terminalId);
                        session.setResultData("initializationSetup",
                                false,
                                "NA",
                                "Initialization Failed",
                                "NA",
                                "NA",
                                null);
                        break;


                    case CHECK_INVOICE:
                        response.remove("DES3Key");
                        response.remove("sessionId");
                        // Compared with one fixed error text. Any other message is dropped from
                        // the body and reported as result 17, success, with MD14 and its field
                        // text. The fixed text itself is reported as failure 16, carrying that
                        // message and no body.
                        String messsage = session.getJsonString(response, "message");
                        if (!messsage.equals("Error report. Please contact mosambee")) {
                            response.remove("message");
                            session.setResultData("17",
                                    true,
                                    "MD14",
                                    session.getFieldValue("MD14"),
                                    session.getJsonString(response, "transactionId"),
                                    session.getJsonString(response, "amount"),
                                    response);
                        } else {
                            session.setResultData("16",
                                    false,
                                    "MD14",
                                    messsage,
                                    session.getJsonString(response, "transactionId"),
                                    session.getJsonString(response, "amount"),
                                    null);
                        }
                        break;
                    case HAND_SHAKE:
                        if (signatureContainer != null && signatureContainer.getVisibility() == View.VISIBLE)
                            signatureContainer.setVisibility(View.GONE);
                        // Handshake failures report MD01 with its field text and no body.
                        session.setResultData("20",
                                false,
                                "MD01",
                                session.getFieldValue("MD01"),
                                null,
                                "",
                                null);
                        break;

                    default:

                        // Any other type is reported like a payment failure, but without adding
                        // the order ids or hiding the pad.
                        response.remove("sessionId");
                        response.remove("DES3Key");
                        session.setResultData("21",
                                false,
                                session.getJsonString(response, "responseCode"),
                                session.getJsonString(response, "message"),
                                session.transactionId,
                                session.getJsonString(response, "amount"),
                                response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter(e, " onFailure ", session);
        }
    }

    @Override
    public void handleSuccess(JSONObject response, PosApp.TransactionType connectionResponseType) {
        // Unlike handleFailure there is no null check or outer catch, so a null response throws in
        // any branch that reads it, and only some branches have their own try.
        switch (connectionResponseType) {
            case VOID:
            case TIP:
            case CASHBACK:
            case CASH:
            case CHEQUE:
                // Void, tip, cashback, cash and cheque successes share result 7 with the session's
                // transaction id.
                response.remove("sessionId");
                response.remove("DES3Key");
                session.setResultData("7",
                        true,
                        "NA",
                        session.getJsonString(response, "message"),
                        session.transactionId,
                        session.getJsonString(response, "amount"),
                        response);
                break;

            case PWCB:
            case SALE:
            case CBWP:
            case CASH_WITHDRAWAL:
            case BALANCE_ENQUIRY:
            case EMI_SALE:
                Logger.logInfo("SALE response received---------------------");
                try {
                    response.remove("sessionId");
                    response.put("orderId", orderId);
                    response.put("shipperId", shipperId);
                    // No signature view has ever been registered, so a required signature cannot
                    // be captured on screen.
                    if (!signatureRequested) {
                        Logger.logInfo("Inside isSignatureRequired Acmepay:  true");

                        // A required signature together with transactionMode "1" in the session's
                        // transaction map is reported as MD37 with no body.
                        if (session.getJsonString(response, "isSignatureRequired").equals("true")
                                && session.getTransactionMap().get("transactionMode").equals("1")) {
                            session.setResultData("2", false, "MD37", session.getFieldValue("MD37"), "", "", null);
                        } else {
                            // For CBWP and PWCB the server's amounts are replaced with the values
                            // this flow sent: amount 100 with PWCB cashback 20 gives amount
                            // "100.00" and cashBack "20.00".
                            if (session.currentState.equals(PosApp.TransactionType.CBWP) || session.currentState.equals(PosApp.TransactionType.PWCB)) {
                                if (response.has("cashBack"))
                                    response.remove("cashBack");
                                if (response.has("amount"))
                                    response.remove("amount");
                                response.put("cashBack", session.stage);
                                response.put("amount", session.amount2);
                            }
                            // emvData is removed from the local response only.
                            if (response.has("emvData"))
                                response.remove("emvData");
                            // This result is built from session.connection.json, not from the
                            // local response edited just above.
                            session.setResultData("3", true, "NA", session.getJsonString(session.connection.json, "message"),
                                    this.getTransactionId().toString(), session.getJsonString(session.connection.json, "amount"), session.connection.json);
                        }
                        // Cleared only on this no-view path, after the result has been reported.
                        session.transactionMap.clear();
                    } else {

                        // With a view registered and a signature required, handler message 1011 is
                        // sent and the pad is built. The Continue button later posts UPDATE_TC, so
                        // no result is reported here in this case.
                        if (session.getJsonString(response, "isSignatureRequired").equals("true")) {
                            Logger.logInfo("Inside isSignatureRequired:  true");
                            session.sendHandlerMessage(1011);
                            initializeSignatureView2(null, null, null);
                        } else {
                            Logger.logInfo("Inside isSignatureRequired:  false- ----"+session.currentState);
                            if (session.currentState.equals(PosApp.TransactionType.CBWP) || session.currentState.equals(PosApp.TransactionType.PWCB)) {
                                if (response.has("cashBack"))
                                    response.remove("cashBack");
                                if (response.has("amount"))
                                    response.remove("amount");
                                response.put("cashBack", session.stage);
                                response.put("amount", session.amount2);
                            }
                            if (response.has("emvData"))
                                response.remove("emvData");
                            // A balance enquiry reports session.acquirerCode both inside the
                            // message and as the amount.
                            if (connectionResponseType == PosApp.TransactionType.BALANCE_ENQUIRY)
                                session.setResultData("onSuccess Balance", true, "NA", "Your account balance is " + session.acquirerCode, this.getTransactionId().toString(), session.acquirerCode, response);
                            else
                                session.setResultData("1", true, "NA", session.getJsonString(response, "message"),
                                        this.getTransactionId().toString(), session.getJsonString(response, "amount"), response);
                        }
                    }
                } catch (Exception e) {
                    new ErrorReporter(e, " onsuccess()", session);
                }
                break;


            case CHECK_INVOICE:
                // The invoice check passed, so a reader is chosen using the same USB/serial rule
                // as checkDefaultPostType.
                if (!session.connectionMode.toLowerCase().equalsIgnoreCase("usb") && !session.connectionMode.toLowerCase().equalsIgnoreCase("serial")) {
                    selectDevice(getPosDevices());
                } else {
                    connectToDevice(null);
                }
                break;
            case SIGNATURE:
                try {
                    // Encodes the bytes captured by the Continue button; Base64.DEFAULT splits the
                    // text into lines.
                    response.put("signature", android.util.Base64.encodeToString(this.signature, android.util.Base64.DEFAULT));
                    response.remove("sessionId");
                    // Unlike the sale branch, existing cashBack and amount keys are overwritten by
                    // put instead of being removed first.
                    if (session.currentState.equals(PosApp.TransactionType.CBWP) || session.currentState.equals(PosApp.TransactionType.PWCB)) {
                        response.put("cashBack", session.stage);
                        response.put("amount", session.amount2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                session.setResultData("4", true, "NA", session.getJsonString(response, "message"),
                        this.getTransactionId().toString(), session.getJsonString(response, "amount"), response);
                break;

            case REPRINT:
                response.remove("DES3Key");
                response.remove("sessionId");
                try {
                    if (session.currentState.equals(PosApp.TransactionType.CBWP) || session.currentState.equals(PosApp.TransactionType.PWCB)) {
                        response.put("cashBack", session.stage);
                        response.put("amount", session.amount2);
                    }
                    response.put("orderId", orderId);
                    response.put("shipperId", shipperId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When printing is enabled the case breaks out after starting the print, so result
                // 6 below is reported only when printing is off. An empty response reports MD58
                // instead of printing.
                if (session.printEnabled) {
                    Context printContext = this.context;
                    if (response.length() == 0) {
                        session.setResultData("Print Receipt", false, "MD58", session.getFieldValue("MD58"), "NA", "NA", null);
                        break;
                    }
                    ReceiptPrinter printer = new ReceiptPrinter();
                    printer.session = session;
                    Logger.logInfo("----------buttonPrint--------");
                    // PrintStartTask is queued on the main looper, while the printing below runs
                    // on the current thread.
                    new Handler(Looper.getMainLooper()).post(new PrintStartTask(printer));
                    String model = Build.MODEL;
                    Logger.logDebug("Model " + model);
                    // Models with the first set of prefixes open a fixed serial device at 115200
                    // baud. The second set and all other models make the same print(context,
                    // response) call.
                    if (model.startsWith("SPPF-4") || model.startsWith("SPPL 4")
                            || model.startsWith("MT6737N") || model.startsWith("SPPF 4")) {
                        // 4G terminals print through the built-in serial port
                        Logger.logDebug("4G Print Start::::::" + model);
                        try {
                            printer.prepare(printContext);
                            printer.serialPort = PrinterInstance.getInstance(new File("dev/ttyMT2"), 115200, 0, 8, printer.portCallback);
                            DebugLog.write("dev/ttyMT2", 115200);
                            // Prints only if the port opened, and otherwise reports MD59. A
                            // NoSuchMethodError from the port code also reports MD59, while other
                            // exceptions propagate to the caller.
                            boolean opened = printer.serialPort.openConnection2();
                            Logger.logDebug("-----------" + opened);
                            if (opened && printer.serialPort != null) {
                                printer.printOverSerial(printer.serialPort, response);
                            } else {
                                printer.session.setResultData("Printer", false, "MD59", printer.session.getFieldValue("MD59"), "", "", null);
                            }
                        } catch (NoSuchMethodError e) {
                            Logger.logDebug("4G Error " + e);
                            PosApplication printerSession = printer.session;
                            printerSession.setResultData("Printer", false, "MD59", printerSession.getFieldValue("MD59"), "", "", null);
                        }
                    } else if (model.startsWith("SPPF-3") || model.startsWith("SPPL 3") || model.startsWith("Mosambee")) {
                        Logger.logDebug("3G Print Start::::::" + model);
                        printer.print(printContext, response);
                    } else {
                        Logger.logDebug("Default Print Start::::::" + model);
                        printer.print(printContext, response);
                    }
                    break;
                }
                session.setResultData("6", true, session.getJsonString(response, "responseCode"),
                        session.getJsonString(response, "message"), session.getJsonString(response, "transactionId"),
                        session.getJsonString(response, "amount"), response);
                break;

            case SIGN_IN:
            case FETCH_OFFLINE_KEY:
                // A completed sign-in or offline key fetch resumes the transaction that
                // startTransaction began.
                checkDefaultPostType();
                break;

            case UPI_PAY:
                response.remove("sessionId");
                response.remove("DES3Key");
                // Reports session.amount2, the amount this flow sent, rather than an amount from
                // the response.
                session.setResultData("UPI Collect",
                        true,
                        "NA",
                        session.getJsonString(response, "message"),
                        session.transactionId,
                        session.amount2,
                        response);
                break;

            case UPI_STATUS:
                response.remove("sessionId");
                response.remove("DES3Key");
                session.setResultData("UPI Transaction Status",
                        true,
                        "NA",
                        session.getJsonString(response, "message"),
                        session.transactionId,
                        session.getJsonString(response, "amount"),
                        response);
                break;
            case ENQUIRY_INVOICE:
                try {
                    response.put("orderId", orderId);
                    response.put("shipperId", shipperId);
                    if (session.currentState.equals(PosApp.TransactionType.CBWP) || session.currentState.equals(PosApp.TransactionType.PWCB)) {
                        response.put("cashBack", session.stage);
                        response.put("amount", session.amount2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.remove("sessionId");
                response.remove("DES3Key");
                // A successful invoice enquiry is reported as failure 5 with MD29 and no body, so
                // the edits made to the response above are not passed on.
                session.setResultData("5", false, "MD29", session.getFieldValue("MD29"), "", "", null);

                break;

            case OFFLINE_SIGN_IN:
                // Stores the merchant code and terminal id, then saves session.authCode2, which
                // setUsername has just set to terminalId, under both "name" and "username".
                PaymentFlow flow = activeFlow;
                session.label = flow.merchantCode;
                flow.setUsername(terminalId);
                prefs.edit().putString("name", session.authCode2).apply();
                prefs.edit().putString("username", session.authCode2).apply();
                session.setResultData("initializationSetup", true, "NA", "Initialization Complete", "NA", "NA", null);
                break;
            case PAY_BY_LINK:
                // The recipient in the message comes from session.payByLinkRecipient.
                session.setResultData("10 Payby link", true, "NA", "SMS/Email has been sent successfully to " + session.payByLinkRecipient + ".", session.transactionId, "", response);
                break;

            case CHANGE_PASSWORD:
                session.setResultData("8", true, "NA", session.getJsonString(response, "message"), "00", "00", response);
                break;
            case WALLET_HISTORY:
            case ADVANCE_HISTORY:
                session.setResultData("12",
                        true,
                        "NA",
                        "NA",
                        "00",
                        "",
                        response);
                break;

            case EMAIL_RECEIPT:
                session.setResultData("11",
                        true,
                        "NA",
                        "Email has been sent.",
                        session.transactionId,
                        "",
                        response);
                break;

            case SMS_RECEIPT:
                session.setResultData("10",
                        true,
                        "NA",
                        "SMS has been sent to null",
                        session.transactionId,
                        "",
                        response);
                break;

            case DETAIL_RECEIPT:
                response.remove("sessionId");
                response.remove("DES3Key");
                session.setResultData("9", true, "NA", "NA", session.transactionId, null, response);
                break;

            case BHARAT_QR:
                try {
                    response.remove("sessionId");
                    response.remove("DES3Key");
                    response.remove("qrFields");
                    // put returns the same JSONObject, so the amount is written into the response
                    // before it is passed on; the transaction-id slot gets session.tidText.
                    session.setResultData("qr_code", true, "NA", "Qr Generated successfully.", session.tidText, session.amount2, response.put("amount", session.amount2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                // Any other type is reported as success 13 with the response unchanged.
                session.setResultData("13", true, "NA", "NA", "00", "", response);
        }
    }

    public Long getTransactionId() {
        // Treats "NA" in any case as zero: "na" gives 0 and "12345" gives 12345. Any other
        // non-numeric id, or null, makes parseLong throw NumberFormatException.
        return Long.parseLong(!"NA".equalsIgnoreCase(session.transactionId) ? session.transactionId : "00");
    }

    /** The user (the app's user id) whose login the flow uses. */
    public void initUser(String userName) {
        this.userName = userName;
        // Writes the same user id into both session.username and session.authCode2.
        session.username = userName;
        session.authCode2 = userName;
        // Saves whatever the deviceAddress field holds at this moment, so that field should be set
        // before this call; getSavedDeviceAddress reads it back.
        prefs.edit().putString("deviceAddress", deviceAddress).apply();
    }

    public String getSavedUserName() {
        return session.getSavedUserName();
    }

    public String getSavedDeviceAddress() {
        // Returns empty text when no address has been saved.
        return prefs.getString("deviceAddress", "");
    }

    public boolean isSessionExpired() {
        // The same check as isReady, with the result inverted.
        return session.isLoginExpired();
    }
}
