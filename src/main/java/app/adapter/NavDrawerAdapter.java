/*
 * Binds a list of Badge items to rows inflated from one layout, showing each label as text and,
 * when present, its value as an image resource. RecyclerView calls onCreateViewHolder to inflate a
 * row and wrap it in an ItemViewHolder that caches both views. It then calls onBindViewHolder to
 * fill those views for a position, with getItemCount bounding positions by the list size.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import in.evletix.R;

import app.data.model.Badge;

import java.util.Collections;
import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public LayoutInflater inflater;

    public List<Badge> items = Collections.emptyList();

    public NavDrawerAdapter(Context context, List<Badge> items) {
        inflater = LayoutInflater.from(context);
        // The caller's list reference is stored as is, replacing the empty default.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder,
            int position
    ) {
        // The cast holds because onCreateViewHolder creates only ItemViewHolder instances.
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        Badge item = items.get(position);
        viewHolder.titleView.setText(item.label);
        Integer value = item.value;
        // A null value skips the call and leaves whatever image the view already shows.
        if (value != null) {
            // The Integer is unboxed to an int resource id here.
            viewHolder.iconView.setImageResource(value);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType
    ) {
        // Passing false uses parent only for layout parameters; RecyclerView attaches the row
        // itself.
        View view = inflater.inflate(
                R.layout.row_nav_drawer,
                parent, false
        );
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView titleView;
        public ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvNavDrawerItemTitle);
            iconView = itemView.findViewById(R.id.imgNavDrawerItemIcon);
        }
    }

}
