/*
 * Lists support complaints, each row showing time, status, complaint id, issue type, resolution,
 * transaction id, complaint type and comments. The item list is typed as Object and every entry is
 * cast to Complaint when bound. getItemViewType returns 1 for each position, and
 * onCreateViewHolder maps any type other than 0 to the complaint row layout. Status text is
 * colored by its value: open in the error color, in progress in the warning color and closed in
 * the success color.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

import app.dmt.resources.AppColors;
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.model.Complaint;

public class ComplaintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Holds Complaint objects typed as Object; onBindViewHolder casts each one.
     */
    public ArrayList<Object> items;

    public ComplaintAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Every row is shown as a complaint.
    @Override
    public int getItemViewType(int position) {
        items.get(position);
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position);

        ComplaintViewHolder viewHolder = (ComplaintViewHolder) holder;
        // An entry that is not a Complaint throws ClassCastException here.
        Complaint complaint = (Complaint) items.get(position);

        // The isEmpty check runs first, so a null field never reaches equalsIgnoreCase; null,
        // empty or "null" values are shown blank.
        if (TextUtils.isEmpty(complaint.time) || complaint.time.equalsIgnoreCase("null")) {
            viewHolder.timeText.setText("");
        } else {
            viewHolder.timeText.setText(complaint.time);
        }

        if (TextUtils.isEmpty(complaint.status) || complaint.status.equalsIgnoreCase("null")) {
            viewHolder.statusText.setText("");
        } else {
            // Matches ignore case, e.g. "closed" gets the success color; any other status leaves
            // the text color unchanged.
            if (complaint.status.equalsIgnoreCase("Open"))
                viewHolder.statusText.setTextColor(context.getResources().getColor(AppColors.colorError));
            if (complaint.status.equalsIgnoreCase("InProgress"))
                viewHolder.statusText.setTextColor(context.getResources().getColor(AppColors.colorWarning));
            if (complaint.status.equalsIgnoreCase("Closed"))
                viewHolder.statusText.setTextColor(context.getResources().getColor(AppColors.colorSuccess));

            viewHolder.statusText.setText(complaint.status);
        }

        viewHolder.statusText.setText(complaint.status);

        if (TextUtils.isEmpty(complaint.complaintId) || complaint.complaintId.equalsIgnoreCase("null")) {
            viewHolder.complaintIdText.setText("");
        } else {
            viewHolder.complaintIdText.setText(complaint.complaintId);
        }

        if (TextUtils.isEmpty(complaint.issueType) || complaint.issueType.equalsIgnoreCase("null")) {
            viewHolder.issueTypeText.setText("");
        } else {
            viewHolder.issueTypeText.setText(complaint.issueType);
        }

        if (TextUtils.isEmpty(complaint.resolution) || complaint.resolution.equalsIgnoreCase("null")) {
            viewHolder.resolutionText.setText("");
        } else {
            viewHolder.resolutionText.setText(complaint.resolution);
        }

        if (TextUtils.isEmpty(complaint.transactionId) || complaint.transactionId.equalsIgnoreCase("null")) {
            viewHolder.transactionIdText.setText("");
        } else {
            viewHolder.transactionIdText.setText(complaint.transactionId);
        }

        if (TextUtils.isEmpty(complaint.complaintType) || complaint.complaintType.equalsIgnoreCase("null")) {
            viewHolder.complaintTypeText.setText("");
        } else {
            viewHolder.complaintTypeText.setText(complaint.complaintType);
        }

        if (TextUtils.isEmpty(complaint.comments) || complaint.comments.equalsIgnoreCase("null")) {
            viewHolder.commentsText.setText("");
        } else {
            viewHolder.commentsText.setText(complaint.comments);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 selects the new complaint layout, and the type 1 from getItemViewType selects the
        // complaint row layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(AppLayouts.row_support_new_complaint, parent, false);
            return new NewComplaintViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(AppLayouts.row_dmt_support_complaints, parent, false);
            return new ComplaintViewHolder(view);
        }
    }


    public class ComplaintViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView timeText, statusText, commentsText, transactionIdText, resolutionText, complaintIdText, complaintTypeText, issueTypeText;

        public ComplaintViewHolder(View itemView) {
            super(itemView);

            // All eight views are found once per holder, so binding only sets their text.
            timeText = itemView.findViewById(AppIds.aeps_support_complaint_txt_time);
            complaintIdText = itemView.findViewById(AppIds.aeps_support_complaint_txt_complaint_id);
            issueTypeText = itemView.findViewById(AppIds.aeps_support_complaint_txt_issue_type);
            commentsText = itemView.findViewById(AppIds.aeps_support_complaint_txt_comments);
            statusText = itemView.findViewById(AppIds.aeps_support_complaint_txt_status);
            transactionIdText = itemView.findViewById(AppIds.aeps_support_complaint_txt_transaction_id);
            complaintTypeText = itemView.findViewById(AppIds.aeps_support_complaint_txt_complaint_type);
            resolutionText = itemView.findViewById(AppIds.aeps_support_complaint_txt_resolution);

        }
    }

    public class NewComplaintViewHolder extends RecyclerView.ViewHolder {

        public NewComplaintViewHolder(View itemView) {
            super(itemView);
            RelativeLayout layout = itemView.findViewById(AppIds.rl_aeps_support_new_complaint);
            MaterialCardView card = itemView.findViewById(AppIds.card_aeps_support_new_complaint);
        }
    }
}
