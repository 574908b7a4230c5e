/*
 * Shows issue types in the raise-complaint sheet, one name per row from SimpleRecord.subtitle on
 * row_item_issue_type_list. The adapter only displays the list it is given and sets no tap
 * handling, so selection is handled by the list's owner.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

import app.data.model.SimpleRecord;
import in.evletix.R;

/**
 * Issue types of the raise-complaint sheet; each row shows one issue's name.
 */
public class IssueTypeAdapter extends RecyclerView.Adapter<IssueTypeAdapter.ViewHolder> {

    public Context context;
    /**
     * Held by reference, so rows reflect this list as it stands when the adapter is next notified.
     */
    public ArrayList<SimpleRecord> issueTypes;

    public IssueTypeAdapter(Context context, ArrayList<SimpleRecord> issueTypes) {
        this.context = context;
        this.issueTypes = issueTypes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_issue_type_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The subtitle field, not any title, holds the issue's name shown in each row.
        holder.issueText.setText(issueTypes.get(position).subtitle);
    }

    @Override
    public int getItemCount() {
        return issueTypes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView issueText;

        public ViewHolder(View itemView) {
            super(itemView);
            issueText = itemView.findViewById(R.id.txt_rv_bottom_sheet_issue);
        }
    }
}
