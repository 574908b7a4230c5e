package app.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.model.B2BUser;

/**
 * The app's own static helpers that every module shares: the connectivity check and the bodies of
 * its requests.
 */
public class NetworkUtils {

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The login request, with the field names that VerifyOtpSheet's login after sign-up sends.
     */
    public static String buildLoginBody(String username, String password) throws JSONException {
        return new JSONObject().put("b2b_user_login_name", username).put("b2b_user_login_password", password)
                .put("b2b_user_login_type", 1).toString();
    }

    /**
     * The OTP generate (empty otp) and verify request for a mobile number: {"mobile","mobile_otp"}.
     */
    public static String buildOtpBody(String mobile, String otp) throws JSONException {
        return new JSONObject().put("mobile", mobile).put("mobile_otp", otp).toString();
    }

    /**
     * The change-password request: {"new_password"}; the account comes from the bearer token.
     */
    public static String buildChangePasswordBody(String newPassword) throws JSONException {
        return new JSONObject().put("new_password", newPassword).toString();
    }

    /**
     * The KYC update request that attaches an uploaded file to a KYC document:
     * {"file_id","kyc_document_id","is_active"}.
     */
    public static String buildKycUpdateBody(int fileId, int kycDocumentId, boolean active) throws JSONException {
        return new JSONObject().put("file_id", fileId).put("kyc_document_id", kycDocumentId).put("is_active", active).toString();
    }

    /**
     * The sign-up OTP request, sent to the mobile, the e-mail or both (an empty value skips that
     * channel): {"mobile","email"}.
     */
    public static String buildSignupOtpBody(String mobile, String email) throws JSONException {
        return new JSONObject().put("mobile", mobile).put("email", email).toString();
    }

    /**
     * The sign-up OTP check, one channel at a time (the other's values empty):
     * {"mobile","mobile_otp","email","email_otp"}.
     */
    public static String buildSignupOtpVerifyBody(String mobile, String mobileOtp, String email, String emailOtp) throws JSONException {
        return new JSONObject().put("mobile", mobile).put("mobile_otp", mobileOtp)
                .put("email", email).put("email_otp", emailOtp).toString();
    }

    /**
     * The new account from the contact-details step.
     */
    public static String buildSignupBody(B2BUser user) throws JSONException {
        return new JSONObject().put("email", user.email).put("mobile", user.mobile)
                .put("password", user.password).put("invite_code", user.inviteCode)
                .put("pincode", user.pincode).put("pincode_id", user.pincodeId)
                .put("user_pin", user.userPin).put("latitude", user.latitude).put("longitude", user.longitude)
                .put("approval_status", user.approvalStatus).put("kyc_status", user.kycStatus)
                .put("active_status", user.activeStatus).toString();
    }

    /**
     * The personal-details step; the account comes from the bearer token.
     */
    public static String buildPersonalDetailsBody(B2BUser user) throws JSONException {
        return new JSONObject().put("first_name", user.firstName).put("last_name", user.lastName)
                .put("date_of_birth", user.dateOfBirth).put("address", user.address)
                .put("pincode_id", user.addressPincode).put("pan", user.pan).toString();
    }

    /**
     * The business-details step; the account comes from the bearer token.
     */
    public static String buildBusinessDetailsBody(B2BUser user) throws JSONException {
        return new JSONObject().put("business_name", user.businessName).put("address", user.address)
                .put("pincode_id", user.pincode).put("gst", user.gst).put("pan", user.pan)
                .put("bank_name", user.bankName).put("bank_code", user.bankCode).put("ifsc", user.ifsc)
                .put("account_holder_name", user.accountHolder).put("account_number", user.accountNumber).toString();
    }

    /** Body of the mini-ATM cash withdrawal initiate request. */
    public static String buildCashWithdrawalBody(int amount, String mobile, String remark, boolean isBalanceEnquiry) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("amount", amount);
        body.put("mobile", mobile);
        body.put("remark", remark);
        body.put("is_balance_enquiry", isBalanceEnquiry);
        return body.toString();
    }

    /** Body of the mini-ATM transaction update: the card result and its hash. */
    public static String buildMposUpdateBody(String referenceNumber, String cardNumber, String transactionId, String amount, String hash, String status) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("reference_number", referenceNumber);
        body.put("card_number", cardNumber);
        body.put("transaction_id", transactionId);
        body.put("amount", amount);
        body.put("hash", hash);
        body.put("status", status);
        return body.toString();
    }

    /** The card-reader SDK's 3DES (DESede/ECB/PKCS5) of text under a 48-hex-digit key, as Base64. */
    public static String encrypt3Des(String keyHex, String plain) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(common.codec.ByteUtils.hexToBytes(keyHex), "DESede"));
            return android.util.Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reverse of encrypt3Des. */
    public static String decryptValue(String keyHex, String encrypted) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(common.codec.ByteUtils.hexToBytes(keyHex), "DESede"));
            return new String(cipher.doFinal(android.util.Base64.decode(encrypted, android.util.Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encryptTxnData(String keyHex, String plain) {
        return encrypt3Des(keyHex, plain);
    }

    public static String decryptTxnData(String keyHex, String encrypted) {
        return decryptValue(keyHex, encrypted);
    }

    /** SHA-256 of the text as hex. */
    public static String digest(String text) {
        try {
            return common.codec.ByteUtils.bytesToHex(java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PIN's salted digest for storage: a random 16-byte salt and PBKDF2 (HMAC-SHA1, 10000 rounds) of the PIN, as hex "salt:hash". */
    public static String digestPin(String pin) {
        try {
            byte[] salt = common.codec.ByteUtils.randomBytes(16);
            byte[] hash = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new javax.crypto.spec.PBEKeySpec(pin.toCharArray(), salt, 10000, 256)).getEncoded();
            return common.codec.ByteUtils.bytesToHex(salt) + ":" + common.codec.ByteUtils.bytesToHex(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits BER-TLV hex into tag/value pairs (constructed tags are kept whole). */
    public static java.util.List<app.payment.StringPair> splitTlv(String hex) {
        java.util.List<app.payment.StringPair> pairs = new java.util.ArrayList<>();
        int i = 0;
        try {
            while (i + 4 <= hex.length()) {
                int tagEnd = i + 2;
                if ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
                    while ((Integer.parseInt(hex.substring(tagEnd, tagEnd + 2), 16) & 0x80) != 0) tagEnd += 2;
                    tagEnd += 2;
                }
                int len = Integer.parseInt(hex.substring(tagEnd, tagEnd + 2), 16);
                int valueStart = tagEnd + 2;
                if (len > 0x80) {
                    int count = len & 0x7F;
                    len = Integer.parseInt(hex.substring(valueStart, valueStart + 2 * count), 16);
                    valueStart += 2 * count;
                }
                app.payment.StringPair pair = new app.payment.StringPair();
                pair.first = hex.substring(i, tagEnd);
                pair.second = hex.substring(valueStart, valueStart + 2 * len);
                pairs.add(pair);
                i = valueStart + 2 * len;
            }
        } catch (RuntimeException e) {
            return pairs;
        }
        return pairs;
    }

    public static void saveQrData(Context context, String data) {
        context.getSharedPreferences("com.mosambee.mpos", Context.MODE_PRIVATE).edit().putString("qrData", data).apply();
    }

    public static String readQrData(Context context) {
        return context.getSharedPreferences("com.mosambee.mpos", Context.MODE_PRIVATE).getString("qrData", "");
    }

    /** The UPI reference of a QR: its tag 07 value followed by the mode. */
    public static String buildUpiReference(String tag07, String mode) {
        return tag07 + mode;
    }

    /** CRC-16/CCITT-FALSE of the text as four hex digits (the EMV QR checksum). */
    public static String computeCrc(String text) {
        int crc = 0xFFFF;
        for (byte b : text.getBytes()) {
            crc ^= (b & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return String.format("%04X", crc & 0xFFFF);
    }

    /**
     * A service-pack purchase: the product or combo, its price in coins and money, and whether the
     * wallet (true) or the coins (false) pay for it.
     */
    public static String buildPurchaseBody(int productId, int coins, double amount, boolean isCombo, boolean byAmount,
                                           boolean active, String remarks, String source) throws JSONException {
        return new JSONObject().put("product_id", productId).put("coins", coins).put("amount", amount)
                .put("is_combo", isCombo).put("pay_by_amount", byAmount).put("is_active", active)
                .put("remarks", remarks).put("source", source).toString();
    }

    /**
     * A bank account for wallet withdrawals: {"bank_code","bank_name","ifsc","account_number",
     * "account_holder"}.
     */
    public static String buildAddBankBody(String bankCode, String bankName, String ifsc, String accountNumber,
                                          String accountHolder) throws JSONException {
        return new JSONObject().put("bank_code", bankCode).put("bank_name", bankName).put("ifsc", ifsc)
                .put("account_number", accountNumber).put("account_holder", accountHolder).toString();
    }

    /**
     * The recharge request of the mobile and DTH forms: {"amount","number","operator_id","circle_id",
     * "channel","service"}.
     */
    public static String buildRechargeBody(int amount, String number, int operatorId, int circleId, String channel, String service) throws JSONException {
        return new JSONObject().put("amount", amount).put("number", number).put("operator_id", operatorId)
                .put("circle_id", circleId).put("channel", channel).put("service", service).toString();
    }

    /**
     * A gateway top-up: {"amount","payment_mode","service_charge"}; the deposit answers with the
     * payment-initiate request.
     */
    public static String buildDepositBody(int amount, int paymentMode, double serviceCharge) throws JSONException {
        return new JSONObject().put("amount", amount).put("payment_mode", paymentMode).put("service_charge", serviceCharge).toString();
    }

    /**
     * An offline (bank) deposit request: {"amount","payment_mode","bank_id","deposit_date",
     * "transfer_mode","remark"}.
     */
    public static String buildOfflineDepositBody(int amount, int paymentMode, String bankId, String depositDate,
                                                 String transferMode, String remark) throws JSONException {
        return new JSONObject().put("amount", amount).put("payment_mode", paymentMode).put("bank_id", bankId)
                .put("deposit_date", depositDate).put("transfer_mode", transferMode).put("remark", remark).toString();
    }

    /**
     * A report request: {"report_type","from_date","to_date"}.
     */
    public static String buildRequestBody(String reportType, String fromDate, String toDate) throws JSONException {
        return new JSONObject().put("report_type", reportType).put("from_date", fromDate).put("to_date", toDate).toString();
    }

    /**
     * A JSON object of name, value pairs (DMT bodies); values that JSON can't hold are left out.
     */
    static String dmtJson(Object... pairs) {
        JSONObject body = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            try {
                body.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            } catch (JSONException ignored) {
            }
        }
        return body.toString();
    }

    /**
     * DMT: the channel of a sender check or beneficiary list.
     */
    public static String toChannelJson(app.dmt.model.SenderChannel channel) {
        return dmtJson("channel", channel.channelName, "channel_type", channel.channelType);
    }

    /**
     * DMT: the channel whose sender balance is asked for.
     */
    public static String toSenderBalanceJson(app.dmt.model.SenderChannel channel) {
        return dmtJson("channel", channel.channelName);
    }

    /**
     * DMT: a sender's registration on a channel.
     */
    public static String toRegisterSenderJson(String mobile, String firstName, String lastName, String address, String channelName) {
        return dmtJson("mobile", mobile, "first_name", firstName, "last_name", lastName, "address", address, "channel", channelName);
    }

    /**
     * DMT: the OTP of a sender's or a beneficiary's registration.
     */
    public static String toVerifyOtpJson(String mobile, String channelName, String beneficiaryId, String otp, boolean forBeneficiary) {
        return dmtJson("mobile", mobile, "channel", channelName, "beneficiary_id", beneficiaryId, "otp", otp, "for_beneficiary", forBeneficiary);
    }

    /**
     * DMT: a beneficiary's registration, typed on the beneficiary screen.
     */
    public static String buildRegisterRequest(String senderMobile, String accountNo, String ifsc, String beneficiaryMobile, String holderName, String channelName, boolean verified) {
        return dmtJson("sender_mobile_number", senderMobile, "beneficiary_account_number", accountNo, "beneficiary_ifsc_code", ifsc,
                "beneficiary_mobile", beneficiaryMobile, "beneficiary_name", holderName, "channel", channelName, "verified", verified);
    }

    /**
     * DMT: a saved beneficiary's registration on the next channel.
     */
    public static String toTransferJson(String senderMobile, String accountNo, String bankName, String ifsc, String holderName, String channelName, boolean verified) {
        return dmtJson("sender_mobile_number", senderMobile, "beneficiary_account_number", accountNo, "bank_name", bankName,
                "beneficiary_ifsc_code", ifsc, "beneficiary_name", holderName, "channel", channelName, "verified", verified);
    }

    /**
     * DMT: a transfer to a registered beneficiary, with the service charge that was shown.
     */
    public static String buildTransferRequest(String senderMobile, int amount, String beneficiaryId, String channelName, boolean mode, double serviceCharge) {
        return dmtJson("sender_mobile_number", senderMobile, "amount", amount, "beneficiary_id", beneficiaryId, "channel", channelName,
                "imps", mode, "service_charge", serviceCharge);
    }

    /**
     * The bill-fetch request of a biller: the amount is 0, the rest as in the payment request.
     */
    public static String buildBillFetchBody(String billerId, int amount, String customerNumber, java.util.ArrayList<e.a.d.c.data.BillParameter> inputs) throws JSONException {
        return buildBillPaymentBody(billerId, String.valueOf(amount), customerNumber, inputs);
    }

    /**
     * The bill-payment request: {"biller_id","amount","customer_mobile_number","input_params":[{"param_id",
     * "param_name","param_value"}]}; each parameter's entered value travels in its hint.
     */
    public static String buildBillPaymentBody(String billerId, String amount, String customerNumber, java.util.ArrayList<e.a.d.c.data.BillParameter> inputs) throws JSONException {
        org.json.JSONArray params = new org.json.JSONArray();
        for (e.a.d.c.data.BillParameter p : inputs) {
            params.put(new JSONObject().put("param_id", p.paramId).put("param_name", p.label).put("param_value", p.hint));
        }
        return new JSONObject().put("biller_id", billerId).put("amount", amount).put("customer_mobile_number", customerNumber)
                .put("input_params", params).toString();
    }

    /** The card-reader report request: {"page","from_date","to_date"} (yyyy/MM/dd). */
    public static String buildReportBody(int page, String fromDate, String toDate) throws JSONException {
        return new JSONObject().put("page", page).put("from_date", fromDate).put("to_date", toDate).toString();
    }
}
