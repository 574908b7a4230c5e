package app.dmt.resources;

import in.evletix.R;

/** Layout ids of the DMT module, taken from the generated R. */
public final class AppLayouts {
    public static final int activity_bank_list_screen = R.layout.activity_bank_list_screen;
    public static final int activity_dmtdashboard = R.layout.activity_dmtdashboard;
    public static final int activity_raise_complaint_screen = R.layout.activity_raise_complaint_screen;
    public static final int bottom_sheet_complaint_type = R.layout.bottom_sheet_complaint_type;
    public static final int bottom_sheet_issue_type = R.layout.bottom_sheet_issue_type;
    public static final int dmt_report_row = R.layout.dmt_report_row;
    public static final int fragment_dmt_beneficiary_registration = R.layout.fragment_dmt_beneficiary_registration;
    public static final int fragment_dmt_money_transfer = R.layout.fragment_dmt_money_transfer;
    public static final int fragment_dmt_receipt = R.layout.fragment_dmt_receipt;
    public static final int fragment_dmt_support = R.layout.fragment_dmt_support;
    public static final int fragment_dmt_transaction = R.layout.fragment_dmt_transaction;
    public static final int fragment_dmtreport = R.layout.fragment_dmtreport;
    public static final int fragment_sender_dashboard = R.layout.fragment_sender_dashboard;
    public static final int fragment_sender_number = R.layout.fragment_sender_number;
    public static final int fragment_sender_registration = R.layout.fragment_sender_registration;
    public static final int fragment_transfer_more = R.layout.fragment_transfer_more;
    public static final int item_channel = R.layout.item_channel;
    public static final int register_sender_dialog = R.layout.register_sender_dialog;
    public static final int row_dmt_support_complaints = R.layout.row_dmt_support_complaints;
    public static final int row_item_complaint_type_list = R.layout.row_item_complaint_type_list;
    public static final int row_item_issue_type_list = R.layout.row_item_issue_type_list;
    public static final int row_receipt_details_item = R.layout.row_receipt_details_item;
    public static final int row_receipt_transaction_item = R.layout.row_receipt_transaction_item;
    public static final int row_rv_dmt_beneficiary = R.layout.row_rv_dmt_beneficiary;
    public static final int row_rv_item_bank_list = R.layout.row_rv_item_bank_list;
    public static final int row_single_choice_item = R.layout.row_single_choice_item;
    public static final int row_support_new_complaint = R.layout.row_support_new_complaint;
    public static final int service_charge_dialog = R.layout.service_charge_dialog;
    public static final int tab_item_bottom = R.layout.tab_item_bottom;
    public static final int transaction_status_dialog = R.layout.transaction_status_dialog;
    public static final int verify_mobile_top_screen = R.layout.verify_mobile_top_screen;
}
