/*
 * Shows ScannerApp choices as cards where at most one is marked as selected. The selected index
 * lives in the public selectedPosition field, with -1 meaning none. Binding styles each card from
 * that field, while a click styles the tapped card at once, asks RecyclerView to rebind the old
 * selection and then stores the new index. Callers read selectedPosition to learn the choice.
 */
package aeps.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

import app.model.transaction.ScannerApp;
import app.res.ColorRes;
import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import androidx.core.content.ContextCompat;
import app.helpers.ViewUtils;

public class ScannerTypeAdapter extends RecyclerView.Adapter<ScannerTypeAdapter.ScannerViewHolder> {

    public Context context;
    public ArrayList<ScannerApp> scannerTypes;
    /**
     * Here -1 means no card is selected. The constructor argument replaces this default, so the
     * caller chooses the starting selection.
     */
    public int selectedPosition = -1;
    public ScannerTypeAdapter(Context context, ArrayList<ScannerApp> scannerTypes, int selectedPosition) {
        // Logs the starting selection at error level under the tag "l".
        Log.e("l", "RvScannerTypeAdapter: "+selectedPosition );
        this.context = context;
        this.scannerTypes = scannerTypes;
        this.selectedPosition = selectedPosition;

    }

    @NonNull
    @Override
    public ScannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ScannerViewHolder(LayoutInflater.from(context).inflate(LayoutRes.row_rv_scanner_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ScannerViewHolder holder, int position) {

        ScannerApp scannerApp = scannerTypes.get(position);

        // With no selection every card gets the unchecked look: primary text colour, white
        // background and no check icon.
        if (selectedPosition == -1) {
            holder.cardView.setChecked(false);
            holder.typeView.setTextColor(context.getResources().getColor(ColorRes.textColorPrimary));
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(android.R.color.white));
            holder.cardView.setCheckedIcon(null);
            holder.cardView.setCheckedIconTint(ColorStateList.valueOf(ContextCompat.getColor(context,android.R.color.holo_green_light)));
        } else {
            // The adapter position is compared with the stored index, so only the selected card
            // gets the dark background, white text and check icon. Every other card is reset,
            // which clears styling a recycled view may carry.
            if (selectedPosition == holder.getAdapterPosition()){
                holder.cardView.setChecked(true);
                ViewUtils.setTextColorFromRes(context, android.R.color.white,  holder.typeView
                );

                holder.cardView.setCardBackgroundColor(context.getResources().getColor(ColorRes.colorPrimaryDark));
                holder.cardView.setCheckedIcon(context.getResources().getDrawable(Drawables.ic_check_circle_black));
                // The tint is set on both checked and unchecked cards, so it is already in place
                // whenever an icon is shown.
                holder.cardView.setCheckedIconTint(ColorStateList.valueOf(ContextCompat.getColor(context,android.R.color.holo_green_light)));
            }else{
                holder.cardView.setChecked(false);
                holder.typeView.setTextColor(context.getResources().getColor(ColorRes.textColorPrimary));
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(android.R.color.white));
                holder.cardView.setCheckedIcon(null);
                holder.cardView.setCheckedIconTint(ColorStateList.valueOf(ContextCompat.getColor(context,android.R.color.holo_green_light)));
            }
        }

        // Each space becomes a line break, so "Foo Bar Scan" is shown on three lines as "Foo",
        // "Bar" and "Scan".
        holder.typeView.setText(scannerApp.name.replace(" ","\n"));
        // The listener is set again on each bind, so a recycled card calls the holder it now
        // belongs to.
        holder.cardView.setOnClickListener(v->{holder.onItemClick(v);});
    }


    @Override
    public int getItemCount() {
        return scannerTypes.size();
    }

    public class ScannerViewHolder extends RecyclerView.ViewHolder {

        public MaterialCardView cardView;
        public MaterialTextView typeView;
        public ScannerViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(IdRes.cardScanner);
            typeView = itemView.findViewById(IdRes.txtScanner);

        }
        /**
         * Styles this card as checked right away without a rebind, using the same look as the
         * selected branch of onBindViewHolder.
         */
        public void onItemClick(View view) {
            cardView.setChecked(true);
            ViewUtils.setTextColorFromRes(context, android.R.color.white,typeView
            );
            cardView.setCardBackgroundColor(context.getResources().getColor(ColorRes.colorPrimaryDark));
            cardView.setCheckedIcon(context.getResources().getDrawable(Drawables.ic_check_circle_black));
            cardView.setCheckedIconTint(ColorStateList.valueOf(ContextCompat.getColor(context,android.R.color.holo_green_light)));

            // Redraw the previously selected card and remember the new selection
            if (!(selectedPosition == getAdapterPosition())) {
                notifyItemChanged(selectedPosition);
                selectedPosition = getAdapterPosition();
            }
        }
    }
}
