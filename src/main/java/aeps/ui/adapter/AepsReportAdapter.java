/*
 * Binds a list of ReceiptDetails report rows to a RecyclerView, one inflated row layout per
 * record. Each text field is shown as given, or blanked when it is null, empty or the literal text
 * "null". The record's time value also picks the status text colour and a status icon, and the
 * holder keeps the layout's original status colours so that each rebind can restore them first.
 * The adapter only reads the list it is given and never changes it.
 */
package aeps.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

import app.model.transaction.ReceiptDetails;
import app.res.ColorRes;
import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Reads reports by position and does not copy the list, so callers that change it must notify the
 * adapter themselves.
 */
public class AepsReportAdapter extends RecyclerView.Adapter<AepsReportAdapter.ReportViewHolder> {

    public Context context;
    public ArrayList<ReceiptDetails> reports;

    public AepsReportAdapter(Context context, ArrayList<ReceiptDetails> reports) {
        this.context = context;
        this.reports = reports;
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReportViewHolder(LayoutInflater.from(context).inflate(LayoutRes.row_rv_item_aeps_get_report, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {

        // The position comes from RecyclerView and must be a valid index into reports, because get
        // throws for anything out of range.
        ReceiptDetails report = reports.get(position);

        // Every field check here works the same way: TextUtils.isEmpty is true for both null and
        // "", and equalsIgnoreCase also blanks "null", "NULL" and so on, so for example id "null"
        // shows as an empty string.
        if (!TextUtils.isEmpty(report.id) && !report.id.equalsIgnoreCase("null"))
            holder.transactionIdView.setText(report.id);
        else
            holder.transactionIdView.setText("");

        // The record's status value is written into timeView.
        if (!TextUtils.isEmpty(report.status) && !report.status.equalsIgnoreCase("null"))
            holder.timeView.setText(report.status);
        else
            holder.timeView.setText("");

        // The record's time value is written into statusView, and its word sets the styling below.
        if (!TextUtils.isEmpty(report.time) && !report.time.equalsIgnoreCase("null")) {
            // Rows are recycled, so the colour, icon and tint left by an earlier row are cleared
            // before any match is checked.
            holder.statusView.setTextColor(holder.defaultStatusColors);
            holder.checkedImage.setImageDrawable(null);
            holder.checkedImage.clearColorFilter();

            // The four checks ignore case and at most one can match, so "REFUNDED" takes this
            // branch. Both refunded and pending get the warning colour and the warning icon.
            if(report.time.equalsIgnoreCase("refunded")){
                holder.statusView.setTextColor(context.getResources().getColor(ColorRes.colorWarning));
                // Glide loads the icon resource into checkedImage, and the colour filter on the
                // next line tints it to match the text.
                Glide.with(context).load(Drawables.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                holder.checkedImage.setColorFilter(context.getResources().getColor(ColorRes.colorWarning));
            }

            if(report.time.equalsIgnoreCase("rejected")){
                // Rejected rows use the error colour with the same warning icon.
                holder.statusView.setTextColor(context.getResources().getColor(ColorRes.colorError));

                Glide.with(context).load(Drawables.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                holder.checkedImage.setColorFilter(context.getResources().getColor(ColorRes.colorError));
            }

            if(report.time.equalsIgnoreCase("pending")){
                holder.statusView.setTextColor(context.getResources().getColor(ColorRes.colorWarning));

                Glide.with(context).load(Drawables.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                holder.checkedImage.setColorFilter(context.getResources().getColor(ColorRes.colorWarning));
            }

            // Only "successful" gets the check-circle icon, and it is tinted with the success
            // colour.
            if(report.time.equalsIgnoreCase("successful")){
                holder.statusView.setTextColor(context.getResources().getColor(ColorRes.colorSuccess));

                Glide.with(context).load(Drawables.ic_check_circle_black).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.checkedImage);
                holder.checkedImage.setColorFilter(context.getResources().getColor(ColorRes.colorSuccess));
            }

            // Any other word gets the default colour and no icon.
            holder.statusView.setText(report.time);
        } else
            holder.statusView.setText("");

        // The record's amount value is written into aadhaarView.
        if (!TextUtils.isEmpty(report.amount) && !report.amount.equalsIgnoreCase("null"))
            holder.aadhaarView.setText(report.amount);
        else
            holder.aadhaarView.setText("");

        // Only "Withdrawal" (exact case) shows the type in amountView; other rows show it blank. A
        // null date throws here.
        if(report.date.equals("Withdrawal"))
        {
            // The type is shown only inside the Withdrawal branch, where it is blanked by the same
            // null rules.
            if (!TextUtils.isEmpty(report.type) && !report.type.equalsIgnoreCase("null"))
                holder.amountView.setText(report.type);
            else
                holder.amountView.setText("");
        }
        else
            holder.amountView.setText("");

        // The record's remark value is written into userNameView.
        if (!TextUtils.isEmpty(report.remark) && !report.remark.equalsIgnoreCase("null"))
            holder.userNameView.setText(report.remark);
        else
            holder.userNameView.setText("");
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list passed in, so a null list would throw here.
        return reports.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated, so that binding does not
     * search the tree again.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView timeView;
        public MaterialTextView statusView;
        public MaterialTextView transactionIdView;
        public MaterialTextView userNameView;
        public MaterialTextView amountView;
        public MaterialTextView aadhaarView;
        public ImageView checkedImage;
        /**
         * The status text colours as the layout first set them, used to undo the warning, error or
         * success colour on recycled rows.
         */
        private final ColorStateList defaultStatusColors;

        public ReportViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(IdRes.aeps_report_txt_time);
            statusView = itemView.findViewById(IdRes.aeps_report_txt_status);
            // This is read right after lookup and before any bind changes the colour, so it holds
            // the layout default.
            defaultStatusColors = statusView.getTextColors();
            transactionIdView = itemView.findViewById(IdRes.aeps_report_txt_transaction_id);
            userNameView = itemView.findViewById(IdRes.aeps_report_txt_user_name);
            aadhaarView = itemView.findViewById(IdRes.aeps_report_txt_aadhaar);
            amountView = itemView.findViewById(IdRes.aeps_report_txt_amount);
            checkedImage = itemView.findViewById(IdRes.aeps_report_img_checked);
        }
    }
}
