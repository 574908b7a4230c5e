package app.dmt.network;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dmt.resources.AppIds;

/**
 * Keeps one instance per RecyclerView by storing itself in the view's tag, and forwards row taps
 * with the row's adapter position.
 */
public class ItemClickSupport {

    public final RecyclerView recyclerView;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    /**
     * The adapter position can be RecyclerView.NO_POSITION (-1) while a row is being removed or
     * rebound, so listeners must check it.
     */
    public View.OnClickListener clickForwarder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                itemClickListener.onItemClick(recyclerView,
                        holder.getAdapterPosition(), v);
            }
        }
    };

    /**
     * Returning false when no long-click listener is set lets the long press fall through to other
     * handlers.
     */
    public View.OnLongClickListener longClickForwarder = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return itemLongClickListener.onItemLongClick(recyclerView,
                        holder.getAdapterPosition(), v);
            }
            return false;
        }
    };

    public RecyclerView.OnChildAttachStateChangeListener attachListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }

        // Forwarders are attached only when a row is attached, so a listener set later reaches
        // just rows attached after that point.
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (itemClickListener != null) {
                view.setOnClickListener(clickForwarder);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickForwarder);
            }
        }
    };

    /**
     * A Listener interface that responds to a single tap
     */
    public interface OnItemClickListener {

        /**
         * Called when the view is clicked.
         *
         * @param recyclerView The RecyclerView this ItemClickSupport is attached to
         * @param position The position of the view that was clicked
         * @param v The view that was clicked
         */
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    /**
     * A Listener interface that responds to a long click
     */
    public interface OnItemLongClickListener {

        /**
         * Called when the view is long clicked.
         *
         * @param recyclerView The RecyclerView this ItemClickSupport is attached to
         * @param position The position of the view in the list
         * @param v The view that was clicked
         */
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

    /**
     * Initialize a new ItemClickSupport that listens for events on the RecyclerView.<br>
     *
     * @param rv The RecyclerView whose clicks you want to listen for.
     */
    public ItemClickSupport(RecyclerView rv) {
        // The tag is set before the attach listener is added so the static lookup finds this
        // instance from now on.
        recyclerView = rv;
        rv.setTag(AppIds.item_click_support, this);
        rv.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Gets the ItemClickSupport attached to {@code view}. If a ItemClickSupport
     * is not attached, a new ItemClickSupport will be attached.
     *
     * @param view The RecyclerView whose clicks you want to listen for
     * @return The ItemClickSupport attached to the RecyclerView.
     */
    public static ItemClickSupport getItemClickSupport(RecyclerView view) {
        // Reusing the tagged instance avoids stacking a second attach listener on the same
        // RecyclerView.
        ItemClickSupport itemClickSupport = (ItemClickSupport) view.getTag(AppIds.item_click_support);
        return itemClickSupport == null? new ItemClickSupport(view) : itemClickSupport;
    }
}
