/*
 * Lists banks with logo and name from filteredItems, a separate list filled from banks when the
 * adapter is built. SearchFilter.filter clears and refills that list on the calling thread, then
 * redraws. Because SearchFilter is an inner class, it is created from an adapter instance and
 * always filters that adapter's banks.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.data.model.Bank;

import in.evletix.R;

import java.util.ArrayList;

/**
 * The bank picker's rows (logo and name); SearchFilter keeps the banks whose name holds the text.
 */
public class BankListAdapter extends RecyclerView.Adapter<CategoryAdapter.OptionHolder> {
    public final Context context;
    public final ArrayList<Bank> banks;
    /**
     * The reference is final and only the contents change. Because the list is a copy, banks added
     * to banks later show only after the next filter call.
     */
    public final ArrayList<Bank> filteredItems = new ArrayList<>();

    public BankListAdapter(Context context, ArrayList<Bank> banks) {
        this.context = context;
        this.banks = banks;
        filteredItems.addAll(banks);
    }

    public class SearchFilter {
        public void filter(String text) {
            filteredItems.clear();
            for (Bank bank : banks) {
                // The query is trimmed and both sides are lowercased, so " city " keeps "City
                // Bank", and an empty or blank query keeps every bank.
                if (bank.name.toLowerCase().contains(text.trim().toLowerCase())) filteredItems.add(bank);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public CategoryAdapter.OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryAdapter.OptionHolder(LayoutInflater.from(context).inflate(R.layout.row_option, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.OptionHolder holder, int position) {
        Bank bank = filteredItems.get(position);
        holder.label.setText(bank.name);
        // Glide loads logoUrl into the row's icon and handles the request for the recycled view.
        Glide.with(context).load(bank.logoUrl).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }
}
