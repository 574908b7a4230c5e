/*
 * Binds a list of Objects, each of which must be a Category, to row_service tiles; any other
 * element type fails the cast in onBindViewHolder with a ClassCastException. Each tile gets the
 * category's name, an icon resource from count, an icon tint from code and a background tint from
 * description.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.Category;

import in.evletix.R;

import java.util.ArrayList;

/**
 * The dashboard's service tiles: a Category's name, its icon (count holds the drawable id) tinted
 * with its accent colour (code) on its background colour (description).
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {
    public Context context;
    public ArrayList<Object> items;

    public ServiceAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceViewHolder(LayoutInflater.from(context).inflate(R.layout.row_service, parent, false));
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        Category category = (Category) items.get(position);
        holder.nameText.setText(category.name);
        holder.iconImage.setImageResource(category.count);
        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a known colour name. Any other string
        // throws IllegalArgumentException and stops the bind.
        holder.iconImage.setColorFilter(Color.parseColor(category.code));
        // The background tint colours the icon view's background drawable, while the colour filter
        // above tints the icon image itself.
        holder.iconImage.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(category.description)));
    }

    public static class ServiceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView iconImage;

        public ServiceViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvServiceName);
            iconImage = view.findViewById(R.id.imgServiceIcon);
        }
    }
}
