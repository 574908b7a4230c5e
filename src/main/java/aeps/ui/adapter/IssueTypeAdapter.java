/*
 * Shows a list of CodeRecord issue types, one text row each, with the text taken from the
 * description field. The adapter only reads the list it is given and sets no click handling of its
 * own, so choosing an item has to be wired elsewhere.
 */
package aeps.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

import app.model.transaction.CodeRecord;
import app.res.IdRes;
import app.res.LayoutRes;

public class IssueTypeAdapter extends RecyclerView.Adapter<IssueTypeAdapter.IssueViewHolder> {

    public Context context;
    public ArrayList<CodeRecord> issueTypes;

    public IssueTypeAdapter(Context context, ArrayList<CodeRecord> issueTypes) {
        this.context = context;
        this.issueTypes = issueTypes;
    }

    @NonNull
    @Override
    public IssueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is inflated from the issue type layout without attaching it to the parent,
        // since RecyclerView adds the view itself.
        return new IssueViewHolder(LayoutInflater.from(context).inflate(LayoutRes.row_rv_item_issue_type_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull IssueViewHolder holder, int position) {

        // The position must be a valid index into issueTypes.
        CodeRecord codeRecord = issueTypes.get(position);
        // Only the description is shown. The rest of the record is not used here.
        holder.issueView.setText(codeRecord.description);
    }

    @Override
    public int getItemCount() {
        // The count is the size of the list passed in.
        return issueTypes.size();
    }

    public class IssueViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView issueView;

        public IssueViewHolder(@NonNull View itemView) {
            super(itemView);

            // The ID is looked up once, when the holder is made.
            issueView = itemView.findViewById(IdRes.txt_rv_bottom_sheet_issue);
        }
    }
}
