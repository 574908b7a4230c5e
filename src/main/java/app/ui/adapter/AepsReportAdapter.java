/*
 * Binds each TransactionReport in a list to a row inflated from dmt_report_row. onCreateViewHolder
 * inflates a row, and ReportViewHolder finds its text and image views once. onBindViewHolder then
 * fills those views from the report at that position. Each text field is blanked when its value is
 * null, empty or the literal word "null" in any case, the amount is blanked unless it is positive,
 * and the status also sets the text colour and an icon loaded through Glide. The list is read on
 * every call and is not copied, so callers that change it must notify the adapter.
 */
package app.ui.adapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.dmt.resources.AppColors;
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;
import app.dmt.model.TransactionReport;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

public class AepsReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, to start Glide loads and to read colour resources.
     */
    public Context context;
    /**
     * Backing list, stored as passed; its size is the item count and its indexes are the adapter
     * positions.
     */
    public ArrayList<TransactionReport> reports;

    public AepsReportAdapter(Context context, ArrayList<TransactionReport> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With attachToRoot false the row gets layout params from the parent but is not added to
        // it, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(AppLayouts.dmt_report_row, viewGroup, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ReportViewHolder holder = (ReportViewHolder) viewHolder;
        // RecyclerView passes a position from 0 to reports.size() - 1.
        TransactionReport report = reports.get(position);

        // The date goes into the view held as transactionIdText. A null, empty or "null"/"NULL"
        // value sets blank text, which also clears text left over when a row is recycled.
        if (!TextUtils.isEmpty(report.transactionDate)) {
            if (report.transactionDate.equalsIgnoreCase("null")) {
                holder.transactionIdText.setText("");
            } else {
                holder.transactionIdText.setText(report.transactionDate);
            }
        } else {
            holder.transactionIdText.setText("");
        }

        // The mobile number follows the same blank rules and is shown in the view held as
        // timeText.
        if (!TextUtils.isEmpty(report.mobileNumber)) {
            if (report.mobileNumber.equalsIgnoreCase("null")) {
                holder.timeText.setText("");
            } else {
                holder.timeText.setText(report.mobileNumber);
            }
        } else {
            holder.timeText.setText("");
        }

        // Colour and icon are set only for failed, rejected, pending, successful and refunded,
        // matched in any case. They are reset first, so any other status shows its text with the
        // default colour and no icon.
        holder.statusText.setTextColor(holder.defaultStatusColors);
        // Clearing cancels any Glide load still pending from the row this holder showed before, so
        // an old icon cannot appear after the reset. clearColorFilter removes the old tint.
        Glide.with(context).clear(holder.checkedImage);
        holder.checkedImage.clearColorFilter();
        // Matching ignores case, so "Failed" and "FAILED" both take the failed branch. The text is
        // still shown in its original case by the setText below.
        if (!TextUtils.isEmpty(report.transactionStatus)) {
            if (report.transactionStatus.equalsIgnoreCase("null")) {
                holder.statusText.setText("");
            } else {
                // Failed and rejected use the error colour with the warning icon. Pending uses the
                // warning colour with the same icon. Successful and refunded use the success
                // colour with the check icon. In each case the icon is tinted with the same colour
                // as the text.
                if (report.transactionStatus.equalsIgnoreCase("failed")) {
                    holder.statusText.setTextColor(context.getResources().getColor(AppColors.colorError));
                    Glide.with(context).load(DrawableRes.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                    holder.checkedImage.setColorFilter(context.getResources().getColor(AppColors.colorError));
                } else if (report.transactionStatus.equalsIgnoreCase("rejected")) {
                    holder.statusText.setTextColor(context.getResources().getColor(AppColors.colorError));
                    Glide.with(context).load(DrawableRes.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                    holder.checkedImage.setColorFilter(context.getResources().getColor(AppColors.colorError));
                } else if (report.transactionStatus.equalsIgnoreCase("pending")) {
                    holder.statusText.setTextColor(context.getResources().getColor(AppColors.colorWarning));
                    Glide.with(context).load(DrawableRes.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                    holder.checkedImage.setColorFilter(context.getResources().getColor(AppColors.colorWarning));
                } else if (report.transactionStatus.equalsIgnoreCase("successful")) {
                    holder.statusText.setTextColor(context.getResources().getColor(AppColors.colorSuccess));
                    Glide.with(context).load(DrawableRes.ic_check_circle_black).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                    holder.checkedImage.setColorFilter(context.getResources().getColor(AppColors.colorSuccess));
                } else if (report.transactionStatus.equalsIgnoreCase("refunded")) {
                    holder.statusText.setTextColor(context.getResources().getColor(AppColors.colorSuccess));
                    Glide.with(context).load(DrawableRes.ic_check_circle_black).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                    holder.checkedImage.setColorFilter(context.getResources().getColor(AppColors.colorSuccess));
                }
                // Runs for every status that is not blank or "null", including statuses that
                // matched none of the branches above.
                holder.statusText.setText(report.transactionStatus);
            }
        } else {
            holder.statusText.setText("");
        }

        // The transaction id goes to the view held as aadhaarText, under the same blank rules.
        if (!TextUtils.isEmpty(report.transactionId)) {
            if (report.transactionId.equalsIgnoreCase("null")) {
                holder.aadhaarText.setText("");
            } else {
                holder.aadhaarText.setText(report.transactionId);
            }
        } else {
            holder.aadhaarText.setText("");
        }

        // Zero and negative amounts show nothing. A positive value is printed by Double.toString,
        // so 150.5 shows "150.5" and 100 shows "100.0".
        if (report.amount > 0) {
            holder.amountText.setText(Double.toString(report.amount));
        } else {
            holder.amountText.setText("");
        }

        // Under the same blank rules, the reference id goes to the view held as accountNoText, and
        // the bank name just below goes to the view held as rrnText.
        if (!TextUtils.isEmpty(report.referenceId)) {
            if (report.referenceId.equalsIgnoreCase("null")) {
                holder.accountNoText.setText("");
            } else {
                holder.accountNoText.setText(report.referenceId);
            }
        } else {
            holder.accountNoText.setText("");
        }

        if (!TextUtils.isEmpty(report.bankName)) {
            if (report.bankName.equalsIgnoreCase("null")) {
                holder.rrnText.setText("");
            } else {
                holder.rrnText.setText(report.bankName);
            }
        } else {
            holder.rrnText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // Read from the list on each call, so an empty list shows no rows.
        return reports.size();
    }

    /**
     * A non-static inner class, created only by onCreateViewHolder. The row layout must contain
     * every id looked up here.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView transactionIdText;
        public MaterialTextView timeText;
        public MaterialTextView statusText;
        public MaterialTextView aadhaarText;
        public MaterialTextView amountText;
        public MaterialTextView rrnText;
        public MaterialTextView accountNoText;

        public ImageView checkedImage;
        public ColorStateList defaultStatusColors;

        public ReportViewHolder(View itemView) {
            super(itemView);

            timeText = itemView.findViewById(AppIds.aeps_report_txt_time);
            statusText = itemView.findViewById(AppIds.aeps_report_txt_status);
            // Taken right after the lookup and before any bind changes the colour, so
            // onBindViewHolder can restore the layout's own colours on a recycled row.
            defaultStatusColors = statusText.getTextColors();
            transactionIdText = itemView.findViewById(AppIds.aeps_report_txt_transaction_id);
            MaterialTextView userNameText = itemView.findViewById(AppIds.aeps_report_txt_user_name);
            aadhaarText = itemView.findViewById(AppIds.aeps_report_txt_aadhaar);
            amountText = itemView.findViewById(AppIds.aeps_report_txt_amount);
            // The status icon, which onBindViewHolder clears and reloads on every bind.
            checkedImage = itemView.findViewById(AppIds.aeps_report_img_checked);
            accountNoText = itemView.findViewById(AppIds.aeps_report_txt_account_no);
            rrnText = itemView.findViewById(AppIds.aeps_report_txt_rrn_no);
        }
    }
}
