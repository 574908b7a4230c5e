/*
 * Shows offline-deposit transfer modes as option rows, reusing CategoryAdapter.OptionHolder on
 * row_option. Each row shows a Contact's nickname, and every row carries the same deposit icon.
 * The adapter only displays the list and sets no tap handling.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.Contact;

import in.evletix.R;

import java.util.ArrayList;

/**
 * The transfer modes of an offline deposit, by name.
 */
public class DepositModeAdapter extends RecyclerView.Adapter<CategoryAdapter.OptionHolder> {
    public final Context context;
    public final ArrayList<Contact> modes;

    public DepositModeAdapter(Context context, ArrayList<Contact> modes) {
        this.context = context;
        this.modes = modes;
    }

    @Override
    public CategoryAdapter.OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryAdapter.OptionHolder(LayoutInflater.from(context).inflate(R.layout.row_option, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.OptionHolder holder, int position) {
        // A Contact's nickname holds the mode's display name.
        holder.label.setText(modes.get(position).nickname);
        holder.icon.setImageResource(R.drawable.ic_bank_deposit);
    }

    @Override
    public int getItemCount() {
        return modes.size();
    }
}
