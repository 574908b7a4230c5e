/*
 * Builds the endpoint URLs for bills, transactions, reports, districts and complaints from a
 * single base address. That base comes from the JVM system property "api.base.url", or a fixed
 * default when it is unset.
 */
package app.bbps.config;

public class ApiUrls {
    /**
     * Read once when the class initializes. The final URLs below are concatenated at that point,
     * so assigning baseUrl later does not change them.
     */
    public static String baseUrl = System.getProperty("api.base.url", "https://service.example/api");
    public static final String billerCategoryListUrl = baseUrl + "/bbps/get-biller-category-list";
    public static final String statesByBillerCategoryUrl = baseUrl + "/bbps/get-states-by-biller-category";
    public static final String billerListUrl = baseUrl + "/bbps/get-biller-list";
    public static final String top10TransactionsUrl = baseUrl + "/bbps/get-transaction-list/top10/BBPS";
    /**
     * Ends with a slash, so any text appended to it becomes a further path segment.
     */
    public static final String transactionListUrl = baseUrl + "/bbps/get-transaction-list/";
    public static final String billFetchUrl = baseUrl + "/bbps/bill-fetch-request";
    public static final String billPaymentUrl = baseUrl + "/bbps/bill-payment-request";
    public static final String b2bReportsUrl = baseUrl + "/b2b-reports/get-b2b-reports";
    public static final String districtUrl = baseUrl + "/miscellaneous/get-district";
    public static final String lpgDistributorListUrl = baseUrl + "/bbps/get-lpg-distributor-list";
    /**
     * The status check appends a txnrefid query parameter to this URL.
     */
    public static final String transactionStatusUrl = baseUrl + "/bbps/transaction-status";
    public static final String complainReportUrl = baseUrl + "/Complain/complain-report-get";
    public static final String complainRaiseUrl = baseUrl + "/Complain/complain-raise";
    public static final String complainTypeUrl = baseUrl + "/Complain/complain-type-get";
    public static final String issueComplainMappingUrl = baseUrl + "/Complain/issue-complain-mapping-get";

}
