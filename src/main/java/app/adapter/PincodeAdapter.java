/*
 * Feeds the pincode popup list from a list of SortableItem. Each row is the platform's
 * simple_list_item_1 showing the item's tag, and the item's id serves as the row id. A click
 * passes the row's position to the ItemClickListener given at construction, so the caller looks
 * the item up in its own list.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.data.model.SortableItem;

import java.util.ArrayList;

/**
 * Rows of the pincode suggestion popup (ListPopupWindow); a tap on a row reports its position to
 * the listener.
 */
public class PincodeAdapter extends BaseAdapter {

    public Activity activity;
    public ArrayList<SortableItem> pincodes;
    public ItemClickListener listener;

    public PincodeAdapter(Activity activity, ArrayList<SortableItem> pincodes, ItemClickListener listener) {
        this.activity = activity;
        this.pincodes = pincodes;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pincodes.size();
    }

    @Override
    public Object getItem(int position) {
        return pincodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return pincodes.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; recycled rows are reused. The text and click
        // listener below are reset on every call, so a reused row never keeps its old item.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(pincodes.get(position).tag);
        convertView.setOnClickListener(v -> listener.onItemClick(position));
        return convertView;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
