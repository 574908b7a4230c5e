/*
 * Narrows a BankListAdapter's bank list by name and hands the result back to that adapter. A match
 * is a case-insensitive substring test on each BankItem's name, so "sbi" matches "SBI Bank". The
 * full list mList is only read, and only filteredList is replaced, after which the adapter
 * redraws.
 */
package aeps.ui.adapter;

import android.widget.Filter;

import java.util.ArrayList;

import app.model.transaction.BankItem;

public class BankFilter extends Filter {
    private final BankListAdapter adapter;
    public BankFilter(BankListAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        String s = charSequence.toString();
        FilterResults filterResults = new FilterResults();
        // An empty query publishes mList itself rather than a copy, so filteredList and mList
        // become the same list again.
        if(s.isEmpty())
            filterResults.values = adapter.mList;
        else {
            ArrayList<BankItem> arrayList = new ArrayList<>();
            for (BankItem bank : adapter.mList) {
                // A bank with a null name would throw here.
                if (bank.name.toLowerCase().contains(s.toLowerCase()))
                    arrayList.add(bank);
            }
            // filteredList is replaced on the UI thread, in publishResults.
            filterResults.values = arrayList;
        }
        return filterResults;
    }
    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // The cast is unchecked, but both branches above store a list of BankItem.
        adapter.filteredList = (ArrayList<BankItem>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
