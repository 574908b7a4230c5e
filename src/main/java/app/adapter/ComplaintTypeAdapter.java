/*
 * Shows complaint types in the raise-complaint sheet, one name per row from Option.text on
 * row_item_complaint_type_list. The adapter only displays the list it is given and sets no tap
 * handling, so any selection is handled by whoever owns the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

import app.data.model.Option;
import in.evletix.R;

/**
 * Complaint types of the raise-complaint sheet; each row shows one type's name.
 */
public class ComplaintTypeAdapter extends RecyclerView.Adapter<ComplaintTypeAdapter.ViewHolder> {

    public Context context;
    /**
     * Held by reference, so the rows reflect this list as it stands when the adapter is next
     * notified.
     */
    public ArrayList<Option> complaintTypes;

    public ComplaintTypeAdapter(Context context, ArrayList<Option> complaintTypes) {
        this.context = context;
        this.complaintTypes = complaintTypes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_complaint_type_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the text field of each Option is shown.
        holder.complaintText.setText(complaintTypes.get(position).text);
    }

    @Override
    public int getItemCount() {
        return complaintTypes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView complaintText;

        public ViewHolder(View itemView) {
            super(itemView);
            complaintText = itemView.findViewById(R.id.txt_rv_bottom_sheet_complaint);
        }
    }
}
