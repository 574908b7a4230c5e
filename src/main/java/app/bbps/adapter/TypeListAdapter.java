/*
 * Shows a searchable list of SelectedBiller names in RecyclerView rows. types keeps the full list
 * and filteredTypes the part now shown; both start as the same list. A TypeFilter from getFilter
 * replaces filteredTypes with its result and redraws the list. Counting, binding and getItem all
 * read filteredTypes, so positions always refer to the filtered view.
 */
package app.bbps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdRes;
import app.resources.LayoutRes;
import com.google.android.material.textview.MaterialTextView;
import e.a.d.c.data.SelectedBiller;

import java.util.ArrayList;
import java.util.List;

public class TypeListAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The full list; TypeFilter searches it and hands it back as is for an empty query.
     */
    public ArrayList<SelectedBiller> types;
    /**
     * The rows now shown; reassigned only by TypeFilter.publishResults after the constructor.
     */
    public List<SelectedBiller> filteredTypes;
    public Context context;

    public TypeListAdapter(Context context, ArrayList<SelectedBiller> types) {
        this.context = context;
        this.types = types;
        this.filteredTypes = types;
    }

    /**
     * Returns null instead of throwing when the index is at or past the filtered size, for example
     * index 2 when two entries are visible.
     */
    public SelectedBiller getItem(int index) {
        if (index >= filteredTypes.size()) {
            return null;
        }
        return filteredTypes.get(index);
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter bound to this adapter.
        return new TypeFilter(this);
    }

    @Override
    public int getItemCount() {
        return filteredTypes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same row layout and view ids as the operator and state lists.
        View view = LayoutInflater.from(context).inflate(LayoutRes.row_state_bottom_sheet, parent, false);
        return new TypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TypeViewHolder viewHolder = (TypeViewHolder) holder;
        SelectedBiller type = filteredTypes.get(position);
        // The name is trimmed of leading and trailing whitespace for display only; the stored
        // SelectedBiller keeps its name as it was.
        viewHolder.typeNameText.setText(type.name.toString().trim());
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView typeNameText;

        public TypeViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView icon = itemView.findViewById(IdRes.imgStateIcon);
            typeNameText = itemView.findViewById(IdRes.tvStateName);
        }
    }
}
