/*
 * Handles a tap anywhere on a choice row's item view in SingleChoiceAdapter. It styles the row as
 * selected at once. When the row was not already the selected one, it repaints the previous row,
 * stores the new position and reports the chosen StatusOption.
 */
package app.ui.adapter;

import app.helpers.ViewUtils;
import androidx.core.content.ContextCompat;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;

import app.dmt.ui.TransferModeListener;

public class ItemClickListener2 implements View.OnClickListener {

    public final SingleChoiceAdapter.SingleChoiceViewHolder holder;

    public ItemClickListener2(SingleChoiceAdapter.SingleChoiceViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        Log.e(holder.adapter.TAG, "onClick: ");

        // Whatever the card's state before the tap, these two steps leave it checked.
        if (!holder.cardView.isChecked()) {
            holder.cardView.toggle();
        }

        holder.cardView.setChecked(true);
        ViewUtils.setTextColorFromRes(holder.adapter.context, android.R.color.white, holder.channelNameText);
        holder.iconImage.setColorFilter(ContextCompat.getColor(holder.adapter.context, android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        // A repeated tap on the selected row stops here, without notifying anything.
        if (holder.adapter.selectedPosition != holder.getAdapterPosition()) {

            // Rebinding the previous position before overwriting it resets that row to the
            // unselected style.
            holder.adapter.notifyItemChanged(holder.adapter.selectedPosition);
            // selectionListener is cast to TransferModeListener on the next line and must
            // implement it.
            holder.adapter.selectedPosition = holder.getAdapterPosition();
            ((TransferModeListener) holder.adapter.selectionListener).onModeChanged(holder.adapter.channels.get(holder.getAdapterPosition()));

        }

    }
}
