/*
 * Adds item click and long-click callbacks to a RecyclerView. The helper stores itself in the
 * view's tag so get returns one shared instance per RecyclerView. It also listens for child
 * attachment and hooks its handlers onto each attached item view. The handlers turn the clicked
 * view into its adapter position and forward it to the public listener fields.
 */
package app.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdRes;

public class ItemClickSupport {

    public final RecyclerView recyclerView;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    /**
     * The position is looked up at click time rather than at bind time, so it reflects the
     * adapter's current data.
     */
    public View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while adapter
                // updates are pending, and that value is passed on unchanged.
                itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }

        }
    };


    public View.OnLongClickListener itemLongClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
            // Returning false leaves the long press unconsumed, so normal long-press handling
            // continues.
            return false;
        }
    };


    public RecyclerView.OnChildAttachStateChangeListener attachListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (itemClickListener != null) {
                view.setOnClickListener(itemClickHandler);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(itemLongClickHandler);
            }
        }

    };


    /**
     * Reuses the instance stored in the tag. Otherwise the constructor creates one, which tags and
     * registers itself, so repeated calls do not stack attach listeners.
     */
    public static ItemClickSupport get( RecyclerView view ) {
        ItemClickSupport listener = (ItemClickSupport) view.getTag(IdRes.item_click_support);
        if (listener == null) {
            listener = new ItemClickSupport(view);
        }
        return listener;
    }

    public ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(IdRes.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);

    }


    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View view);
    }


    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View view);
    }

}
