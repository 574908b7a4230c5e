/*
 * Shows a list of ErrorInfo entries, one text row per entry, displaying each entry's code. There
 * is one view type, so onCreateViewHolder always inflates the same layout. That lets
 * onBindViewHolder cast every holder to IssueTypeViewHolder without a check.
 */
package app.bbps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdRes;
import app.resources.LayoutRes;
import com.google.android.material.textview.MaterialTextView;
import e.a.d.c.data.ErrorInfo;

import java.util.ArrayList;

public class IssueTypeAdapter extends RecyclerView.Adapter {
    /**
     * Read on each count and bind, so changes to this list show once the adapter is notified; it
     * must not be null.
     */
    public ArrayList<ErrorInfo> issueTypes;
    public Context context;

    public IssueTypeAdapter(Context context, ArrayList<ErrorInfo> issueTypes) {
        this.context = context;
        this.issueTypes = issueTypes;
    }

    @Override
    public int getItemCount() {
        return issueTypes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(LayoutRes.row_item_issue_type_list, parent, false);
        return new IssueTypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only IssueTypeViewHolder instances.
        IssueTypeViewHolder viewHolder = (IssueTypeViewHolder) holder;
        ErrorInfo issue = issueTypes.get(position);
        // Only the code is shown; the text is replaced on every bind, so a recycled row never
        // keeps an earlier entry.
        viewHolder.issueText.setText(issue.code);
    }

    public class IssueTypeViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView issueText;

        public IssueTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            issueText = itemView.findViewById(IdRes.txt_rv_bottom_sheet_issue);
        }
    }
}
