/*
 * Shows bank names from filteredBanks, which SearchFilter narrows by name. Following Android's
 * Filter contract, performFiltering runs off the main thread over the full banks list, and
 * publishResults then swaps filteredBanks on the main thread and redraws. Because SearchFilter is
 * an inner class, it is created from an adapter instance.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.BankItem;

import in.evletix.R;

import java.util.ArrayList;

/**
 * Lists the banks of ChooseBankScreen; banks holds the full list and filteredBanks the one shown,
 * narrowed by SearchFilter on the bank name.
 */
public class ChooseBankAdapter extends RecyclerView.Adapter<ChooseBankAdapter.BankViewHolder> {
    public Context context;
    public ArrayList<BankItem> banks;
    /**
     * Starts as the same list object as banks, so clearing the search shows banks itself again,
     * not a copy.
     */
    public ArrayList<BankItem> filteredBanks;

    public ChooseBankAdapter(Context context, ArrayList<BankItem> banks) {
        this.context = context;
        this.banks = banks;
        this.filteredBanks = banks;
    }

    @Override
    public int getItemCount() {
        return filteredBanks.size();
    }

    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_choose_bank, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BankViewHolder holder, int position) {
        // Only the bank name is bound, and no tap listener is set in this adapter.
        holder.name.setText(filteredBanks.get(position).name);
    }

    public class SearchFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // A null constraint becomes "", which keeps every bank. The query is lowercased but
            // not trimmed, so "bank " with a trailing space does not match "city bank".
            String query = constraint == null ? "" : constraint.toString().toLowerCase();
            ArrayList<BankItem> filtered = new ArrayList<>();
            for (BankItem bank : banks) {
                // case-insensitive match on the bank name; an empty query keeps every bank
                if (bank.name.toLowerCase().contains(query)) {
                    filtered.add(bank);
                }
            }
            FilterResults results = new FilterResults();
            results.values = filtered;
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is always the ArrayList<BankItem> built in performFiltering, so this
            // cast holds.
            filteredBanks = (ArrayList<BankItem>) results.values;
            notifyDataSetChanged();
        }
    }

    public static class BankViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public BankViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_bank_name);
        }
    }
}
