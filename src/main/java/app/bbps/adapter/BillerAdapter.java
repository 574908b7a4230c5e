/*
 * Shows billers as rows with a name and an icon, and narrows them by name through BillerFilter.
 * The full list stays in items and the shown list in filteredItems. Every count, lookup and bind
 * reads filteredItems, so after a filter runs only the matching billers appear. Icons load through
 * Glide with a cross-fade and a blank-circle placeholder while loading.
 */
package app.bbps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.bbps.R;

import com.google.android.material.textview.MaterialTextView;

import e.a.d.c.data.Biller;

import java.util.ArrayList;
import java.util.List;

public class BillerAdapter extends RecyclerView.Adapter<BillerAdapter.BillerViewHolder> implements Filterable
{
    public Context context;
    public ArrayList<Biller> items;
    /**
     * Starts as the same list object as items. BillerFilter later swaps in a new list of matches,
     * or puts items back for an empty query.
     */
    public List<Biller> filteredItems;

    public BillerAdapter(Context con, ArrayList<Biller> data)
    {
        context = con;
        items = data;
        filteredItems = items;
    }

    @Override
    public BillerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new BillerViewHolder(LayoutInflater.from(context).inflate(R.layout.row_biller_bottom_sheet, parent, false));
    }

    /**
     * Returns null instead of throwing when the position is at or past the end of the shown list;
     * with 5 filtered items, position 5 gives null. A negative position still reaches get.
     */
    public Biller getItem(int position)
    {
        if (position >= filteredItems.size())
            return null;
        return filteredItems.get(position);
    }

    @Override
    public Filter getFilter()
    {
        // Each call builds a new filter bound to this adapter instance.
        return new BillerFilter(BillerAdapter.this);
    }

    @Override
    public int getItemCount()
    {
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(BillerViewHolder holder, int position)
    {
        Biller dto = filteredItems.get(position);
        // Trimmed so that leading or trailing spaces in the data do not show in the row.
        holder.nameText.setText(dto.billerName.toString().trim());

        // spaces in the icon URL are encoded before loading
        final com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = com.bumptech.glide.Glide.with(context).load(dto.iconUrl.replaceAll(" ", "%20"));
        requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        final com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder2 = requestBuilder.placeholder(R.drawable.ic_blank_circle);
        // ImageLoadListener returns false from both callbacks, so Glide still sets the loaded
        // image or applies its own failure handling.
        requestBuilder2.listener(new ImageLoadListener(this));
        requestBuilder2.into(holder.iconView);
    }

    public class BillerViewHolder extends RecyclerView.ViewHolder
    {

        public ImageView iconView;
        public MaterialTextView nameText;

        public BillerViewHolder(View itemView)
        {
            super(itemView);

            iconView = itemView.findViewById(R.id.imgBillerIcon);
            nameText = itemView.findViewById(R.id.tvBillerName);
        }
    }
}
