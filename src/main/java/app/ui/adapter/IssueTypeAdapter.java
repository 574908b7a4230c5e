/*
 * Lists ServiceDetails entries as rows inflated from row_item_issue_type_list, each showing the
 * entry's serviceCode as its text. The holder finds its one text view once, and onBindViewHolder
 * rewrites that view for each position, so recycled rows never keep stale text. No click handling
 * is attached here.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.model.ServiceDetails;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

public class IssueTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Stored as passed and not copied, so changes to it need a notify call on the adapter.
     */
    public ArrayList<ServiceDetails> issueTypes;

    public IssueTypeAdapter(Context context, ArrayList<ServiceDetails> issueTypes) {
        this.context = context;
        this.issueTypes = issueTypes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppLayouts.row_item_issue_type_list, parent, false);
        return new IssueTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder bViewHolder, int position) {
        IssueTypeViewHolder holder = (IssueTypeViewHolder) bViewHolder;
        ServiceDetails serviceDetails = issueTypes.get(position);
        // The label shown is the service code, not a name.
        holder.issueText.setText(serviceDetails.serviceCode);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return issueTypes.size();
    }

    public class IssueTypeViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView issueText;

        public IssueTypeViewHolder(View itemView) {
            super(itemView);
            // The row layout must provide this id.
            issueText = itemView.findViewById(AppIds.txt_rv_bottom_sheet_issue);
        }
    }
}
