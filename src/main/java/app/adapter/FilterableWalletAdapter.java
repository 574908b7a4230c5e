/*
 * Lists wallets with logo and name from filteredWallets, a separate list copied from wallets when
 * the adapter is built. filter clears and refills that list on the calling thread, then redraws
 * the rows, so results appear at once without a background step.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.data.model.WalletInfo;

import in.evletix.R;

import java.util.ArrayList;

/**
 * The wallet picker's rows (logo and name); filter keeps the wallets whose name holds the text.
 */
public class FilterableWalletAdapter extends RecyclerView.Adapter<CategoryAdapter.OptionHolder> {
    public final Context context;
    public final ArrayList<WalletInfo> wallets;
    /**
     * The reference is final and only the contents change. Wallets added to wallets later show
     * only after the next filter call.
     */
    public final ArrayList<WalletInfo> filteredWallets = new ArrayList<>();

    public FilterableWalletAdapter(Context context, ArrayList<WalletInfo> wallets) {
        this.context = context;
        this.wallets = wallets;
        filteredWallets.addAll(wallets);
    }

    public void filter(String text) {
        filteredWallets.clear();
        for (WalletInfo wallet : wallets) {
            // The query is trimmed and both sides are lowercased, so " pay " keeps a wallet named
            // "PayWallet", and a blank query keeps every wallet.
            if (wallet.name.toLowerCase().contains(text.trim().toLowerCase())) filteredWallets.add(wallet);
        }
        notifyDataSetChanged();
    }

    @Override
    public CategoryAdapter.OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryAdapter.OptionHolder(LayoutInflater.from(context).inflate(R.layout.row_option, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.OptionHolder holder, int position) {
        WalletInfo wallet = filteredWallets.get(position);
        holder.label.setText(wallet.name);
        // Glide loads each wallet's logoUrl into the row's icon.
        Glide.with(context).load(wallet.logoUrl).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return filteredWallets.size();
    }
}
