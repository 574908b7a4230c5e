/*
 * Click handler for a channel card. It marks the tapped card as checked and colors its name white.
 * When the selection moves, it asks the adapter to redraw the previously selected row so that
 * row's bind clears its check. Only the old row is notified, because the tapped row is updated
 * directly here.
 */
package app.ui.adapter;

import android.util.Log;
import android.view.View;

public class CardClickListener implements View.OnClickListener {
    public final ChannelAdapter.ChannelViewHolder holder;

    public CardClickListener(ChannelAdapter.ChannelViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Log.e(holder.adapter.TAG, "onClick Card: " );
        if (!holder.cardView.isChecked())
            holder.cardView.toggle();
        holder.cardView.setChecked(true);
        holder.nameText.setTextColor(holder.adapter.context.getResources().getColor(android.R.color.white));
        // E.g. with selection at 0, tapping row 2 redraws row 0 unchecked and stores 2; tapping
        // row 2 again changes nothing.
        if (holder.adapter.selectedPosition != holder.getAdapterPosition()) {
            holder.adapter.notifyItemChanged(holder.adapter.selectedPosition);
            holder.adapter.selectedPosition = holder.getAdapterPosition();
        }
    }
}
