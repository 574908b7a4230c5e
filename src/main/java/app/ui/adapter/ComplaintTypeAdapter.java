/*
 * Lists ComplaintType entries as rows inflated from row_item_complaint_type_list, each showing
 * only the complaint name. onCreateViewHolder inflates a row, ComplaintTypeViewHolder finds its
 * single text view, and onBindViewHolder writes the name for that position. No click handling is
 * attached here. The list is kept as passed, so changes to it need a notify call on the adapter.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.model.ComplaintType;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

public class ComplaintTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * The item count and positions come straight from this list.
     */
    public ArrayList<ComplaintType> complaintTypes;

    public ComplaintTypeAdapter(Context context, ArrayList<ComplaintType> complaintTypes) {
        this.context = context;
        this.complaintTypes = complaintTypes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(AppLayouts.row_item_complaint_type_list, parent, false);
        return new ComplaintTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder bViewHolder, int position) {
        ComplaintTypeViewHolder holder = (ComplaintTypeViewHolder) bViewHolder;
        ComplaintType complaintType = complaintTypes.get(position);
        // Set on every bind, so a recycled row never keeps an earlier name.
        holder.complaintText.setText(complaintType.complaintName);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return complaintTypes.size();
    }

    public class ComplaintTypeViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView complaintText;

        public ComplaintTypeViewHolder(View itemView) {
            super(itemView);
            // The row layout must provide this id.
            complaintText = itemView.findViewById(AppIds.txt_rv_bottom_sheet_complaint);
        }
    }
}
