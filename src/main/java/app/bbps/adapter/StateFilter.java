/*
 * Narrows a StateListAdapter's Biller2 list to those whose code contains the typed text, ignoring
 * case. Android's Filter runs performFiltering on a worker thread and publishResults on the UI
 * thread. There the adapter's filteredStates list is replaced and the whole list redrawn.
 */
package app.bbps.adapter;

import android.widget.Filter;

import e.a.d.c.data.Biller2;

import java.util.ArrayList;

public class StateFilter extends Filter {
    public final StateListAdapter adapter;

    public StateFilter(StateListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        // For the query "ka", an entry with code "Karnataka" matches, because both sides are
        // lower-cased before the contains check. An empty query returns the full states list
        // itself, not a copy.
        String query = constraint.toString();
        Object result;
        if (query.isEmpty()) {
            // filteredStates is assigned only in publishResults on the UI thread.
            result = adapter.states;
        } else {
            ArrayList<Biller2> filteredStates = new ArrayList<>();
            for (Biller2 state : adapter.states) {
                if (state.code.toLowerCase().contains(query.toLowerCase())) {
                    filteredStates.add(state);
                }
            }
            result = filteredStates;
        }
        FilterResults filterResults = new FilterResults();
        filterResults.values = result;
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // result is an ArrayList of Biller2 in both branches above, so this cast matches either
        // result.
        adapter.filteredStates = (ArrayList<Biller2>) results.values;
        adapter.notifyDataSetChanged();
    }
}
