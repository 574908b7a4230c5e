/*
 * Shows a list of complaints. Each is stored as an Object, which onBindViewHolder casts to
 * ReceiptFields and copies into a complaint row. getItemViewType returns 1 for every position, so
 * onCreateViewHolder always takes its complaint-row branch. ReceiptFields fields fill views with
 * different names, for example fee becomes the status text and reference the time. A value is
 * shown only when it is neither empty nor the string "null"; otherwise the view is cleared.
 */
package aeps.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.model.transaction.ReceiptFields;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

public class ComplaintsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows and to read colour resources.
     */
    public Context context;

    public ComplaintsAdapter(Context context, ArrayList<Object> complaints) {
        this.context = context;
        this.complaints = complaints;
    }

    /**
     * Held by reference. Every element must be a ReceiptFields, or the cast in onBindViewHolder
     * throws ClassCastException.
     */
    public ArrayList<Object> complaints;


    @Override
    public int getItemCount() {
        return complaints.size();
    }

    /**
     * Holds the eight text views of a complaint row, looked up once per inflated view.
     */
    public class ComplaintViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView complaintTime, complaintId, issueType, comments, complaintStatus, complaintType, transactionId, resolution;


        public ComplaintViewHolder(View itemView) {
            super(itemView);

            complaintTime = itemView.findViewById(IdRes.aeps_support_complaint_txt_time);
            complaintId = itemView.findViewById(IdRes.aeps_support_complaint_txt_complaint_id);
            issueType = itemView.findViewById(IdRes.aeps_support_complaint_txt_issue_type);
            comments = itemView.findViewById(IdRes.aeps_support_complaint_txt_comments);
            complaintStatus = itemView.findViewById(IdRes.aeps_support_complaint_txt_status);
            transactionId = itemView.findViewById(IdRes.aeps_support_complaint_txt_transaction_id);
            complaintType = itemView.findViewById(IdRes.aeps_support_complaint_txt_complaint_type);
            resolution = itemView.findViewById(IdRes.aeps_support_complaint_txt_resolution);
        }
    }

    /**
     * Built for viewType 0. It looks up the new-complaint layout and card but keeps no reference
     * to them, so a bind has nothing to set.
     */
    public class NewComplaintViewHolder extends RecyclerView.ViewHolder {

        public NewComplaintViewHolder(View itemView) {
            super(itemView);

            RelativeLayout NewComplaint = itemView.findViewById(IdRes.rl_aeps_support_new_complaint);
            MaterialCardView CardNewComplaint = itemView.findViewById(IdRes.card_aeps_support_new_complaint);
        }
    }

    /**
     * Returns 1 for every position, which onCreateViewHolder maps to the complaint layout. The
     * list lookup's value is not used.
     */
    public int getItemViewType(int position) {
        complaints.get(position);

        // every row uses the complaint layout
        return 1;
    }

    /**
     * Every text view is written on each bind, either to a value or to "", so a recycled row keeps
     * no text from its previous complaint.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        complaints.get(pos);

        ComplaintViewHolder mHolder = (ComplaintViewHolder) holder;


        final ReceiptFields complaint = (ReceiptFields) complaints.get(pos);


        if (!TextUtils.isEmpty(complaint.reference) && !complaint.reference.equalsIgnoreCase("null")) {
            mHolder.complaintTime.setText(complaint.reference);
        } else {
            mHolder.complaintTime.setText("");
        }
        // Open is coloured as an error, InProgress as a warning and Closed as a success, all
        // matched without regard to case. Any other status keeps the view's current colour, which
        // on a recycled row may come from the previous complaint.
        if (!TextUtils.isEmpty(complaint.fee) && !complaint.fee.equalsIgnoreCase("null")) {
            if (complaint.fee.equalsIgnoreCase("Open")) {
                mHolder.complaintStatus.setTextColor(context.getResources().getColor(ColorRes.colorError));
            }
            if (complaint.fee.equalsIgnoreCase("InProgress")) {
                mHolder.complaintStatus.setTextColor(context.getResources().getColor(ColorRes.colorWarning));
            }
            if (complaint.fee.equalsIgnoreCase("Closed")) {
                mHolder.complaintStatus.setTextColor(context.getResources().getColor(ColorRes.colorSuccess));
            }
            mHolder.complaintStatus.setText(complaint.fee);
        } else {
            mHolder.complaintStatus.setText("");
        }

        // date fills the complaint id view, and status fills the issue type view.
        if (!TextUtils.isEmpty(complaint.date) && !complaint.date.equalsIgnoreCase("null")) {
            mHolder.complaintId.setText(complaint.date);
        } else {
            mHolder.complaintId.setText("");
        }

        if (!TextUtils.isEmpty(complaint.status) && !complaint.status.equalsIgnoreCase("null")) {
            mHolder.issueType.setText(complaint.status);
        } else {
            mHolder.issueType.setText("");
        }

        // type fills comments, amount the transaction id, time the complaint type and remark the
        // resolution.
        if (!TextUtils.isEmpty(complaint.type) && !complaint.type.equalsIgnoreCase("null")) {
            mHolder.comments.setText(complaint.type);
        } else {
            mHolder.comments.setText("");
        }

        if (!TextUtils.isEmpty(complaint.amount) && !complaint.amount.equalsIgnoreCase("null")) {
            mHolder.transactionId.setText(complaint.amount);
        } else {
            mHolder.transactionId.setText("");
        }

        if (!TextUtils.isEmpty(complaint.time) && !complaint.time.equalsIgnoreCase("null")) {
            mHolder.complaintType.setText(complaint.time);
        } else {
            mHolder.complaintType.setText("");
        }

        if (!TextUtils.isEmpty(complaint.remark) && !complaint.remark.equalsIgnoreCase("null")) {
            mHolder.resolution.setText(complaint.remark);
        } else {
            mHolder.resolution.setText("");
        }
    }

    /**
     * viewType 0 gives the new-complaint row. Any other value, including the 1 from
     * getItemViewType, gives the complaint row that onBindViewHolder's cast requires.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new NewComplaintViewHolder(LayoutInflater.from(context).inflate(LayoutRes.row_rv_item_aeps_support_new_complaint, parent, false));
        } else {

            return new ComplaintViewHolder(LayoutInflater.from(context).inflate(LayoutRes.row_rv_item_aeps_support_get_complaints, parent, false));
        }


    }
}
