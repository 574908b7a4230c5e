/*
 * Shows a mixed list in a RecyclerView, giving each Transaction item a row with a title, a tinted
 * background image and a tinted icon, and each EmptyState item a separate view-more row.
 * getItemViewType maps the item's class to a number, onCreateViewHolder inflates the layout and
 * holder for that number, and onBindViewHolder casts both the holder and the item back by the same
 * number. These three methods must therefore agree on the mapping. The items list is kept by
 * reference, so whoever passed it in shares it with the adapter.
 */
package app.bbps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdRes;
import app.resources.LayoutRes;
import e.a.d.c.data.EmptyState;
import e.a.d.c.data.Transaction;

import java.util.List;

public class BillerCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds Transaction and EmptyState objects in display order; it may be null, and then the list
     * shows no rows.
     */
    public List<Object> items;

    static {
        // Runs once when the class is loaded, so AppCompat can inflate vector drawables from
        // resources before any row image is set.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public BillerCategoryAdapter(Context context, List<Object> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows and no other method
        // reads the list.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a Transaction and type 1 an EmptyState; onCreateViewHolder and
        // onBindViewHolder switch on these same two values.
        if (items.get(position) instanceof Transaction) {
            return 0;
        }
        if (items.get(position) instanceof EmptyState) {
            return 1;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                View transactionView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.biller_category_row, parent, false);
                holder = new BillerCategoryAdapter.BillerCategoryViewHolder(transactionView);
                return holder;

            case 1:
                View viewMoreView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.view_more_row, parent, false);
                holder = new ViewMoreViewHolder(viewMoreView);
                return holder;
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        switch (holder1.getItemViewType()) {
            case 0:
                BillerCategoryViewHolder viewHolder = (BillerCategoryViewHolder) holder1;
                Transaction transaction = (Transaction) items.get(position);
                if (transaction != null) {
                    viewHolder.nameText.setText(transaction.title);
                    // The status and date strings are parsed as colour values such as "#FF0000"
                    // and tint the background and the icon with SRC_ATOP, which keeps each image's
                    // shape but replaces its colours. count is used as a drawable resource id. The
                    // icon's filter stays set when its image changes, so the new image is tinted
                    // too.
                    viewHolder.actionBackground.setColorFilter(Color.parseColor(transaction.status), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.actionIcon.setColorFilter(Color.parseColor(transaction.date), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.actionIcon.setImageResource(transaction.count);
                }
                break;
            case 1:
                ViewMoreViewHolder viewHolder2 = (ViewMoreViewHolder) holder1;
                EmptyState emptyState = (EmptyState) items.get(position);
                break;
        }
    }

    public static class BillerCategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView actionBackground, actionIcon;
        public TextView nameText;

        public BillerCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            // The three views are found once per holder, so binding a recycled row needs no
            // further lookups.
            nameText = itemView.findViewById(IdRes.tvName);
            actionIcon = itemView.findViewById(IdRes.imgActionIcon);
            actionBackground = itemView.findViewById(IdRes.imgActionBackground);
        }
    }

    public static class ViewMoreViewHolder extends RecyclerView.ViewHolder {

        public ViewMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView actionIcon = itemView.findViewById(IdRes.imgActionIcon);
        }
    }
}
