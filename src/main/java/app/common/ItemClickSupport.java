/*
 * Routes click and long-click events from a RecyclerView's item views to one listener of each
 * kind, passing the adapter position of the touched item. The support object stores itself in the
 * list's tag, so from() returns the same instance on later calls. A child-attach listener installs
 * the shared handlers on each item view as it attaches. Items already attached when a listener is
 * first set only get handlers once they attach again.
 */
package app.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;

public class ItemClickSupport {

    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, int position, View view);
    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(RecyclerView recyclerView, int position, View view);
    }

    public final RecyclerView recyclerView;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener longClickListener;


    /**
     * Registers the tag and the attach listener immediately, so constructing an instance is enough
     * to start watching children.
     */
    public ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(IdRes.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(this.attachStateListener);
    }


    /* Returns the support already attached to the view, or attaches a new one. */
    public static ItemClickSupport from(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(IdRes.item_click_support);
        //noinspection ConstantConditions
        return support == null ? new ItemClickSupport(recyclerView) : support;
    }


    public View.OnClickListener clickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // The position is passed on as returned, so it can be RecyclerView.NO_POSITION
                // (-1) while adapter changes are pending.
                onItemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), view);
            }
        }
    };


    public View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            if (longClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                return longClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), view);
            }
            // Returning false leaves the long click unconsumed, so the view's normal handling
            // continues.
            return false;
        }
    };


    public RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {

        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Handlers are installed only if the matching listener is non-null at attach time, and
            // nothing is removed on detach.
            if (onItemClickListener != null) {
                view.setOnClickListener(clickHandler);
            }
            if (longClickListener != null) {
                view.setOnLongClickListener(longClickHandler);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };
}
