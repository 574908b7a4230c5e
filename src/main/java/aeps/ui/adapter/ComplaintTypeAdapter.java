/*
 * Shows a list of FlaggedValue complaint types, one text row each, with the text taken from the
 * value field. The adapter only reads the list it is given and sets no click handling of its own,
 * so choosing an item has to be wired elsewhere.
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

import app.model.transaction.FlaggedValue;
import app.res.IdRes;
import app.res.LayoutRes;

public class ComplaintTypeAdapter extends RecyclerView.Adapter<ComplaintTypeAdapter.ComplaintViewHolder> {

    public Context context;
    public ArrayList<FlaggedValue> complaintTypes;

    public ComplaintTypeAdapter(Context context, ArrayList<FlaggedValue> complaintTypes) {
        this.context = context;
        this.complaintTypes = complaintTypes;
    }

    @NonNull
    @Override
    public ComplaintViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is inflated from the complaint type layout without attaching it to the parent,
        // since RecyclerView adds the view itself.
        return new ComplaintViewHolder(LayoutInflater.from(context).inflate(LayoutRes.row_rv_item_complaint_type_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ComplaintViewHolder holder, int position) {

        // The position must be a valid index into complaintTypes.
        FlaggedValue complaintType = complaintTypes.get(position);
        // Only the value field is shown. The rest of the FlaggedValue is not used here.
        holder.typeView.setText(complaintType.value);
    }

    @Override
    public int getItemCount() {
        // The count is the size of the list passed in.
        return complaintTypes.size();
    }

    public class ComplaintViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView typeView;

        public ComplaintViewHolder(@NonNull View itemView) {
            super(itemView);

            // The ID is looked up once, when the holder is made.
            typeView = itemView.findViewById(IdRes.txt_rv_bottom_sheet_complaint);
        }
    }
}
