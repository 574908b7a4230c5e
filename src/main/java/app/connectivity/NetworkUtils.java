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
     * The recharge request of the mobile and DTH forms: {"amount","number","operator_id","circle_id",
     * "channel","service"}.
     */
    public static String buildRechargeBody(int amount, String number, int operatorId, int circleId, String channel, String service) throws JSONException {
        return new JSONObject().put("amount", amount).put("number", number).put("operator_id", operatorId)
                .put("circle_id", circleId).put("channel", channel).put("service", service).toString();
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
}
