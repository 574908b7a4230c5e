/*
 * Shows a list of StatusOption rows in which one row at a time is marked selected.
 * selectedPosition holds the chosen index, and onBindViewHolder styles each row from it. The click
 * listeners attached during binding, CardClickListener2 and ItemClickListener2, update
 * selectedPosition, rebind the old row and pass the new choice to selectionListener. A selected
 * row is a checked card with white text and icon, and every other row is unchecked with the
 * primary text colour.
 */
package app.ui.adapter;

import app.helpers.ViewUtils;
import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dmt.resources.AppColors;
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.callback.Marker;
import app.dmt.model.StatusOption;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

public class SingleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Log tag read by both click listeners.
     */
    public String TAG = SingleChoiceAdapter.class.getSimpleName();

    public Context context;
    /**
     * Backing list, stored as passed; the click listeners read the chosen option from it by
     * adapter position.
     */
    public ArrayList<StatusOption> channels;
    /**
     * Starts at 0, so the first row is shown selected before any tap. The value -1 marks no
     * selection, and then every row is styled as unselected.
     */
    public int selectedPosition = 0;
    /**
     * Typed as Marker, but the click listeners cast it to TransferModeListener when the choice
     * changes, so it must implement that interface.
     */
    public Marker selectionListener;

    public SingleChoiceAdapter(Context context, ArrayList<StatusOption> channels, Marker selectionListener) {
        this.context = context;
        this.channels = channels;
        this.selectionListener = selectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppLayouts.row_single_choice_item, parent, false);
        return new SingleChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder bViewHolder, int position) {

        SingleChoiceViewHolder holder = (SingleChoiceViewHolder) bViewHolder;

        StatusOption status = channels.get(position);

        // The -1 check comes first. After it, rows are compared by getAdapterPosition rather than
        // by the position argument.
        if (holder.adapter.selectedPosition == -1) {

            // Toggling only when checked, then calling setChecked(false), leaves the card
            // unchecked from either starting state.
            if (holder.cardView.isChecked()) {
                holder.cardView.toggle();
            }

            holder.cardView.setChecked(false);
            holder.channelNameText.setTextColor(holder.adapter.context.getResources().getColor(AppColors.textColorPrimary));
            holder.iconImage.setColorFilter(ContextCompat.getColor(holder.adapter.context, AppColors.textColorPrimary), PorterDuff.Mode.SRC_ATOP);

        } else if (holder.adapter.selectedPosition == holder.getAdapterPosition()) {

            // This is the selected row, and its styling matches what the click listeners apply on
            // a tap.
            if (!holder.cardView.isChecked()) {
                holder.cardView.toggle();
            }

            holder.cardView.setChecked(true);
            ViewUtils.setTextColorFromRes(holder.adapter.context, android.R.color.white, holder.channelNameText);
            holder.iconImage.setColorFilter(ContextCompat.getColor(holder.adapter.context, android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        } else {

            // Every other row is reset to unchecked, including a recycled holder last shown as
            // selected.
            if (holder.cardView.isChecked()) {
                holder.cardView.toggle();
            }

            holder.cardView.setChecked(false);
            holder.channelNameText.setTextColor(holder.adapter.context.getResources().getColor(AppColors.textColorPrimary));
            holder.iconImage.setColorFilter(ContextCompat.getColor(holder.adapter.context, AppColors.textColorPrimary), PorterDuff.Mode.SRC_ATOP);

        }

        holder.channelNameText.setText(status.statusName);
        // statusFlag is used as a drawable resource id.
        holder.iconImage.setImageResource(status.statusFlag);

        // New listeners are created on each bind. Each holds this holder, so it reads the holder's
        // current adapter position when tapped.
        holder.cardView.setOnClickListener(new CardClickListener2(holder));
        holder.itemView.setOnClickListener(new ItemClickListener2(holder));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return channels.size();
    }

    // Holds the views of one choice row
    public class SingleChoiceViewHolder extends RecyclerView.ViewHolder {

        // Owning adapter, read by the click listeners
        public final SingleChoiceAdapter adapter = SingleChoiceAdapter.this;

        public TextView channelNameText;
        public ImageView iconImage;
        public MaterialCardView cardView;

        /**
         * The row layout must contain tvChannelName, imgIcon and cvParent.
         */
        public SingleChoiceViewHolder(View parent) {
            super(parent);
            channelNameText = parent.findViewById(AppIds.tvChannelName);
            iconImage = parent.findViewById(AppIds.imgIcon);
            cardView = parent.findViewById(AppIds.cvParent);
        }

    }

}
