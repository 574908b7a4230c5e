/*
 * Shows a searchable list of Biller2 codes in RecyclerView rows. states keeps the full list and
 * filteredStates the part now shown; both start as the same list. A StateFilter from getFilter
 * replaces filteredStates with its result and redraws the list. Counting, binding and getItem all
 * read filteredStates, so positions always refer to the filtered view.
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
import e.a.d.c.data.Biller2;

import java.util.ArrayList;
import java.util.List;

public class StateListAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The full list; StateFilter searches it and hands it back as is for an empty query.
     */
    public ArrayList<Biller2> states;
    /**
     * The rows now shown; reassigned only by StateFilter.publishResults after the constructor.
     */
    public List<Biller2> filteredStates;
    public Context context;

    public StateListAdapter(Context context, ArrayList<Biller2> states) {
        this.context = context;
        this.states = states;
        this.filteredStates = states;
    }

    /**
     * Returns null instead of throwing when the index is at or past the filtered size, for example
     * index 5 when five entries are visible.
     */
    public Biller2 getItem(int index) {
        if (index >= filteredStates.size()) {
            return null;
        }
        return filteredStates.get(index);
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter bound to this adapter.
        return new StateFilter(this);
    }

    @Override
    public int getItemCount() {
        return filteredStates.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.row_state_bottom_sheet, parent, false);
        return new StateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StateViewHolder viewHolder = (StateViewHolder) holder;
        Biller2 state = filteredStates.get(position);
        // The code is trimmed of leading and trailing whitespace for display only; the stored
        // Biller2 keeps its code as it was.
        viewHolder.stateNameText.setText(state.code.toString().trim());
    }

    public class StateViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView stateNameText;

        public StateViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView icon = itemView.findViewById(IdRes.imgStateIcon);
            stateNameText = itemView.findViewById(IdRes.tvStateName);
        }
    }
}
