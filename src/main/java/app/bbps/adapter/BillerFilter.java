/*
 * Filters the adapter's billers by a case-insensitive substring of the name; for example, "ele"
 * matches "Electricity Board". An empty query restores the full list. publishResults then installs
 * the result into the adapter and redraws every row.
 */
package app.bbps.adapter;

import android.widget.Filter;

import e.a.d.c.data.Biller;

import java.util.ArrayList;

public class BillerFilter extends Filter
{
    public final BillerAdapter adapter;

    public BillerFilter(BillerAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }

    @Override
    public Filter.FilterResults performFiltering(CharSequence charSequence)
    {
        final String charString = charSequence.toString();
        Filter.FilterResults filterResults = new Filter.FilterResults();
        // Reuses the adapter's own items object, so filteredItems points at the full list again.
        if (charString.isEmpty())
        {
            filterResults.values = adapter.items;
        }
        else
        {
            final ArrayList<Biller> filteredList = new ArrayList<>();
            for (final Biller item : adapter.items)
            {
                if (item.billerName.toLowerCase().contains(charString.toLowerCase()))
                {
                    filteredList.add(item);
                }
            }
            // filteredItems is set only in publishResults, on the UI thread.
            filterResults.values = filteredList;
        }

        return filterResults;
    }

    @Override
    public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults)
    {
        // The cast holds because both branches store an ArrayList.
        adapter.filteredItems = (ArrayList<Biller>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
