/*
 * Click handler for a whole channel row, with the same effect as the card handler. It checks the
 * tapped card and makes its name white. If the tapped position differs from selectedPosition, it
 * redraws the old selected row and stores the new position. The new row is not notified, because
 * it was already updated here.
 */
package app.ui.adapter;

import android.util.Log;
import android.view.View;

public class ItemClickListener implements View.OnClickListener {

    public final ChannelAdapter.ChannelViewHolder holder;

    public ItemClickListener(ChannelAdapter.ChannelViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        Log.e(holder.adapter.TAG, "onClick: ");

        if (!holder.cardView.isChecked())
        {
            holder.cardView.toggle();
        }

        holder.cardView.setChecked(true);
        holder.nameText.setTextColor(holder.adapter.context.getResources().getColor(android.R.color.white));

        // E.g. with selectedPosition at 1, tapping row 3 rebinds row 1 unchecked and stores 3.
        if (holder.adapter.selectedPosition != holder.getAdapterPosition()) {
            holder.adapter.notifyItemChanged(holder.adapter.selectedPosition);
            holder.adapter.selectedPosition = holder.getAdapterPosition();
        }
    }
}
