/*
 * Re-exposes the AEPS module's layout ids from the app's generated R under unchanged names, read
 * when the class initialises. A layout that is renamed or removed in resources must be changed
 * here as well, or this class stops compiling.
 */
package app.res;

import in.evletix.R;

/** The AEPS module's layouts, from the app's R. */
public final class LayoutRes {
    /**
     * Each value is the R id itself, so comparing against the R field directly gives the same
     * result.
     */
    public static final int activity_aeps = R.layout.activity_aeps;
    public static final int activity_aeps_raise_complaint = R.layout.activity_aeps_raise_complaint;
    public static final int activity_bank_list = R.layout.activity_bank_list;
    public static final int activity_custom_scanner = R.layout.activity_custom_scanner;
    public static final int activity_finger_print_screen = R.layout.activity_finger_print_screen;
    public static final int activity_scanner_type = R.layout.activity_scanner_type;
    public static final int custom_alert = R.layout.custom_alert;
    public static final int fragment_aeps_main = R.layout.fragment_aeps_main;
    public static final int fragment_aeps_report = R.layout.fragment_aeps_report;
    public static final int fragment_mini_statement_receipt = R.layout.fragment_mini_statement_receipt;
    /**
     * Points at the same R entry as the bill-payment LayoutRes field of this name, so both modules
     * inflate one shared layout file.
     */
    public static final int fragment_receipt_layout = R.layout.fragment_receipt_layout;
    public static final int fragment_scanner_type = R.layout.fragment_scanner_type;
    public static final int row_receipt_details_item = R.layout.row_receipt_details_item;
    public static final int row_receipt_mini_statement_item = R.layout.row_receipt_mini_statement_item;
    public static final int row_rv_aeps_bottom_sheet_bank = R.layout.row_rv_aeps_bottom_sheet_bank;
    public static final int row_rv_item_aeps_get_report = R.layout.row_rv_item_aeps_get_report;
    public static final int row_rv_item_aeps_get_transactions = R.layout.row_rv_item_aeps_get_transactions;
    public static final int row_rv_item_aeps_support_get_complaints = R.layout.row_rv_item_aeps_support_get_complaints;
    public static final int row_rv_item_aeps_support_new_complaint = R.layout.row_rv_item_aeps_support_new_complaint;
    public static final int row_rv_item_bank_list = R.layout.row_rv_item_bank_list;
    public static final int row_rv_item_complaint_type_list = R.layout.row_rv_item_complaint_type_list;
    public static final int row_rv_item_issue_type_list = R.layout.row_rv_item_issue_type_list;
    public static final int row_rv_scanner_type = R.layout.row_rv_scanner_type;
    /**
     * The bill-payment module's LayoutRes also holds tab_item_bottom and resolves it to the same
     * id.
     */
    public static final int tab_item_bottom = R.layout.tab_item_bottom;
}
