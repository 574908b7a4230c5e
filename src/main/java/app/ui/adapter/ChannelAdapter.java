/*
 * Shows sender channels as checkable cards, with the selection tracked as one index,
 * selectedPosition. onBindViewHolder draws a card checked with white text when its position equals
 * selectedPosition, and unchecked with the primary text color otherwise. A selectedPosition of -1
 * draws every card unchecked. Both the card and the whole row get click listeners that apply the
 * same selection logic, reaching this adapter through the holder's back reference.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import app.dmt.resources.AppColors;
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.model.SenderChannel;

public class ChannelAdapter extends RecyclerView.Adapter {


    public String TAG = ChannelAdapter.class.getSimpleName();
    public Context context;
    public ArrayList<SenderChannel> channels;
    /**
     * Starts at 0, so the first channel shows as selected before any tap; -1 means no selection.
     */
    public int selectedPosition = 0;

    public ChannelAdapter(Context context, ArrayList<SenderChannel> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {// Setting Items in list and position
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        SenderChannel channel = channels.get(position);


        if (viewHolder.adapter.selectedPosition == -1) {
            if (viewHolder.cardView.isChecked())
                viewHolder.cardView.toggle();
            viewHolder.cardView.setChecked(false);
            viewHolder.nameText.setTextColor(viewHolder.adapter.context.getResources().getColor(AppColors.textColorPrimary));
        } else {
            // Compares against the holder's adapter position, not the position argument.
            if (viewHolder.adapter.selectedPosition == viewHolder.getAdapterPosition()) {
                if (!viewHolder.cardView.isChecked())
                    viewHolder.cardView.toggle();
                viewHolder.cardView.setChecked(true);
                viewHolder.nameText.setTextColor(viewHolder.adapter.context.getResources().getColor(android.R.color.white));
            } else {
                if (viewHolder.cardView.isChecked())
                    viewHolder.cardView.toggle();
                viewHolder.cardView.setChecked(false);
                viewHolder.nameText.setTextColor(viewHolder.adapter.context.getResources().getColor(AppColors.textColorPrimary));
            }
        }

        viewHolder.nameText.setText(channel.channelName);
        // New listener objects are made on every bind; each holds the holder rather than a
        // position and reads the position when clicked.
        viewHolder.cardView.setOnClickListener(new CardClickListener(viewHolder));
        viewHolder.itemView.setOnClickListener(new ItemClickListener(viewHolder));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppLayouts.item_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public MaterialCardView cardView;
        // Owning adapter, reached from the click listeners.
        ChannelAdapter adapter;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            // The holder keeps its outer adapter so the listener classes, which live in separate
            // files, can reach selectedPosition, context and TAG.
            adapter = ChannelAdapter.this;
            nameText = itemView.findViewById(AppIds.tvChannelName);
            cardView = itemView.findViewById(AppIds.cvParent);
        }
    }
}
