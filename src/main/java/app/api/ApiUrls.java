/*
 * Holds the endpoint URLs the app calls, each built by appending a path to a base URL. That base
 * comes from the api.base.url system property, with a built-in default when it is unset. Every
 * field is computed once in static initializers when the class loads, so reassigning baseUrl later
 * changes none of the URLs already built, and the property must be set before first use. Several
 * paths end in "/", so any text a caller appends becomes a further path segment.
 */
package app.api;

public class ApiUrls {

    /**
     * Base Url
     */
    public static String baseUrl = System.getProperty("api.base.url", "https://service.example/api");

    /**
     * Login, Change Password, Get User Details
     */
    public static String loginValidateUrl = baseUrl + "/login/validate";
    /**
     * The trailing slash leaves room for a segment appended by the caller.
     */
    public static String userDetailsUrl = baseUrl + "/get-user-details/";
    public static String changePasswordUrl = baseUrl + "/change-password/";

    /**
     * Signup
     */
    public static String checkMobileAvailabilityUrl = baseUrl + "/check_availability/signup/mobileNo/";
    public static String checkEmailAvailabilityUrl = baseUrl + "/check_availability/signup/email/";
    public static String checkCompanyCodeAvailabilityUrl = baseUrl + "/check_availability/signup/compcode/";
    public static String generateOtpUrl = baseUrl + "/generate-and-send-otp";
    public static String verifyOtpUrl = baseUrl + "/verify-otp";
    public static String signupSaveUrl = baseUrl + "/signup/savedata";
    public static String pincodeDataUrl = baseUrl + "/signup/get-pincode-data/";


    /**
     * Personal Details
     */
    public static String personalDetailsSaveUrl = baseUrl + "/personal-details/save";
    public static String checkPersonalPanAvailabilityUrl = baseUrl + "/check_availability/signup/personalpancard/";
    public static String checkBusinessPanAvailabilityUrl = baseUrl + "/check_availability/signup/businesspancard/";
    public static String checkGstAvailabilityUrl = baseUrl + "/check_availability/signup/gst/";

    /**
     * Business Details
     */
    public static String allBanksUrl = baseUrl + "/business-details/get-all-banks/0";
    public static String businessDetailsSaveUrl = baseUrl + "/business-details/save";

    /**
     * KYC
     */
    public static String kycDocumentsUrl = baseUrl + "/kyc/get-user-kyc-documents";
    public static String fileUploadUrl = baseUrl + "/file/upload";
    public static String videoKycMessageUrl = baseUrl + "/mobileapp/get-video-kyc-message";
    public static String kycVideoUploadUrl = baseUrl + "/file/upload-kyc-video";
    public static String kycUpdateUrl = baseUrl + "/kyc/update";

    /**
     * Process
     */
    public static String currentProcessUrl = baseUrl + "/user/getCurrentProcess/";
    public static String updateProcessUrl = baseUrl + "/user/UpdateProcess/";

    /**
     * Mobile Recharge
     */
    public static String rechargeCircleUrl = baseUrl + "/Recharge/recharge-circle-get";
    /**
     * Like the other paths ending in "/", this one is left open for an appended segment.
     */
    public static String operatorUrl = baseUrl + "/Recharge/operator-get/";
    public static String mobileOperatorCircleUrl = baseUrl + "/Recharge/mobile-operator-circle-get/";
    public static String rechargePlanUrl = baseUrl + "/Recharge/recharge-plan-get/";
    public static String rechargeDetailsSaveUrl = baseUrl + "/Recharge/recharge-details-save";
    public static String b2bReportsUrl = baseUrl + "/b2b-reports/get-b2b-reports";
    public static String transactionSearchUrl = baseUrl + "/recharge/recharge-transaction-data-by-searchtext-get/";
    /**
     * The space in the last segment is already percent-encoded as %20, so the string is complete
     * as written.
     */
    public static String mobileRechargeTop10Url = baseUrl + "/recharge/recharge-transaction-data-by-searchtext-get/top10/Mobile%20Recharge";

    /**
     * DTH Recharge
     */
    public static String b2bReportsDataUrl = baseUrl + "/b2b-reports/get-b2b-reports";
    /**
     * Builds exactly the same string as transactionSearchUrl.
     */
    public static String transactionSearchAllUrl = baseUrl + "/recharge/recharge-transaction-data-by-searchtext-get/";
    /**
     * The same search path as the mobile entry, with the DTH Recharge segment instead.
     */
    public static String dthRechargeTop10Url = baseUrl + "/recharge/recharge-transaction-data-by-searchtext-get/top10/DTH%20Recharge";

    /**
     * Product Purchase
     */
    public static String productListByIdUrl = baseUrl + "/servicepack/product-list-get-by-id/0";
    /**
     * The path is spelled exactly as the server route, so the string must stay as written.
     */
    public static String productPurchaseAddUrl = baseUrl + "/prouctpurchasedadd/product-purchase-details-add";
    public static String comboProductDetailsUrl = baseUrl + "/servicepack/combo-product-details-get/0";
    public static String serviceListByIdUrl = baseUrl + "/servicepack/service-list-get-by-id/0";
    public static String purchasedServiceListUrl = baseUrl + "/servicepack/all-purchased-service-list-get";

    /**
     * Add Fund
     */
    public static String pgChargesUrl = baseUrl + "/wallet/get-all-pg-charges";
    public static String walletDepositUrl = baseUrl + "/wallet/deposit";
    public static String paymentInitiateUrl = baseUrl + "/payment/initiate";
    public static String walletHistoryUrl = baseUrl + "/wallet/history";
    public static String bankListUrl = baseUrl + "/add-bank/bank-list";
    public static String parentBankDetailsUrl = baseUrl + "/wallet/parent-bank-details";
    public static String b2bAccountReportsUrl = baseUrl + "/b2b-reports/get-b2b-account-reports";
    public static String cdmGetAccodeUrl = baseUrl + "/wallet/cdm-get-accode";
    public static String cdmSaveAccodeUrl = baseUrl + "/wallet/cdm-save-accode";
    public static String orgBankHostUrl = baseUrl + "/wallet/org-bank-host";

    /**
     * Withdraw Fund
     */
    public static final String banksUrl = baseUrl + "/Miscellaneous/get-banks";
    public static String addBankSaveUrl = baseUrl + "/add-bank/save";
    public static String withdrawChargesUrl = baseUrl + "/withdraw/get-withdraw-to-bank-charges";
    public static String walletToBankUrl = baseUrl + "/withdraw/wallet-to-bank";

    /**
     * Complaint
     */
    public static final String complainReportUrl = baseUrl + "/Complain/complain-report-get";
    public static final String complainRaiseUrl = baseUrl + "/Complain/complain-raise";
    public static final String complainTypeUrl = baseUrl + "/Complain/complain-type-get";
    public static final String issueComplainMappingUrl = baseUrl + "/Complain/issue-complain-mapping-get";

    /**
     * Notifications
     */
    public static final String notificationsUrl = baseUrl + "/notification/get/APP/B2B";
    /**
     * The trailing slash leaves room for a segment appended by the caller.
     */
    public static final String readNotificationUrl = baseUrl + "/notification/read-notification/";

    /**
     * Check Version
     */
    public static final String saveVersionUrl = baseUrl + "/MobileApp/save-version";
    public static final String checkVersionUrl = baseUrl + "/MobileApp/check-version";

    /**
     * Pending Transaction
     */
    public static final String rechargeStatusCheckUrl = baseUrl + "/Recharge/recharge-transaction-status-check";
    /**
     * Builds the same string as b2bAccountReportsUrl.
     */
    public static final String b2bAccountReportsAltUrl = baseUrl + "/b2b-reports/get-b2b-account-reports";
    public static final String pgPendingStatusUrl = baseUrl + "/wallet/check-pg-pending-status";

    /**
     * Mini ATM
     */
    public static final String miniAtmInitiateUrl = baseUrl + "/mini-atm/initiate";
    public static final String miniAtmUpdateUrl = baseUrl + "/mini-atm/update";
    /**
     * mPOS card sale
     */
    public static final String mPosSaleInitiateUrl = baseUrl + "/mpos-sale/initiate";
    public static final String mPosSaleUpdateUrl = baseUrl + "/mpos-sale/update";

}
