/*
 * Collects view ids used by the bill-payment screens as int constants, each copied from the app's
 * generated R.id. Because the fields are static, code in this package can write Ids.name instead
 * of importing R. The values change only when R is regenerated.
 */
package app.bbps;

import in.evletix.R;

/** View ids of the bill-payment module, taken from the generated R. */
public final class Ids {
    /**
     * Each constant keeps exactly the name of its resource id, so it maps one to one onto the R.id
     * field of the same name.
     */
    public static final int aeps_shimmer_transactions = R.id.aeps_shimmer_transactions;
    public static final int aeps_transaction_search_view = R.id.aeps_transaction_search_view;
    public static final int category_shimmer = R.id.category_shimmer;
    public static final int imgError = R.id.imgError;
    public static final int labelErrorSubTitle = R.id.labelErrorSubTitle;
    public static final int labelErrorTitle = R.id.labelErrorTitle;
    public static final int ll_error = R.id.ll_error;
    public static final int rvHistory = R.id.rvHistory;
    public static final int rvQuickActions = R.id.rvQuickActions;
    public static final int rv_bottom_sheet_complaint_type = R.id.rv_bottom_sheet_complaint_type;
    public static final int rv_bottom_sheet_issue_type = R.id.rv_bottom_sheet_issue_type;
    public static final int swipe_refresh_transaction = R.id.swipe_refresh_transaction;
    public static final int tvBillAmount = R.id.tvBillAmount;
    public static final int tvBillDate = R.id.tvBillDate;
    public static final int tvBillNumber = R.id.tvBillNumber;
    public static final int tvBillPeriod = R.id.tvBillPeriod;
    public static final int tvBillerName = R.id.tvBillerName;
    public static final int tvDueDate = R.id.tvDueDate;
    public static final int txt_rv_bottom_sheet_empty = R.id.txt_rv_bottom_sheet_empty;
}
