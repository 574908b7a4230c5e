/*
 * Handles a tap on a choice row's card in SingleChoiceAdapter. It shows the row as selected at
 * once. If the row was not already selected, it also refreshes the old row, records the new
 * position and passes the chosen StatusOption to the listener.
 */
package app.ui.adapter;

import app.helpers.ViewUtils;
import androidx.core.content.ContextCompat;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;

import app.dmt.ui.TransferModeListener;

public class CardClickListener2 implements View.OnClickListener {

    public final SingleChoiceAdapter.SingleChoiceViewHolder holder;

    public CardClickListener2(SingleChoiceAdapter.SingleChoiceViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        Log.e(holder.adapter.TAG, "onClick Card: ");

        // Toggling only when unchecked, then calling setChecked(true), leaves the card checked
        // from either starting state.
        if (!holder.cardView.isChecked()) {
            holder.cardView.toggle();
        }

        holder.cardView.setChecked(true);
        ViewUtils.setTextColorFromRes(holder.adapter.context, android.R.color.white, holder.channelNameText);
        holder.iconImage.setColorFilter(ContextCompat.getColor(holder.adapter.context, android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        // A tap on the row that is already selected changes no state and calls no listener.
        if (holder.adapter.selectedPosition != holder.getAdapterPosition()) {

            // The old position is read before it is overwritten. Rebinding it repaints that row as
            // unselected. The tapped row is not rebound, because it was styled above.
            holder.adapter.notifyItemChanged(holder.adapter.selectedPosition);
            // The next line casts selectionListener to TransferModeListener, so it must implement
            // that interface or the cast throws.
            holder.adapter.selectedPosition = holder.getAdapterPosition();
            ((TransferModeListener) holder.adapter.selectionListener).onModeChanged(holder.adapter.channels.get(holder.getAdapterPosition()));

        }

    }
}
