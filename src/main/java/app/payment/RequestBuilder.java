/*
 * Builds the pipe-delimited request messages that the payment app sends to its host, and the URL
 * path for each one. A caller passes a transaction type to buildParams, which hands it to
 * buildRequestString. That method writes key=value| pairs read from the terminal object, and for
 * card payments appendEmvData adds and consumes entries of the shared transaction map `fields`.
 * buildPayloadMap then wraps the finished string in a name/value map and encrypts it according to
 * the flow step and network state. buildEndpointUrl maps the same transaction type to a path under
 * a configurable base URL. Every build first calls generateSignatureKey, which replaces
 * terminal.aesKey.
 */
package app.payment;

import app.connectivity.NetworkUtils;


import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * One builder is tied to one app context. It reads the terminal object and its transaction map,
 * and it writes back to both, so a single instance carries state from one build to the next.
 */
public class RequestBuilder {
    /**
     * Source of nearly every value in the requests, taken from appContext.getTransactionManager()
     * in the constructor.
     */
    public PosApplication terminal;
    /**
     * Stays empty until a card payment is built while the network is down. It then holds the local
     * reference from getPosModel(), and that value is also passed to terminal.onStatusUpdate.
     */
    public String billNumber = "";
    /**
     * The map returned by terminal.getTransactionMap() at construction. appendEmvData and
     * removeField delete entries from it while building, so whatever is left is what appendFields
     * sends.
     */
    public Map<String, String> fields = null;
    public PosApp appContext;

    /**
     * terminal must be assigned before fields, because the map is read from the terminal.
     */
    public RequestBuilder(PosApp appContext) {
        this.appContext = appContext;
        terminal = appContext.getTransactionManager();
        fields = terminal.getTransactionMap();
    }


    /**
     * Appends each remaining map entry as key=value| in the map's iteration order. For example,
     * {9F03=000000000000} adds "9F03=000000000000|". String concatenation turns a null value into
     * the text "null". The whole request string is then logged.
     */
    public StringBuilder appendFields(StringBuilder stringBuilder) {
        for (String key : fields.keySet()) {
            stringBuilder.append(key + "=" + fields.get(key));
            stringBuilder.append("|");
        }
        Logger.logDebug("Request String" + stringBuilder);
        return stringBuilder;
    }


    /**
     * Returns the payload map for one request. For CAPTURE_SIGNATURE and UPDATE_TC it puts a
     * freshly computed "image" entry over the one buildPayloadMap may already have written.
     * Redirection from SIGNATURE happens inside buildRequestString, so a call with SIGNATURE gets
     * the image from buildPayloadMap and not from these branches.
     */
    public HashMap<String, String> buildParams(PosApp.TransactionType flowStep, boolean isOffline) {
        Map<String, String> namevaluepairs = new HashMap<String, String>();

        // The empty map logged here is discarded, because the next line replaces it with the map
        // that buildRequestString returns.
        if (flowStep == PosApp.TransactionType.CAPTURE_SIGNATURE) {
            Logger.logDebug("$$$$$$" + namevaluepairs.toString());
            namevaluepairs = buildRequestString(flowStep, isOffline);
            namevaluepairs.put("image", terminal.encryptWithKey());
        } else if (flowStep == PosApp.TransactionType.UPDATE_TC) {
            Logger.logDebug("$$$$$$" + namevaluepairs.toString());
            namevaluepairs = buildRequestString(flowStep, isOffline);
            namevaluepairs.put("image", terminal.encryptWithKey());
        } else {
            namevaluepairs = buildRequestString(flowStep, isOffline);
        }
        // buildRequestString always returns what buildPayloadMap creates, which is a HashMap, so
        // this cast holds.
        return (HashMap<String, String>) namevaluepairs;
    }

    /**
     * Builds the pipe-delimited message for one transaction type and returns it already wrapped by
     * buildPayloadMap. Transaction types with no case here fall to default, so their message is
     * empty but still wrapped and encrypted like any other.
     */
    public HashMap buildRequestString(PosApp.TransactionType flowStep, boolean isOffline) {

        StringBuilder stringBuilder = new StringBuilder();
        // Creates a new key on terminal.aesKey before any field is read, so each request starts
        // with a key of its own.
        generateSignatureKey();
        // Decides both the log label and how buildPayloadMap wraps the message. Only the
        // SIGNATURE/UPDATE_TC branch changes it.
        PosApp.TransactionType toGoFlowStep = flowStep;


        switch (flowStep) {

            // Handshake and logon messages describe the device and not a user. The same Android id
            // fills both imeiNumber and osId, and imsiNumber is always the literal text null.
            case HAND_SHAKE:
            case INITIALIZATION_HAND_SHAKE:
            case LOGON:
                stringBuilder.append("imeiNumber=" + terminal.getAndroidId());
                stringBuilder.append("|");
                stringBuilder.append("osId=" + terminal.getAndroidId());
                stringBuilder.append("|");
                stringBuilder.append("applicationId=" + terminal.getProtocolVersion());
                stringBuilder.append("|");
                stringBuilder.append("imsiNumber=null");
                stringBuilder.append("|");
                // exponent and modulus are filled from getEncryptedSessionKey() and getAppKey()
                // respectively, whatever those return.
                stringBuilder.append("exponent=" + terminal.getEncryptedSessionKey());
                stringBuilder.append("|");
                stringBuilder.append("modulus=" + terminal.getAppKey());
                stringBuilder.append("|");
                stringBuilder.append("make=" + terminal.getManufacturerName());
                stringBuilder.append("|");
                stringBuilder.append("model=" + terminal.getDeviceModel());
                stringBuilder.append("|");
                stringBuilder.append("appVersion=" + terminal.getAppVersion());
                stringBuilder.append("|");
                stringBuilder.append("androidVersion=" + terminal.getOsVersion());
                stringBuilder.append("|");
                // Fixed at 17 here and in both login branches, whatever the appVersion field says.
                stringBuilder.append("versionCode=17");
                stringBuilder.append("|");
                break;
            // Merchant login identifies itself with the terminal's serial number as userName,
            // unlike SIGN_IN/LOGIN, which use the saved username.
            case LOGIN_MERCHANT:
            case RE_LOGIN:
                stringBuilder.append("userName=" + terminal.getSerialNumber());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("password=" + terminal.getPassword());
                stringBuilder.append("|");
                stringBuilder.append("appVersion=" + terminal.getAppVersion());
                stringBuilder.append("|");
                stringBuilder.append("versionCode=17");
                stringBuilder.append("|");
                stringBuilder.append("jarVersionCode=" + terminal.getLibraryVersion());
                stringBuilder.append("|");
                break;
            case CHANGE_PASSWORD:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("password=" + terminal.getPassword());
                stringBuilder.append("|");
                break;

            // All card payment types share one layout. It ends with the EMV data and every
            // leftover map entry, so this branch consumes the transaction map.
            case PARAMETERS_MAP:
            case PRINT_BALANCE_SLIP:
            case POS_MODEL_VERSION:
            case SALE:
            case PRE_AUTH:
            case CBWP:
            case PWCB:
            case CASH_WITHDRAWAL:
            case BALANCE_ENQUIRY:
            case EMI_SALE:
            case PAYMENT:
            case SUBSCRIPTION:
            case PAYMENT_RESPONSE:
            case PAYMENT_DIGIT_ECR:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                // Every "." is removed, so the value is read as minor units only when the string
                // has two decimals. For example, "125.50" becomes "12550", while "10.5" becomes
                // "105".
                stringBuilder.append("amount=" + terminal.getAmount().replace(".", ""));
                stringBuilder.append("|");
                // offline bills carry the local reference: billNumber:reference
                if (terminal.isNetworkConnected()) {
                    stringBuilder.append("billNumber=" + terminal.getBillSeq());
                    stringBuilder.append("|");
                } else {
                    // The local reference is stored in billNumber and reported through
                    // onStatusUpdate before it is sent. With bill sequence 42 and reference R7 the
                    // field reads "billNumber=42:R7".
                    billNumber = terminal.getPosModel();
                    terminal.onStatusUpdate(billNumber);
                    stringBuilder.append("billNumber=" + terminal.getBillSeq() + ":" + billNumber);
                    stringBuilder.append("|");
                }

                stringBuilder.append("transactionType=" + flowStep.getTransactionTypeId());
                stringBuilder.append("|");
                // removeField takes the entry out of the map, so appendFields does not send it a
                // second time. If the entry is missing, the value is empty.
                stringBuilder.append("terminalTxnResult=" + removeField("terminalTxnResult"));
                stringBuilder.append("|");
                stringBuilder.append("serialNumber=" + "QPOS" + terminal.getSessionKey2());
                stringBuilder.append("|");
                stringBuilder.append("cashbackAmount=" + terminal.getCashbackAmount().replace(".", ""));
                stringBuilder.append("|");
                stringBuilder.append("terminalType=" + terminal.getSessionKey());
                stringBuilder.append("|");
                // debitTxnFlag is sent only when isReady() is true. Otherwise the key is left out
                // entirely instead of being sent as 0.
                if (terminal.isReady()) {
                    stringBuilder.append("debitTxnFlag=1");
                    stringBuilder.append("|");

                }
                // Sends the same getPosModel() value that the offline branch uses as its local
                // reference.
                stringBuilder.append("TxnCount=PAYKIT" + terminal.getPosModel());
                stringBuilder.append("|");
                stringBuilder.append("transactionType=" + flowStep.getTransactionTypeId());
                stringBuilder.append("|");

                // Follows the caller's isOffline flag, which does not depend on
                // isNetworkConnected(). The two can therefore disagree within one message.
                if (isOffline) {
                    stringBuilder.append("isOffline=" + 1);
                    stringBuilder.append("|");
                } else {
                    stringBuilder.append("isOffline=" + 0);
                    stringBuilder.append("|");
                }
                stringBuilder.append("tgName=" + terminal.getTgName());
                stringBuilder.append("|");
                stringBuilder.append("custMobileNumber=" + terminal.getCustomerMobileNumber());
                stringBuilder.append("|");
                stringBuilder.append("jarVersionCode=" + terminal.getLibraryVersion());
                stringBuilder.append("|");


                // Must come after every explicit field, because appendEmvData ends by appending
                // all remaining map entries.
                stringBuilder = appendEmvData(stringBuilder);

                break;

            case QR:
                // For the generation of Sign key
                generateSignatureKey();
                // generateSignatureKey has just run a second time, so terminal.aesKey now holds a
                // different key from the one made at the start of the method.
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                // no card number is available for this step, so the request cannot be completed
                terminal.getCardNumber();
                throw new NullPointerException();
            // Both steps are sent as CAPTURE_SIGNATURE, which makes buildPayloadMap attach the
            // image and deviceId. If the transaction map still holds entries, the step becomes
            // UPDATE_TC.
            case SIGNATURE:
            case UPDATE_TC:

                toGoFlowStep = PosApp.TransactionType.CAPTURE_SIGNATURE;

                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("transactionId=" + terminal.getTransactionId());
                stringBuilder.append("|");

                // This is a second generateSignatureKey call. The key placed in the message is the
                // one left in terminal.aesKey, replacing the key made at the start of the method.
                stringBuilder.append("signatureKey=" + generateSignatureKey());
                stringBuilder.append("|");

                stringBuilder.append("TerminalTxnResult=" + terminal.getLastRefNumber());
                stringBuilder.append("|");

                // A non-empty map switches to UPDATE_TC. transactionTypeId and tcResult are only
                // read, not removed, so appendFields sends them again under their own keys. For
                // example, {transactionTypeId=2, tcResult=X} yields
                // "transactionType=2|tcResult=X|" and then "transactionTypeId=2|" and
                // "tcResult=X|" in map order.
                if (fields != null && fields.size() > 0) {
                    toGoFlowStep = PosApp.TransactionType.UPDATE_TC;
                    stringBuilder.append("transactionType=" + fields.get("transactionTypeId"));
                    stringBuilder.append("|");
                    stringBuilder.append("tcResult=" + fields.get("tcResult"));
                    stringBuilder.append("|");
                    stringBuilder = appendFields(stringBuilder);

                }
                // Stores the redirected step on the app context, so the app context records the
                // step actually sent, which may differ from the one requested.
                appContext.setCurrentFlowStep(toGoFlowStep);
                break;
            case TIP_REQ:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                // no card number is available for this step, so the request cannot be completed
                terminal.getCardNumber();
                throw new NullPointerException();
            // Unlike the other branches, sessionId here comes from appContext and not from the
            // terminal.
            case PAY_BALANCE_AMOUNT:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + appContext.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("transactionType=" + flowStep.getTransactionTypeId());
                stringBuilder.append("|");
                break;
            // The type (24), transaction id (0) and reqType (2) are fixed. Only the amount, date,
            // bill number and reference change from one request to the next.
            case PAYMENT_QR:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("transactionType=24");
                stringBuilder.append("|");
                stringBuilder.append("transactionId=0");
                stringBuilder.append("|");
                stringBuilder.append("txnAmount=" + terminal.getAmount().replace(".", ""));
                stringBuilder.append("|");
                stringBuilder.append("txnDate=" + terminal.getTransactionDate());
                stringBuilder.append("|");
                stringBuilder.append("billNumber=" + terminal.getBillSeq());
                stringBuilder.append("|");
                stringBuilder.append("reqType=2");
                stringBuilder.append("|");
                stringBuilder.append("referenceId=" + terminal.getReferenceId());
                stringBuilder.append("|");
                break;
            // Online, the void names the host transactionId. Offline, transactionId is blank and
            // the transaction is identified by the local getPosModel() reference in TxnCount.
            case VOID:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                if (terminal.isNetworkConnected()) {
                    stringBuilder.append("transactionId=" + terminal.getTransactionId());
                    stringBuilder.append("|");

                } else {
                    stringBuilder.append("transactionId= ");
                    stringBuilder.append("|");
                    stringBuilder.append("TxnCount=PAYKIT" + terminal.getPosModel());
                    stringBuilder.append("|");
                }
                Logger.logDebug("void unique reference Id in request msg:::" + terminal.getPosModel());
                stringBuilder.append("jarVersionCode=" + terminal.getLibraryVersion());
                stringBuilder.append("|");
                break;

            // Same layout as CHECK_INVOICE/ENQUIRY_INVOICE below. The bill sequence is sent as
            // invoiceNo.
            case ENQUIRY_RRN:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("invoiceNo=" + terminal.getBillSeq());
                stringBuilder.append("|");
                break;

            // The amount goes through the same "." removal as the payment branches.
            case REPRINT:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("transactionId=" + terminal.getTransactionId());
                stringBuilder.append("|");
                stringBuilder.append("amount=" + terminal.getAmount().replace(".", ""));
                break;


            case CHECK_INVOICE:
            case ENQUIRY_INVOICE:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("invoiceNo=" + terminal.getBillSeq());
                stringBuilder.append("|");
                break;

            // The batch number is a fixed literal, not read from the terminal.
            case BATCH_CLOSURE:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("bactchNo=" + "123457");
                stringBuilder.append("|");


                break;
            // listType is 0 when isAllTransactions() is true and 2 otherwise. The starting id is
            // always 0.
            case WALLET_HISTORY:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("id=0");
                stringBuilder.append("|");
                if (terminal.isAllTransactions()) {
                    stringBuilder.append("listType=0");
                    stringBuilder.append("|");
                } else {
                    stringBuilder.append("listType=2");
                    stringBuilder.append("|");
                }
                stringBuilder.append("numberOfTransaction=" + terminal.getNumberOfTransactions());
                stringBuilder.append("|");
                break;
            // The date range, type filter and limit all come straight from the terminal's history
            // getters, with no defaulting here.
            case ADVANCE_HISTORY:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("startDate=" + terminal.getStartDate());
                stringBuilder.append("|");
                stringBuilder.append("endDate=" + terminal.getEndDate());
                stringBuilder.append("|");
                stringBuilder.append("transactionTypeId=" + terminal.getHistoryTransactionTypeId());
                stringBuilder.append("|");
                stringBuilder.append("limit=" + terminal.getHistoryLimit());
                stringBuilder.append("|");
                break;
            case CHEQUE:
            case CASH:
                /*
                transactionType ->
                10	Cash,
		        11	Cheque
                transactionMode
                  -->4 (manual mode)
                 */
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                // chequeNumber and customerName are filled from getTerminalId() and
                // getBatchNumber(), whatever those return.
                stringBuilder.append("chequeNumber=" + terminal.getTerminalId());
                stringBuilder.append("|");
                stringBuilder.append("customerName=" + terminal.getBatchNumber());
                stringBuilder.append("|");
                // A null amount is sent as "amount=00". Otherwise the decimal point is removed, so
                // "250.00" becomes "25000".
                stringBuilder.append((terminal.getAmount() != null) ? "amount=" + terminal.getAmount().replace(".", "") : "amount=00");
                stringBuilder.append("|");
                stringBuilder.append("billNumber=" + terminal.getBillSeq());
                stringBuilder.append("|");
                // MobileNumber is always sent with an empty value.
                stringBuilder.append("MobileNumber=");
                stringBuilder.append("|");
                // Transaction type
                if (flowStep == PosApp.TransactionType.CASH) {
                    stringBuilder.append("transactionType=10");
                    stringBuilder.append("|");
                } else {
                    stringBuilder.append("transactionType=11");
                    stringBuilder.append("|");
                }
                stringBuilder.append("transactionMode=4");
                stringBuilder.append("|");
                stringBuilder.append("jarVersionCode=" + terminal.getLibraryVersion());
                stringBuilder.append("|");
                break;

            // E-mail, SMS and detail receipts share the user/location/session header. Each then
            // adds its target, if any, and the transactionId of the receipt.
            case EMAIL_RECEIPT:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("emailTo=" + terminal.getEmailTo());
                stringBuilder.append("|");
                stringBuilder.append("transactionId=" + terminal.getTransactionId());
                stringBuilder.append("|");

                break;

            case SMS_RECEIPT:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("mobileNumber=" + terminal.getReceiptMobileNumber());
                stringBuilder.append("|");
                stringBuilder.append("transactionId=" + terminal.getTransactionId());
                stringBuilder.append("|");
                break;


            case DETAIL_RECEIPT:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("transactionId=" + terminal.getTransactionId());
                stringBuilder.append("|");

                break;

            // txnMode is fixed at 0. The amount has its "." removed as in the card payments.
            case PAY_BY_LINK:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("amount=" + terminal.getAmount().replace(".", ""));
                stringBuilder.append("|");
                stringBuilder.append("billNumber=" + terminal.getBillSeq());
                stringBuilder.append("|");
                stringBuilder.append("transactionType=" + flowStep.getTransactionTypeId());
                stringBuilder.append("|");
                stringBuilder.append("txnMode=0");
                stringBuilder.append("|");
                // the customer contact is sent either as mobile number or as e-mail address
                if (terminal.isValidMobileNumber(terminal.getCustomerContact())) {
                    stringBuilder.append("custMobileNumber=" + terminal.getCustomerContact());
                    stringBuilder.append("|");
                } else if (terminal.isValidEmail(terminal.getCustomerContact())) {
                    stringBuilder.append("custEmailAddress=" + terminal.getCustomerContact());
                    stringBuilder.append("|");
                }
                break;

            // The bill sequence travels as description. bankId comes from getBankId(), whereas the
            // QR-code variant below uses getQrBankId().
            case UPI_PAY:
                Logger.logInfo("XXXX_TypeUPI = " + terminal.getUpiType());

                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("bankId=" + terminal.getBankId());
                stringBuilder.append("|");
                stringBuilder.append("amount=" + terminal.getAmount().replace(".", ""));
                stringBuilder.append("|");
                stringBuilder.append("description=" + terminal.getBillSeq());
                stringBuilder.append("|");
                stringBuilder.append("transactionType=" + flowStep.getTransactionTypeId());
                stringBuilder.append("|");
                stringBuilder.append("transactionId=" + terminal.getTransactionId());
                stringBuilder.append("|");
                break;

            case UPI_PAY_QR_CODE:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("bankId=" + terminal.getQrBankId());
                stringBuilder.append("|");
                stringBuilder.append("amount=" + terminal.getAmount().replace(".", ""));
                stringBuilder.append("|");
                stringBuilder.append("description=" + terminal.getBillSeq());
                stringBuilder.append("|");
                stringBuilder.append("transactionType=" + flowStep.getTransactionTypeId());
                stringBuilder.append("|");
                stringBuilder.append("transactionId=" + terminal.getTransactionId());
                stringBuilder.append("|");
                break;

            // bankId, amount and description are sent empty, so transactionId is the only field
            // that picks the transaction whose status is asked for.
            case UPI_STATUS:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("bankId=");
                stringBuilder.append("|");
                stringBuilder.append("amount=");
                stringBuilder.append("|");
                stringBuilder.append("description=");
                stringBuilder.append("|");
                stringBuilder.append("transactionType=" + flowStep.getTransactionTypeId());
                stringBuilder.append("|");
                stringBuilder.append("transactionId=" + terminal.getTransactionId());
                stringBuilder.append("|");

                break;

            // The card fields are read from the transaction map with get and not removed. A
            // missing entry is sent as the text "null", and terminalType is fixed.
            case CASHBACK:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("amount=" + terminal.getAmount().replace(".", ""));
                stringBuilder.append("|");
                stringBuilder.append("transactionType=1");
                stringBuilder.append("|");
                stringBuilder.append("transactionMode=" + terminal.getTransactionMap().get("transactionMode"));
                stringBuilder.append("|");
                stringBuilder.append("panData=" + terminal.getTransactionMap().get("cardNumber"));
                stringBuilder.append("|");
                stringBuilder.append("trackData=" + terminal.getTransactionMap().get("DFAE02"));
                stringBuilder.append("|");
                stringBuilder.append("ksnSread=" + terminal.getTransactionMap().get("DFAE03"));
                stringBuilder.append("|");
                stringBuilder.append("terminalType=QPOS");
                stringBuilder.append("|");
                break;


            // Both steps use one message and differ only in type: 1 for TMK_DOWNLOAD and 2 for
            // KEY_SYNC.
            case TMK_DOWNLOAD:
            case KEY_SYNC:
                stringBuilder.append("userId=" + terminal.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("sessionId=" + terminal.getSessionId());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");

                stringBuilder.append((flowStep == PosApp.TransactionType.TMK_DOWNLOAD) ? "type=1" : "type=2");
                stringBuilder.append("|");
                break;


            // SIGNUP and REFRESH_OFFLINE_KEY use fixed request types 1 and 2. FETCH_OFFLINE_KEY
            // takes its type from getTransactionMode(). All three take the user id from
            // appContext.
            case SIGNUP:
                stringBuilder.append("userId=" + appContext.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("requestType=1");
                break;

            case FETCH_OFFLINE_KEY:
                stringBuilder.append("userId=" + appContext.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("requestType=" + terminal.getTransactionMode());
                break;

            case REFRESH_OFFLINE_KEY:
                stringBuilder.append("userId=" + appContext.getUserId());
                stringBuilder.append("|");
                stringBuilder.append("requestType=2");
                break;

            // Uses the saved credentials instead of the serial number used by LOGIN_MERCHANT.
            case SIGN_IN:
            case LOGIN:
                stringBuilder.append("userName=" + terminal.getSavedUsername());
                stringBuilder.append("|");
                stringBuilder.append("latitude=" + terminal.getLatitude());
                stringBuilder.append("|");
                stringBuilder.append("longitude=" + terminal.getLongitude());
                stringBuilder.append("|");
                stringBuilder.append("password=" + terminal.getSavedPassword());
                stringBuilder.append("|");
                stringBuilder.append("appVersion=" + terminal.getAppVersion());
                stringBuilder.append("|");
                stringBuilder.append("versionCode=17");
                stringBuilder.append("|");
                stringBuilder.append("jarVersionCode=" + terminal.getLibraryVersion());
                stringBuilder.append("|");
                break;

            default:
                break;

        }

        // The log label is toGoFlowStep, which may differ from the requested flowStep after the
        // signature redirection.
        Logger.logInfo(toGoFlowStep + " @@@@@request------ " + terminal.buildDesKey(stringBuilder.toString()));
        // Wrapping is decided by toGoFlowStep, so SIGNATURE is encrypted and gets its image on the
        // CAPTURE_SIGNATURE or UPDATE_TC path.
        return buildPayloadMap(toGoFlowStep, stringBuilder.toString());

    }

    /**
     * Appends card and EMV data for the payment branches and rewrites parts of the map and
     * terminal state on the way. transactionMode must be in the map, because equals is called on
     * it directly at the mode-3 check.
     */
    public final StringBuilder appendEmvData(StringBuilder stringBuilder) {
        Logger.logDebug("EMV DATA::::::::::" + fields.keySet());
        // PIN-verified is set only when a PIN block longer than 10 characters is present and the
        // mode is neither 6 nor 7. Nothing here sets it back to false, so a true value from an
        // earlier request stays.
        if (fields.get("DFAE04") != null && fields.get("DFAE04").length() > 10 && !fields.get("transactionMode").equals("6") && !fields.get("transactionMode").equals("7")) {
            terminal.connected = true;
            Logger.logInfo("++++++++++++++ PIN VERIFIED TRUE+++++++++++++++");
        }
        String serviceCode = fields.get("serviceCode");
        Logger.logDebug("service code:::::" + serviceCode + "\nMode:::" + fields.get("transactionMode"));

        // For chip mode "1", the accountType entry is dropped and a summary of 9F26, 95 and
        // decoded 9F12 is stored. Missing tags become empty, so with 9F26=AB and 95=00 the text
        // begins "AC : AB-TVR : 00-APN : ".
        if ("1".equals(fields.get("transactionMode"))) {
            fields.remove("accountType");
            terminal.amountHex = "AC : " + (fields.get("9F26") != null ? fields.get("9F26") : "") + "-"
                    + "TVR : " + (fields.get("95") != null ? fields.get("95") : "") + "-"
                    + "APN : " + terminal.hexToString(fields.get("9F12") != null ? fields.get("9F12") : "");
            Logger.logDebug("TRANSACTIONDATA" + terminal.amountHex);
        } else {
            Logger.logDebug("TRANSACTION Type not chip" + terminal.amountHex);
            // Any other mode clears the summary, so a chip summary from an earlier request is not
            // carried over.
            terminal.amountHex = "";
        }
        // The category is set from the mode as received, before the mode-3 rewrite below.
        terminal.setCardCategory(fields.get("transactionMode"));
        // Mode 3 becomes 2 unless the service code starts with 2 or 6. Service code "201" keeps 3
        // and "101" becomes 2. serviceCode must be present for mode 3.
        if (fields.get("transactionMode").equals("3")) {
            if (!serviceCode.startsWith("2") && !serviceCode.startsWith("6")) {
                fields.put("transactionMode", "2");
            } else {
                fields.put("transactionMode", "3");
                Logger.logDebug("service code:::::" + "-------------");
            }
        }
        // These tags are removed as they are sent under new names, so appendFields does not send
        // them again. A missing tag gives an empty value, or hexToString("") for the cardholder
        // name.
        stringBuilder.append("cardHolderName=" + terminal.hexToString(removeField("5F20")));
        stringBuilder.append("|");
        stringBuilder.append("ksnSread=" + (removeField("DFAE03")));
        stringBuilder.append("|");
        stringBuilder.append("trackData=" + (removeField("DFAE02")));
        stringBuilder.append("|");

        stringBuilder.append("ksnPin=" + (removeField("DFAE05")));
        stringBuilder.append("|");
        stringBuilder.append("PINBlock=" + (removeField("DFAE04")));
        stringBuilder.append("|");
        stringBuilder.append("isPinVerified=" + terminal.connected);
        stringBuilder.append("|");
        // When 9F1E is missing, empty or ends in 0000, merchantName from index 4 onward is sent in
        // its place. merchantName must then have at least 4 characters. 9F1E itself stays in the
        // map, so a present value is also sent by appendFields.
        if (fields.get("9F1E") == null || fields.get("9F1E").length() == 0 || fields.get("9F1E").endsWith("0000")) {
            stringBuilder.append("9F1E=" + terminal.merchantName.substring(4));
            stringBuilder.append("|");

        }
        // Placed before appendFields, so a missing 9F03 is always sent as twelve zeros.
        if (fields.get("9F03") == null) {
            fields.put("9F03", "000000000000");
        }
        stringBuilder = appendFields(stringBuilder);


        return stringBuilder;

    }


    /**
     * Wraps the plain message for sending. Three handshake-type steps send it unencrypted.
     * Signature steps add the image and deviceId and use encryptRequest2. Every other step chooses
     * its encryption by network state.
     */
    public HashMap<String, String> buildPayloadMap(PosApp.TransactionType flowStep, String requestMessage) {
        Map<String, String> namevaluepairs = new HashMap<String, String>();

        // Only HAND_SHAKE, INITIALIZATION_HAND_SHAKE and KEY_SYNC send plain text. LOGON shares
        // the handshake message but is not listed here, so it goes to the encrypted branch.
        if (flowStep == PosApp.TransactionType.HAND_SHAKE) {
            namevaluepairs.put("requestMessage", requestMessage);
        } else if (flowStep == PosApp.TransactionType.INITIALIZATION_HAND_SHAKE) {
            namevaluepairs.put("requestMessage", requestMessage);
        } else if (flowStep == PosApp.TransactionType.KEY_SYNC) {
            namevaluepairs.put("requestMessage", requestMessage);
        } else if (flowStep == PosApp.TransactionType.CAPTURE_SIGNATURE) {
            namevaluepairs.put("image", terminal.encryptWithKey());
            namevaluepairs.put("deviceId", terminal.getOfflineDeviceId());
            String s = terminal.encryptRequest2(requestMessage);
            namevaluepairs.put("requestMessage", s);
        } else if (flowStep == PosApp.TransactionType.UPDATE_TC) {
            namevaluepairs.put("image", terminal.encryptWithKey());
            namevaluepairs.put("deviceId", terminal.getOfflineDeviceId());
            String s = terminal.encryptRequest2(requestMessage);
            namevaluepairs.put("requestMessage", s);
        } else {


            // While online, requests carry the deviceId and use encryptRequest2.
            if (terminal.isNetworkConnected()) {
                namevaluepairs.put("deviceId", terminal.getOfflineDeviceId());
                namevaluepairs.put("requestMessage", terminal.encryptRequest2(requestMessage));

            } else {
                Logger.logDebug("OFFLINE REQUEST ENCRYPTION+++++++++++++++");
                String encryptedString = "";
                try {
                    encryptedString = terminal.encryptRequest(requestMessage);
                } catch (Exception e) {
                    Logger.logInfo("Exception while saving request" + e.getMessage());
                    e.printStackTrace();
                    Logger.logInfo("inside catch:::: called doHandshake()");
                    terminal.setResultData("Offline Transaction", false, "MD56", terminal.getFieldValue("MD56"), "NA", terminal.amount2, null);

                }
                namevaluepairs.put("requestMessage", encryptedString);
            }


        }


        Logger.logDebug("namevalue pairs :" + namevaluepairs);
        return (HashMap<String, String>) namevaluepairs;
    }

    /**
     * Returns a map value and deletes it in one step, so a field is sent only once. A missing key
     * or a second call for the same key returns "" and never null.
     */
    public final String removeField(String key) {
        String returnValue = fields.remove(key);
        if (returnValue == null) {
            returnValue = "";
        }
        return returnValue;
    }


    /**
     * Makes a new DES key, stores it in terminal.aesKey and returns it as Base64 without line
     * breaks. The 8-byte key encodes to 12 characters. Each call replaces the key left by the
     * previous call.
     */
    public String generateSignatureKey() {
        String encodedKey;
        KeyGenerator keyGen = null;
        try {
            keyGen = KeyGenerator.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        SecretKey key = keyGen.generateKey();
        terminal.aesKey = key;

        encodedKey = android.util.Base64.encodeToString(key.getEncoded(), android.util.Base64.NO_WRAP);

        return encodedKey;
    }

    /**
     * Maps a transaction type to the base URL plus a path. Several types share one path, for
     * example every card payment goes to /paymentMerged. Types with no case return the base alone.
     */
    public String buildEndpointUrl(PosApp.TransactionType flowStep) {

        String ivString = terminal.buildDefaultKey();
        // The vendor host is hidden in keyString and is not decoded: the setting mpos.host.url gives it.
        String keyString = "W3HR1dLBPCxPPg4j12gM8unFg6HSRVMuQmBaz5AOVaw=";
        // With the mpos.host.url system property unset, the base is empty and only the path is
        // returned, for example "/login".
        String endpoint = System.getProperty("mpos.host.url", "");
        StringBuilder stringBuilderEndpoint = new StringBuilder(endpoint);

        switch (flowStep) {
            case LOGIN_MERCHANT:
            case RE_LOGIN:
            case SIGN_IN:
            case LOGIN:
                stringBuilderEndpoint.append("/login");
                break;
            case REPRINT:
                stringBuilderEndpoint.append("/salecomplete");
                break;
            // RESET_PIN, PARAMETER_DOWNLOAD, BATCH_CLEAR, BATCH_UPDATE_TC and UPI_VERIFY_VPA have
            // paths here but no branch in buildRequestString, so their message body is empty.
            case RESET_PIN:
                stringBuilderEndpoint.append("/resetpin");
                break;
            case CHECK_INVOICE:
            case ENQUIRY_INVOICE:
                stringBuilderEndpoint.append("/invoiceCheck");
                break;
            case ENQUIRY_RRN:
                stringBuilderEndpoint.append("/invoiceCheck");
                break;
            case CHANGE_PASSWORD:
                stringBuilderEndpoint.append("/changepassword");
                break;
            case HAND_SHAKE:
            case LOGON:
            case INITIALIZATION_HAND_SHAKE:
                stringBuilderEndpoint.append("/handshake");
                break;
            case PARAMETER_DOWNLOAD:
                stringBuilderEndpoint.append("/parameterDownload");
                break;
            case FETCH_OFFLINE_KEY:
            case SIGNUP:
            case REFRESH_OFFLINE_KEY:
                stringBuilderEndpoint.append("/fetchOfflineKey");
                break;
            case PARAMETERS_MAP:
            case PRINT_BALANCE_SLIP:
            case POS_MODEL_VERSION:
            case SUBSCRIPTION:
            case PAYMENT_RESPONSE:
            case PAYMENT_DIGIT_ECR:
                stringBuilderEndpoint.append("/paymentMerged");
                break;
            case EMAIL_RECEIPT:
                stringBuilderEndpoint.append("/email");
                break;
            case SMS_RECEIPT:
                stringBuilderEndpoint.append("/sms");
                break;
            case VOID:
                stringBuilderEndpoint.append("/void");
                break;
            case BATCH_CLEAR:
                stringBuilderEndpoint.append("/history");
                break;
            case BATCH_UPDATE_TC:
                stringBuilderEndpoint.append("/history");
                break;
            case WALLET_HISTORY:
                stringBuilderEndpoint.append("/history");
                break;
            case ADVANCE_HISTORY:
                stringBuilderEndpoint.append("/advancedHistory");
                break;
            case DETAIL_RECEIPT:
                stringBuilderEndpoint.append("/detailreceipt");
                break;

            // QR posts to /addsignature.
            case QR:
                stringBuilderEndpoint.append("/addsignature");
                break;
            case SIGNATURE:
            case UPDATE_TC:
                stringBuilderEndpoint.append("/updateTCMerged");
                break;
            // The path depends on isCashbackAllowed() at call time, so that value should match
            // when the request is built and when it is sent.
            case CASHBACK:
                if (terminal.isCashbackAllowed())
                    stringBuilderEndpoint.append("/cashback/enquiry");
                else
                    stringBuilderEndpoint.append("/paymentMerged");

                break;
            case TIP_REQ:
                stringBuilderEndpoint.append("/tip");

                break;
            case TMK_DOWNLOAD:
            case KEY_SYNC:
                stringBuilderEndpoint.append("/logon");
                break;
            case CASH:
            case CHEQUE:
                stringBuilderEndpoint.append("/cashcheque");
                break;
            case PAYMENT_QR:
                stringBuilderEndpoint.append("/qr/checkStatus");
                break;
            case SALE:
            case PRE_AUTH:
            case CBWP:
            case PWCB:
            case CASH_WITHDRAWAL:
            case BALANCE_ENQUIRY:
            case EMI_SALE:
            case PAYMENT:
                stringBuilderEndpoint.append("/paymentMerged");
                break;
            // Batch closure posts to /settletransaction.
            case BATCH_CLOSURE:
                stringBuilderEndpoint.append("/settletransaction");
                break;

            case PAY_BALANCE_AMOUNT:
                stringBuilderEndpoint.append("/qr/qrFields");
                break;

            case PAY_BY_LINK:
                stringBuilderEndpoint.append("/payByLink");
                break;

            case UPI_PAY:
                stringBuilderEndpoint.append("/upiCollectReq");
                break;

            case UPI_PAY_QR_CODE:
                stringBuilderEndpoint.append("/upiGenerateQRCodeURI");
                break;

            case UPI_STATUS:
                stringBuilderEndpoint.append("/upiTxnStatusReq");
                break;

            case UPI_VERIFY_VPA:
                stringBuilderEndpoint.append("/upiCheckVPAReq");
                break;

            // Unlisted types get no path, so the request goes to the bare base URL.
            default:
                break;
        }
        return stringBuilderEndpoint.toString();
    }


}
