/*
 * Holds the service endpoint addresses as static strings, each made by appending a fixed path to
 * one base address. Every derived address is concatenated once, when the class initializes.
 */
package app.dmt.api;

public class ApiUrls {

    /**
     * Uses the "api.base.url" system property when set, else the default. It is not final, but
     * reassigning it later changes no derived address, since those already hold the value seen at
     * class initialization.
     */
    public static String baseUrl = System.getProperty("api.base.url", "https://dmt-portal.example/api");

    public static final String channelsUrl = baseUrl + "/remittance/get-channels";

    public static final String senderRegisteredUrl = baseUrl + "/remittance/is-sender-registered";

    public static final String registerSenderUrl = baseUrl + "/remittance/register-sender";

    public static final String senderBalanceUrl = baseUrl + "/remittance/sender-balance";

    public static final String beneficiariesUrl = baseUrl + "/remittance/get-beneficiaries";

    public static final String b2bReportsUrl = baseUrl + "/b2b-reports/get-b2b-reports";

    public static final String top10DmtUrl = baseUrl + "/remittance/get-agent-transaction/top10/DMT";

    /**
     * The trailing slash lets callers append a path segment; agentTransactionListUrl holds the
     * same string.
     */
    public static final String agentTransactionUrl = baseUrl + "/remittance/get-agent-transaction/";

    public static final String banksUrl = baseUrl + "/Miscellaneous/get-banks";

    /**
     * Callers append the rest of the path after the trailing slash.
     */
    public static final String serviceChargeUrl = baseUrl + "/remittance/get-service-charge/";

    public static final String validateBeneficiaryUrl = baseUrl + "/remittance/validate-beneficiary";

    public static final String registerBeneficiaryUrl = baseUrl + "/remittance/register-beneficiary";

    public static final String verifyOtpUrl = baseUrl + "/remittance/verify-otp";

    public static final String transferFundUrl = baseUrl + "/remittance/transfer-fund-full";

    public static final String agentTransactionListUrl = baseUrl + "/remittance/get-agent-transaction/";

    public static final String transactionDetailsUrl = baseUrl + "/remittance/get-transaction-details";

    public static final String complainReportUrl = baseUrl + "/Complain/complain-report-get";

    public static final String raiseComplainUrl = baseUrl + "/Complain/complain-raise";

    public static final String complainTypeUrl = baseUrl + "/Complain/complain-type-get";

    public static final String issueComplainMappingUrl = baseUrl + "/Complain/issue-complain-mapping-get";

}
