/*
 * Binds report rows with transaction id, time, status, aadhaar, amount, biller category, biller
 * name and commission. A text field that is empty or holds the literal word null shows as blank.
 * Amount and commission show only when above zero. Status sets both a text colour and an icon:
 * failed and rejected get the error colour with a warning icon, pending gets the warning colour
 * with a warning icon, and successful and refunded get the success colour with a check icon.
 * Holders are recycled, so each bind resets colour and icon before applying the new status.
 */
package app.bbps.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.bbps.R;

import com.google.android.material.textview.MaterialTextView;

import e.a.d.c.data.ReportRow;

import java.util.ArrayList;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder>
{

    public Context context;
    /**
     * The caller's list object itself, not a copy.
     */
    public ArrayList<ReportRow> items;

    public ReportAdapter(Context context, ArrayList<ReportRow> data)
    {
        this.context = context;
        items = data;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ReportViewHolder(LayoutInflater.from(context).inflate(R.layout.bbps_report_row, parent, false));
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position)
    {
        ReportRow dto = items.get(position);

        // A value spelled null in any case, such as "NULL", is blanked just like an empty one.
        if (!TextUtils.isEmpty(dto.transactionId) && !dto.transactionId.equalsIgnoreCase("null"))
        {
            holder.transactionIdText.setText(dto.transactionId);
        }
        else
        {
            // Clearing is needed because a recycled holder still carries text from the row it
            // showed before.
            holder.transactionIdText.setText("");
        }
        if (!TextUtils.isEmpty(dto.time) && !dto.time.equalsIgnoreCase("null"))
        {
            holder.timeText.setText(dto.time);
        }
        else
        {
            holder.timeText.setText("");
        }
        // Restores the layout's original status colour, so a row reused after a "failed" row does
        // not keep the error colour.
        holder.statusText.setTextColor(holder.defaultStatusColors);
        // Cancels any pending Glide load into this icon, so an earlier load that finishes late
        // cannot overwrite the icon chosen below.
        com.bumptech.glide.Glide.with(context).clear(holder.checkIcon);
        // The drawable and tint are cleared as well, because the branches below only ever set
        // them.
        holder.checkIcon.setImageDrawable(null);
        holder.checkIcon.clearColorFilter();
        if (!TextUtils.isEmpty(dto.status) && !dto.status.equalsIgnoreCase("null"))
        {
            // Matched ignoring case, so "FAILED" and "Failed" both take this branch.
            if (dto.status.equalsIgnoreCase("failed"))
            {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.colorError));

                com.bumptech.glide.Glide.with(context).load(R.drawable.ic_warning).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.checkIcon);
                holder.checkIcon.setColorFilter(context.getResources().getColor(R.color.colorError));
            }
            else if (dto.status.equalsIgnoreCase("rejected"))
            {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.colorError));

                com.bumptech.glide.Glide.with(context).load(R.drawable.ic_warning).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.checkIcon);
                holder.checkIcon.setColorFilter(context.getResources().getColor(R.color.colorError));
            }
            else if (dto.status.equalsIgnoreCase("pending"))
            {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.colorWarning));

                com.bumptech.glide.Glide.with(context).load(R.drawable.ic_warning).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.checkIcon);
                holder.checkIcon.setColorFilter(context.getResources().getColor(R.color.colorWarning));
            }
            else if (dto.status.equalsIgnoreCase("successful"))
            {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.colorSuccess));

                com.bumptech.glide.Glide.with(context).load(R.drawable.ic_check_circle_black).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.checkIcon);
                holder.checkIcon.setColorFilter(context.getResources().getColor(R.color.colorSuccess));
            }
            else if (dto.status.equalsIgnoreCase("refunded"))
            {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.colorSuccess));

                com.bumptech.glide.Glide.with(context).load(R.drawable.ic_check_circle_black).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.checkIcon);
                holder.checkIcon.setColorFilter(context.getResources().getColor(R.color.colorSuccess));
            }

            // An unlisted status shows the default colour and no icon.
            holder.statusText.setText(dto.status);
        }
        else
        {
            holder.statusText.setText("");
        }

        if (!TextUtils.isEmpty(dto.aadhaar) && !dto.aadhaar.equalsIgnoreCase("null"))
        {
            holder.aadhaarText.setText(dto.aadhaar);
        }
        else
        {
            holder.aadhaarText.setText("");
        }

        // Zero, negative and NaN amounts all fail this test and show blank. Double.toString turns
        // 150.5 into "150.5" and 100 into "100.0".
        if (dto.amount > 0)
        {
            holder.amountText.setText(Double.toString(dto.amount));
        }
        else
        {
            holder.amountText.setText("");
        }

        if (!TextUtils.isEmpty(dto.billerCategory) && !dto.billerCategory.equalsIgnoreCase("null"))
        {
            holder.billerCategoryText.setText(dto.billerCategory);
        }
        else
        {
            holder.billerCategoryText.setText("");
        }

        if (!TextUtils.isEmpty(dto.billerName) && !dto.billerName.equalsIgnoreCase("null"))
        {
            holder.billerNameText.setText(dto.billerName);
        }
        else
        {
            holder.billerNameText.setText("");
        }

        // Same rule as amount: for example, a commission of 2.5 shows "2.5" and 0 shows blank.
        if (dto.commission > 0)
        {
            holder.commissionText.setText(Double.toString(dto.commission));
        }
        else
        {
            holder.commissionText.setText("");
        }
    }

    /**
     * Looks up the row's views once per inflated layout, so binds never search the view hierarchy
     * again.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder
    {

        public MaterialTextView timeText;
        public MaterialTextView statusText;
        public MaterialTextView transactionIdText;
        public MaterialTextView aadhaarText;
        public MaterialTextView amountText;
        public ImageView checkIcon;
        public MaterialTextView billerCategoryText;
        public MaterialTextView billerNameText;
        public MaterialTextView commissionText;
        private ColorStateList defaultStatusColors;

        public ReportViewHolder(View itemView)
        {
            super(itemView);

            // get the reference of Views
            timeText = itemView.findViewById(R.id.aeps_report_txt_time);
            statusText = itemView.findViewById(R.id.aeps_report_txt_status);
            // Read at creation, before any bind recolours the view, so it holds the colour defined
            // in the layout.
            defaultStatusColors = statusText.getTextColors();
            transactionIdText = itemView.findViewById(R.id.aeps_report_txt_transaction_id);
            MaterialTextView userNameText = itemView.findViewById(R.id.aeps_report_txt_user_name);
            aadhaarText = itemView.findViewById(R.id.aeps_report_txt_aadhaar);
            amountText = itemView.findViewById(R.id.aeps_report_txt_amount);
            checkIcon = itemView.findViewById(R.id.aeps_report_img_checked);
            billerCategoryText = itemView.findViewById(R.id.aeps_report_txt_biller_category);
            billerNameText = itemView.findViewById(R.id.aeps_report_txt_biller_name);
            commissionText = itemView.findViewById(R.id.aeps_report_txt_commision);
        }
    }
}
