/*
 * Lists support complaints, binding each Complaint's time, status, complaint id, issue type,
 * comments, transaction id, complaint type and resolution into one row of text views.
 * getItemViewType reports 1 for every position, so onCreateViewHolder takes its default branch and
 * builds a ComplaintViewHolder each time. That is why onBindViewHolder can cast every holder and
 * item without a check. Binding writes new text into all eight views, so a recycled row is always
 * given text from its current complaint.
 */
package app.bbps.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import e.a.d.c.data.Complaint;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

public class ComplaintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows and to read the status colours from resources.
     */
    public Context context;
    /**
     * Holds Complaint objects, one per row; it must not be null, since getItemCount reads its size
     * directly.
     */
    public ArrayList<Object> items;

    public ComplaintAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemViewType(int position) {
        items.get(position);
        // Every row is shown with the complaint layout.
        return 1;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size at the time of the call, so items added later appear
        // only after the adapter is notified.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 0 inflates the new-complaint layout; any other value, including the 1 that
        // getItemViewType gives, inflates the complaint row layout.
        switch (viewType) {
            case 0:
                return new NewComplaintViewHolder(LayoutInflater.from(context).inflate(LayoutRes.row_support_new_complaint, parent, false));
            default:
                return new ComplaintViewHolder(LayoutInflater.from(context).inflate(LayoutRes.row_bbps_support_complaints, parent, false));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        items.get(position);
        ComplaintViewHolder holder = (ComplaintViewHolder) holder1;
        Complaint complaint = (Complaint) items.get(position);
        // Each text field follows the same rule: an empty value, or the literal text "null"
        // checked ignoring case, is shown as an empty string. For example, a time of "NULL" shows
        // nothing rather than the word.
        if (!TextUtils.isEmpty(complaint.time) && !complaint.time.equalsIgnoreCase("null")) {
            holder.timeText.setText(complaint.time);
        } else {
            holder.timeText.setText("");
        }
        if (!TextUtils.isEmpty(complaint.status) && !complaint.status.equalsIgnoreCase("null")) {
            // Open, InProgress and Closed, in any letter case, pick the error, warning and success
            // colours; any other status sets no colour here. The checks are separate ifs, but at
            // most one can match a given status.
            if (complaint.status.equalsIgnoreCase("Open")) {
                holder.statusText.setTextColor(context.getResources().getColor(ColorRes.colorError));
            }
            if (complaint.status.equalsIgnoreCase("InProgress")) {
                holder.statusText.setTextColor(context.getResources().getColor(ColorRes.colorWarning));
            }
            if (complaint.status.equalsIgnoreCase("Closed")) {
                holder.statusText.setTextColor(context.getResources().getColor(ColorRes.colorSuccess));
            }
            holder.statusText.setText(complaint.status);
        } else {
            holder.statusText.setText("");
        }
        holder.statusText.setText(complaint.status);
        // The remaining fields use the same empty-or-"null" check, each writing either its value
        // or an empty string into its own view.
        if (!TextUtils.isEmpty(complaint.complaintId) && !complaint.complaintId.equalsIgnoreCase("null")) {
            holder.complaintIdText.setText(complaint.complaintId);
        } else {
            holder.complaintIdText.setText("");
        }
        if (!TextUtils.isEmpty(complaint.issueType) && !complaint.issueType.equalsIgnoreCase("null")) {
            holder.issueTypeText.setText(complaint.issueType);
        } else {
            holder.issueTypeText.setText("");
        }
        if (!TextUtils.isEmpty(complaint.comments) && !complaint.comments.equalsIgnoreCase("null")) {
            holder.commentsText.setText(complaint.comments);
        } else {
            holder.commentsText.setText("");
        }
        if (!TextUtils.isEmpty(complaint.transactionId) && !complaint.transactionId.equalsIgnoreCase("null")) {
            holder.transactionIdText.setText(complaint.transactionId);
        } else {
            holder.transactionIdText.setText("");
        }
        if (!TextUtils.isEmpty(complaint.complaintType) && !complaint.complaintType.equalsIgnoreCase("null")) {
            holder.complaintTypeText.setText(complaint.complaintType);
        } else {
            holder.complaintTypeText.setText("");
        }
        if (!TextUtils.isEmpty(complaint.resolution) && !complaint.resolution.equalsIgnoreCase("null")) {
            holder.resolutionText.setText(complaint.resolution);
        } else {
            holder.resolutionText.setText("");
        }
    }

    public class ComplaintViewHolder extends RecyclerView.ViewHolder {
        /**
         * One text view per Complaint field, found once when the holder is built and rewritten on
         * every bind.
         */
        public MaterialTextView timeText, statusText,
                complaintIdText, issueTypeText, commentsText,
                transactionIdText, complaintTypeText, resolutionText;

        public ComplaintViewHolder(@NonNull View itemView) {
            super(itemView);
            timeText = itemView.findViewById(IdRes.aeps_support_complaint_txt_time);
            complaintIdText = itemView.findViewById(IdRes.aeps_support_complaint_txt_complaint_id);
            issueTypeText = itemView.findViewById(IdRes.aeps_support_complaint_txt_issue_type);
            commentsText = itemView.findViewById(IdRes.aeps_support_complaint_txt_comments);
            statusText = itemView.findViewById(IdRes.aeps_support_complaint_txt_status);
            transactionIdText = itemView.findViewById(IdRes.aeps_support_complaint_txt_transaction_id);
            complaintTypeText = itemView.findViewById(IdRes.aeps_support_complaint_txt_complaint_type);
            resolutionText = itemView.findViewById(IdRes.aeps_support_complaint_txt_resolution);
        }
    }

    /**
     * Holder for the new-complaint layout, built only when onCreateViewHolder receives viewType 0.
     */
    public class NewComplaintViewHolder extends RecyclerView.ViewHolder {

        public NewComplaintViewHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout rl = itemView.findViewById(IdRes.rl_aeps_support_new_complaint);
            MaterialCardView view = itemView.findViewById(IdRes.card_aeps_support_new_complaint);
        }
    }
}
