/*
 * Narrows a TypeListAdapter's SelectedBiller list to those whose name contains the typed text,
 * ignoring case. Android's Filter runs performFiltering on a worker thread and publishResults on
 * the UI thread. There the adapter's filteredTypes list is replaced and the whole list redrawn.
 */
package app.bbps.adapter;

import android.widget.Filter;

import e.a.d.c.data.SelectedBiller;

import java.util.ArrayList;

public class TypeFilter extends Filter {
    public final TypeListAdapter adapter;

    public TypeFilter(TypeListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        // For the query "wat", an entry named "Water Board" matches, because both sides are
        // lower-cased before the contains check. An empty query returns the full types list
        // itself, not a copy.
        String query = constraint.toString();
        FilterResults filterResults = new FilterResults();
        if (query.isEmpty()) {
            // The adapter field is written only by publishResults on the UI thread.
            filterResults.values = adapter.types;
        } else {
            ArrayList<SelectedBiller> filteredTypes = new ArrayList<>();
            for (SelectedBiller type : adapter.types) {
                if (type.name.toLowerCase().contains(query.toLowerCase())) {
                    filteredTypes.add(type);
                }
            }
            filterResults.values = filteredTypes;
        }
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // values is an ArrayList of SelectedBiller in both branches above, so this cast matches
        // either result.
        adapter.filteredTypes = (ArrayList<SelectedBiller>) results.values;
        adapter.notifyDataSetChanged();
    }
}
