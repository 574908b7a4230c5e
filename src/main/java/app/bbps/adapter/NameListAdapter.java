/*
 * Shows a searchable list of Operator names in RecyclerView rows. names keeps the full list and
 * filteredNames the part now shown; both start as the same list. A NameFilter from getFilter
 * replaces filteredNames with its result and redraws the list. Counting, binding and getItem all
 * read filteredNames, so positions always refer to the filtered view.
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
import e.a.d.c.data.Operator;

import java.util.ArrayList;
import java.util.List;

public class NameListAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The full list; NameFilter searches it and hands it back as is for an empty query.
     */
    public ArrayList<Operator> names;
    /**
     * The rows now shown; reassigned only by NameFilter.publishResults after the constructor.
     */
    public List<Operator> filteredNames;
    public Context context;

    public NameListAdapter(Context context, ArrayList<Operator> names) {
        this.context = context;
        this.names = names;
        this.filteredNames = names;
    }

    /**
     * Returns null instead of throwing when the index is at or past the filtered size, for example
     * index 3 when three names are visible.
     */
    public Operator getItem(int index) {
        if (index >= filteredNames.size()) {
            return null;
        }
        return filteredNames.get(index);
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter bound to this adapter.
        return new NameFilter(this);
    }

    @Override
    public int getItemCount() {
        return filteredNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.row_state_bottom_sheet, parent, false);
        return new NameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NameViewHolder viewHolder = (NameViewHolder) holder;
        Operator operator = filteredNames.get(position);
        // Leading and trailing whitespace in the name is trimmed for display only; the stored
        // Operator keeps its name as it was.
        viewHolder.nameText.setText(operator.name.toString().trim());
    }

    public class NameViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView nameText;

        public NameViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView icon = itemView.findViewById(IdRes.imgStateIcon);
            nameText = itemView.findViewById(IdRes.tvStateName);
        }
    }
}
