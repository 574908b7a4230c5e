/*
 * Gives a RecyclerView item click and long-click callbacks by setting view listeners on each child
 * as it attaches. One instance per RecyclerView is kept in a view tag, so get reuses it instead of
 * adding a second attach listener. Handlers are set only at attach time and only for listeners
 * already assigned. Assign itemClickListener and itemLongClickListener before children attach,
 * because views already shown miss a later assignment until they reattach.
 */
package app.common2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import in.evletix.R;

public class ItemClickSupport
{
    public final RecyclerView recyclerView;

    public OnItemClickListener itemClickListener;

    public OnItemLongClickListener itemLongClickListener;

    public View.OnClickListener clickHandler = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (itemClickListener != null)
            {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is
                // removed or adapter updates are pending, and the listener receives that value.
                itemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    public View.OnLongClickListener longClickHandler = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            if (itemLongClickListener != null)
            {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return itemLongClickListener.onItemLongClicked(recyclerView, holder.getAdapterPosition(), v);
            }
            // Returning false leaves the long press unconsumed, so the view's normal click
            // handling continues.
            return false;
        }
    };

    public RecyclerView.OnChildAttachStateChangeListener scrollListener = new RecyclerView.OnChildAttachStateChangeListener()
    {
        @Override
        public void onChildViewAttachedToWindow(View view)
        {
            if (itemClickListener != null)
            {
                view.setOnClickListener(clickHandler);
            }
            if (itemLongClickListener != null)
            {
                view.setOnLongClickListener(longClickHandler);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view)
        {

        }
    };

    public ItemClickSupport(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        // get reads this tag, so a later get returns this instance.
        recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(scrollListener);
    }

    public static ItemClickSupport get(RecyclerView view)
    {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null)
        {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public interface OnItemLongClickListener
    {
        public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemClickListener
    {
        public void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
