/*
 * Narrows a NameListAdapter's Operator list to those whose name contains the typed text, ignoring
 * case. Android's Filter runs performFiltering on a worker thread and publishResults on the UI
 * thread. There the adapter's filteredNames list is replaced and the whole list redrawn.
 */
package app.bbps.adapter;

import android.widget.Filter;

import e.a.d.c.data.Operator;

import java.util.ArrayList;

public class NameFilter extends Filter {
    public final NameListAdapter adapter;

    public NameFilter(NameListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        // For the query "pow", an operator named "Power Board" matches, because both sides are
        // lower-cased before the contains check. An empty query returns the full names list
        // itself, not a copy.
        String query = constraint.toString();
        Object values;
        if (query.isEmpty()) {
            // filteredNames is set only in publishResults, on the UI thread.
            values = adapter.names;
        } else {
            ArrayList<Operator> filteredNames = new ArrayList<>();
            for (Operator operator : adapter.names) {
                if (operator.name.toLowerCase().contains(query.toLowerCase())) {
                    filteredNames.add(operator);
                }
            }
            values = filteredNames;
        }
        FilterResults filterResults = new FilterResults();
        filterResults.values = values;
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // values is an ArrayList of Operator in both branches above, so this cast matches either
        // result.
        adapter.filteredNames = (ArrayList<Operator>) results.values;
        adapter.notifyDataSetChanged();
    }
}
