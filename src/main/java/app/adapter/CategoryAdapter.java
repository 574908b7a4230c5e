/*
 * Shows top-up options as icon-and-label rows with at most one selected. A tap stores the row's
 * current adapter position and redraws every row so the selected state moves. OptionHolder, which
 * holds the icon and label views of row_option, is also reused by BankAccountAdapter,
 * BankListAdapter, DepositModeAdapter and FilterableWalletAdapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.Rank;

import in.evletix.R;

import java.util.ArrayList;

/**
 * The top-up options grid: icon and label of each option; a tap selects it (one at a time,
 * selectedPosition -1 while none is chosen).
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.OptionHolder> {
    public final Context context;
    public final ArrayList<Rank> items;
    /**
     * Callers read this field to learn the choice. -1 means no option has been tapped yet.
     */
    public int selectedPosition = -1;

    public CategoryAdapter(Context context, ArrayList<Rank> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(context).inflate(R.layout.row_option, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        Rank item = items.get(position);
        // points must hold a drawable resource id, because it is passed straight to
        // setImageResource.
        holder.icon.setImageResource(item.points);
        holder.label.setText(item.label);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // Reads the holder's current position at tap time instead of the bound position. If
            // the holder is no longer bound, this yields RecyclerView.NO_POSITION, which is -1, so
            // nothing shows as selected.
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class OptionHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;

        public OptionHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ivIcon);
            label = view.findViewById(R.id.tvLabel);
        }
    }
}
