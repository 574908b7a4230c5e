/*
 * Re-exposes the bill-payment module's layout ids from the generated R under unchanged names, read
 * when the class initialises. Any layout renamed in resources must be renamed here too.
 */
package app.resources;

import in.evletix.R;

/** Layout ids of the bill-payment module, taken from the generated R. */
public final class LayoutRes {
    /**
     * Each value is the R id itself, so it can be passed wherever a layout resource id is
     * expected, such as an inflate call.
     */
    public static final int activity_bbps_fetch_pay_bills = R.layout.activity_bbps_fetch_pay_bills;
    public static final int activity_bbpsdashboard = R.layout.activity_bbpsdashboard;
    public static final int activity_raise_complaint_screen = R.layout.activity_raise_complaint_screen;
    public static final int biller_category_row = R.layout.biller_category_row;
    public static final int fragment_bbps_support = R.layout.fragment_bbps_support;
    public static final int fragment_bbpsreport = R.layout.fragment_bbpsreport;
    public static final int fragment_biller_bottom_sheet = R.layout.fragment_biller_bottom_sheet;
    public static final int fragment_consumer_details = R.layout.fragment_consumer_details;
    public static final int fragment_district_bottom_sheet = R.layout.fragment_district_bottom_sheet;
    /**
     * Same R entry as app.res.LayoutRes.fragment_receipt_layout, so both modules share one receipt
     * layout and an edit to that file affects both.
     */
    public static final int fragment_receipt_layout = R.layout.fragment_receipt_layout;
    public static final int fragment_state_bottom_sheet = R.layout.fragment_state_bottom_sheet;
    public static final int row_bbps_bill_to_be_paid = R.layout.row_bbps_bill_to_be_paid;
    public static final int row_bbps_param = R.layout.row_bbps_param;
    public static final int row_bbps_support_complaints = R.layout.row_bbps_support_complaints;
    public static final int row_bbps_transaction = R.layout.row_bbps_transaction;
    public static final int row_item_complaint_type_list = R.layout.row_item_complaint_type_list;
    public static final int row_item_issue_type_list = R.layout.row_item_issue_type_list;
    public static final int row_state_bottom_sheet = R.layout.row_state_bottom_sheet;
    public static final int row_support_new_complaint = R.layout.row_support_new_complaint;
    public static final int row_tab_layout = R.layout.row_tab_layout;
    /**
     * The AEPS module shares this layout through app.res.LayoutRes.tab_item_bottom.
     */
    public static final int tab_item_bottom = R.layout.tab_item_bottom;
    public static final int transaction_status_dialog = R.layout.transaction_status_dialog;
    public static final int view_more_row = R.layout.view_more_row;
}
