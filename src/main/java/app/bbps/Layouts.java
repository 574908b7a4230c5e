package app.bbps;

import in.evletix.R;

/** Layout ids of the bill-payment module, taken from the generated R. */
public final class Layouts {
    public static final int bottom_sheet_complaint_type = R.layout.bottom_sheet_complaint_type;
    public static final int bottom_sheet_issue_type = R.layout.bottom_sheet_issue_type;
    public static final int fragment_bbpstransaction = R.layout.fragment_bbpstransaction;
    public static final int fragment_billing_details = R.layout.fragment_billing_details;
    public static final int fragment_choose_bill_service = R.layout.fragment_choose_bill_service;
}
