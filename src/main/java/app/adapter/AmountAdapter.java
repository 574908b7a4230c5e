/*
 * Shows mATM service tiles with a single selected tile, reusing ServiceAdapter.ServiceViewHolder
 * on the row_service layout. A tap records the tile's position, redraws every row so only that
 * tile shows as selected, and then passes the tapped Rank to the listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.model.Rank;
import app.event.EventListener;

import in.evletix.R;

/**
 * The mATM service tiles (a Rank's label and icon, points holds the drawable id); a tap selects
 * the tile and tells the listener.
 */
public class AmountAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {
    public Context context;
    public ArrayList<Rank> items;
    public EventListener listener;
    /**
     * Starts at 0, so the first tile appears selected before any tap, unlike CategoryAdapter,
     * which starts at -1.
     */
    public int selectedPosition = 0;

    public AmountAdapter(Context context, ArrayList<Rank> items, EventListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ServiceAdapter.ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceAdapter.ServiceViewHolder(LayoutInflater.from(context).inflate(R.layout.row_service, parent, false));
    }

    @Override
    public void onBindViewHolder(ServiceAdapter.ServiceViewHolder holder, int position) {
        Rank rank = items.get(position);
        holder.nameText.setText(rank.label);
        // points is passed as a drawable resource id, so every Rank given here must carry a valid
        // drawable id in points.
        holder.iconImage.setImageResource(rank.points);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(view -> {
            // Uses the position captured when this row was bound. notifyDataSetChanged rebinds
            // every row so the previously selected tile loses its selected state.
            selectedPosition = position;
            notifyDataSetChanged();
            // The listener is called after the redraw is requested and receives the Rank itself,
            // not its index.
            listener.onStateChanged(rank);
        });
    }
}
