/*
 * Shows the agent's withdrawal accounts as rows and narrows them with a text search. getFilter
 * builds a Filter whose performFiltering always scans the full accounts list and whose
 * publishResults replaces items and redraws. Each search therefore starts from every account, not
 * from the previous result. Binding reads only items, so the row count and contents follow the
 * latest published search. A row tap builds the details fragment with the tapped account and hands
 * it to the listener, which decides where it is shown.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.model.TransactionData;
import app.ui.CallbackFragment;
import app.ui.WalletAccountDetailsFragment;
import in.evletix.R;

/**
 * The agent's bank accounts for withdrawals (name = bank, phone = account number, country =
 * holder); a tap opens the account's withdraw screen on the host's tab. items is the list shown:
 * the accounts until a search keeps those whose bank, number or holder holds the text.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountHolder> implements Filterable {
    public final Context context;
    public final ArrayList<TransactionData> accounts;
    /**
     * Starts as the very same list object as accounts, so changes to accounts appear here until
     * the first published search swaps in a new list.
     */
    public ArrayList<TransactionData> items;
    /**
     * Receives each WalletAccountDetailsFragment built on a row tap; the adapter never shows the
     * fragment itself.
     */
    public final CallbackFragment.OnFragmentAttachListener listener;

    public AccountAdapter(Context context, ArrayList<TransactionData> accounts, CallbackFragment.OnFragmentAttachListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.items = accounts;
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                ArrayList<TransactionData> found = new ArrayList<>();
                for (TransactionData account : accounts) {
                    // Bank, number and holder are joined with single spaces and compared
                    // lowercased, so a query may span fields: name "abc", number "12345" and
                    // holder "xyz" give "abc 12345 xyz", which the query "C 123" matches.
                    if ((account.name + " " + account.phone + " " + account.country).toLowerCase().contains(text.toString().toLowerCase()))
                        found.add(account);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // results.values is always the ArrayList built in performFiltering, so the
                // unchecked cast holds; the new list drives getItemCount and binding until the
                // next search.
                items = (ArrayList<TransactionData>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AccountHolder(LayoutInflater.from(context).inflate(R.layout.row_wallet_account, parent, false));
    }

    @Override
    public void onBindViewHolder(AccountHolder holder, int position) {
        TransactionData account = items.get(position);
        holder.bankText.setText(account.name);
        holder.numberText.setText(account.phone);
        holder.holderText.setText(account.country);
        // The lambda captures this row's account object, not its position, so the tap opens the
        // account that was bound even after the list is filtered again.
        holder.itemView.setOnClickListener(v -> {
            Bundle args = new Bundle();
            // The account travels as a Parcelable under the key "BankAccount", which the details
            // fragment must read with the same key.
            args.putParcelable("BankAccount", account);
            WalletAccountDetailsFragment fragment = new WalletAccountDetailsFragment();
            fragment.setArguments(args);
            listener.onFragmentAttached(fragment);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class AccountHolder extends RecyclerView.ViewHolder {
        public TextView bankText, numberText, holderText;

        public AccountHolder(View view) {
            super(view);
            bankText = view.findViewById(R.id.tvAccountBank);
            numberText = view.findViewById(R.id.tvAccountNumber);
            holderText = view.findViewById(R.id.tvAccountHolder);
        }
    }
}
