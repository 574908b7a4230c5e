/*
 * Binds a list of Order records to document cards. onCreateViewHolder inflates row_kyc_document
 * and wraps it in a DocumentViewHolder, and onBindViewHolder fills that holder's name and image
 * from the Order at the same position. The list is kept by reference, so setOrders swaps it and
 * calls notifyDataSetChanged to redraw every card.
 */
package app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import in.evletix.R;

import app.data.model.Order;

import java.util.ArrayList;

/**
 * The KYC document grid: one card per document with its name and, once the user has chosen and
 * cropped an image (address holds its local path), that image.
 */
public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built once from the constructor's context and reused for every row that onCreateViewHolder
     * inflates.
     */
    public LayoutInflater inflater;

    public ArrayList<Order> orders;

    public ListAdapter(Context context, ArrayList<Order> orders) {
        inflater = LayoutInflater.from(context);
        this.orders = orders;
    }

    /**
     * Replaces the whole list rather than merging into it; getItemCount and onBindViewHolder read
     * the new list from then on.
     */
    public void setOrders(ArrayList<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DocumentViewHolder viewHolder = (DocumentViewHolder) holder;
        Order document = orders.get(position);
        viewHolder.nameView.setText(document.name);
        // Without a chosen image the card shows the add-picture placeholder.
        if (document.cancelled && document.address != null) {
            viewHolder.imageView.setImageBitmap(BitmapFactory.decodeFile(document.address));
        } else {
            // Setting the placeholder explicitly also clears a bitmap left on a recycled holder
            // that earlier showed another document.
            viewHolder.imageView.setImageResource(R.drawable.ic_add_document);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row's layout params are resolved.
        View view = inflater.inflate(R.layout.row_kyc_document, parent, false);
        return new DocumentViewHolder(view);
    }

    public class DocumentViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView nameView;
        public ImageView imageView;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvDocumentName);
            imageView = itemView.findViewById(R.id.imgDocument);
        }
    }
}
