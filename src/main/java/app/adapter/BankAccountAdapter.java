/*
 * Shows the company's deposit accounts as three-line option rows, reusing
 * CategoryAdapter.OptionHolder on row_option. getFilter returns a Filter whose performFiltering
 * always scans the full accounts list and whose publishResults swaps items and redraws. Each
 * search therefore starts from every account rather than from the last result. No tap handling is
 * set up in this adapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.TransactionData;

import in.evletix.R;

import java.util.ArrayList;

/**
 * The company's bank accounts an offline deposit is paid into (name, account number, holder); items
 * is the list shown: the sheet's list until a search keeps those whose name or account number holds
 * the text.
 */
public class BankAccountAdapter extends RecyclerView.Adapter<CategoryAdapter.OptionHolder> implements Filterable {
    public final Context context;
    public final ArrayList<TransactionData> accounts;
    /**
     * Begins as the same list object as accounts, and is replaced, not changed in place, by each
     * published search.
     */
    public ArrayList<TransactionData> items;

    public BankAccountAdapter(Context context, ArrayList<TransactionData> accounts) {
        this.context = context;
        this.accounts = accounts;
        this.items = accounts;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                ArrayList<TransactionData> found = new ArrayList<>();
                for (TransactionData account : accounts) {
                    // Name and number are joined with a space and matched lowercased, so name
                    // "abc" and number "9876" give "abc 9876", which the query "C 98" matches. The
                    // holder in country is displayed but never searched.
                    if ((account.name + " " + account.phone).toLowerCase().contains(text.toString().toLowerCase())) found.add(account);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                items = (ArrayList<TransactionData>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public CategoryAdapter.OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryAdapter.OptionHolder(LayoutInflater.from(context).inflate(R.layout.row_option, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.OptionHolder holder, int position) {
        TransactionData account = items.get(position);
        // The three fields sit on separate lines in one label, and every row gets the same deposit
        // icon.
        holder.label.setText(account.name + "\n" + account.phone + "\n" + account.country);
        holder.icon.setImageResource(R.drawable.ic_bank_deposit);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
