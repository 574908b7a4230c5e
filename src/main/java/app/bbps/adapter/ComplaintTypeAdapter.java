/*
 * Shows a list of FormOption entries, one text row per entry, displaying each option's value.
 * There is one view type, so onCreateViewHolder always inflates the same layout. That lets
 * onBindViewHolder cast every holder to ComplaintTypeViewHolder without a check.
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
import e.a.d.c.data.FormOption;

import java.util.ArrayList;

public class ComplaintTypeAdapter extends RecyclerView.Adapter {
    /**
     * Read on each count and bind, so changes to this list show once the adapter is notified; it
     * must not be null.
     */
    public ArrayList<FormOption> complaintTypes;
    public Context context;

    public ComplaintTypeAdapter(Context context, ArrayList<FormOption> complaintTypes) {
        this.context = context;
        this.complaintTypes = complaintTypes;
    }

    @Override
    public int getItemCount() {
        return complaintTypes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(LayoutRes.row_item_complaint_type_list, parent, false);
        return new ComplaintTypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only ComplaintTypeViewHolder instances.
        ComplaintTypeViewHolder viewHolder = (ComplaintTypeViewHolder) holder;
        FormOption type = complaintTypes.get(position);
        // Only the option's value is shown; the text is replaced on every bind, so a recycled row
        // never keeps an earlier entry.
        viewHolder.typeText.setText(type.value);
    }

    public class ComplaintTypeViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView typeText;

        public ComplaintTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            typeText = itemView.findViewById(IdRes.txt_rv_bottom_sheet_complaint);
        }
    }
}
