package app.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The payment SDK's host flow: builds the request of a step, posts it to the vendor host, decrypts
 * the reply and hands it to the controller.
 */
public class PosApp {

    /** The steps of the host dialogue, with the type id each sends. */
    public enum TransactionType {
        SALE, PRE_AUTH, CBWP, PWCB, CASH_WITHDRAWAL, BALANCE_ENQUIRY, TIP, EMI_SALE, CHECK_INVOICE, SIGN_IN, OFFLINE_SIGN_IN,
        KEY_SYN_SIGN_IN, HAND_SHAKE, INITIALIZATION_HAND_SHAKE, LOGON, LOGIN, LOGIN_MERCHANT, RE_LOGIN, CHANGE_PASSWORD, RESET_PIN,
        PARAMETERS_MAP, PARAMETER_DOWNLOAD, PRINT_BALANCE_SLIP, POS_MODEL_VERSION, PAYMENT, SUBSCRIPTION, PAYMENT_RESPONSE,
        PAYMENT_DIGIT_ECR, QR, SIGNATURE, CAPTURE_SIGNATURE, TIP_REQ, PAY_BALANCE_AMOUNT, PAYMENT_QR, VOID, ENQUIRY_RRN, REPRINT,
        ENQUIRY_INVOICE, BATCH_CLOSURE, BATCH_CLEAR, BATCH_UPDATE_TC, WALLET_HISTORY, ADVANCE_HISTORY, CHEQUE, CASH, EMAIL_RECEIPT,
        SMS_RECEIPT, DETAIL_RECEIPT, PAY_BY_LINK, UPI_PAY, UPI_PAY_QR_CODE, UPI_STATUS, UPI_VERIFY_VPA, CASHBACK, TMK_DOWNLOAD,
        KEY_SYNC, KEY_SYNC_OFFLINE, SIGNUP, FETCH_OFFLINE_KEY, INITIALIZATION_FETCH_OFFLINE_KEY, REFRESH_OFFLINE_KEY, OFFLINE_POST,
        UPDATE_TC, TRANSACTION_RECEIPT, BHARAT_QR, UPI_QR;

        /** The host's transaction type: the payment mode's type id of a withdrawal, enquiry or cashback step, else the sale's. */
        public int getTransactionTypeId() {
            switch (this) {
                case CASH_WITHDRAWAL:
                    return PaymentMode.CASH_WITHDRAWAL.typeId;
                case BALANCE_ENQUIRY:
                    return PaymentMode.BALANCE_ENQUIRY.typeId;
                case CBWP:
                    return PaymentMode.CBWP.typeId;
                case PWCB:
                    return PaymentMode.PWCB.typeId;
                default:
                    return PaymentMode.SALE.typeId;
            }
        }
    }

    public static PosApp holder = new PosApp();
    public static PosApp instance = holder;
    public static PosApp defaultFlow = holder;

    public PosApplication application;
    public PosApplication controller;
    public PosApplication transactionManager;
    public Context context;
    public TransactionType type;
    public TransactionType currentStep;

    public PosApplication getTransactionManager() {
        return application;
    }

    public PosApplication getPosApplication() {
        return application;
    }

    public String getSessionId() {
        return application.decryptSessionId();
    }

    public String getUserId() {
        return application.getUserId();
    }

    public void setCurrentFlowStep(TransactionType step) {
        currentStep = step;
    }

    /** Posts the step's request on a worker thread; the reply comes back through onEvent. */
    public void startFlow(TransactionType step) {
        transactionManager = controller = application;
        type = step;
        currentStep = step;
        RequestBuilder builder = new RequestBuilder(this);
        HashMap<String, String> params = builder.buildParams(step, false);
        String url = builder.buildEndpointUrl(step);
        new Thread(() -> {
            String reply = new OfflinePostTask(params, url, "", application).postRequest(url, params);
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    onEvent(reply);
                } catch (JSONException e) {
                    new ErrorReporter(e, " startFlow", application);
                }
            });
        }).start();
    }

    /** Decrypts the host's reply with the session key and hands it to the controller. */
    public void onEvent(String reply) throws JSONException {
        if (reply == null || reply.isEmpty()) {
            application.setResultData("startFlow", false, "MD20", application.getFieldValue("MD20"), "", "", null);
            return;
        }
        if (currentStep == TransactionType.HAND_SHAKE) {
            // The handshake answers the terminal's main key, wrapped in the transport key; the login follows.
            if (application.processKeyResponse(reply) == null) {
                application.setResultData("handshake", false, "MD06", application.getFieldValue("MD06"), "", "", null);
                return;
            }
            application.checkLogin();
            return;
        }
        JSONObject data = application.parseEncryptedResponse(reply);
        if (data == null) data = new JSONObject().put("result", "failure").put("message", reply);
        TransactionMessage message = TransactionMessage.fromCode(data.optString("result"));
        message.json = data;
        message.data = data;
        message.description = data.optString("message");
        message.message = message.description;
        switch (currentStep) {
            case SALE:
            case CASH_WITHDRAWAL:
            case BALANCE_ENQUIRY:
            case CBWP:
            case PWCB:
            case PRE_AUTH:
            case EMI_SALE:
                application.handleTransactionResult2(message);
                break;
            case UPDATE_TC:
                application.handleTransactionResult(message);
                break;
            default:
                application.handleResponse(message);
        }
    }
}
