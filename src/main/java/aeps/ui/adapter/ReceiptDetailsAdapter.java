/*
 * Shows receipt details as label and value pairs, with one DetailRow per row and a single layout.
 * Binding copies the label into the title view and the value into the value view, with no check
 * for empty or "null" text.
 */
package aeps.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.transaction.DetailRow;
import app.res.IdRes;
import app.res.LayoutRes;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

public class ReceiptDetailsAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Held by reference and read directly by getItemCount and onBindViewHolder, so the adapter
     * must be notified when it changes.
     */
    public ArrayList<DetailRow> receiptItems;

    public ReceiptDetailsAdapter(Context context, ArrayList<DetailRow> receiptItems) {
        this.context = context;
        this.receiptItems = receiptItems;
    }


    @Override
    public int getItemCount() {
        return receiptItems.size();
    }

    public class ReceiptDetailsViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView title, value;


        public ReceiptDetailsViewHolder(View itemView) {
            super(itemView);
            title= itemView.findViewById(IdRes.tvTitle);
            value= itemView.findViewById(IdRes.tvValue);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReceiptDetailsViewHolder mHolder = (ReceiptDetailsViewHolder) holder;

        DetailRow item = receiptItems.get(position);
        mHolder.title.setText(item.label);
        mHolder.value.setText(item.value);
    }

    /**
     * Every position uses the same layout, so viewType is not read.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReceiptDetailsViewHolder(LayoutInflater.from(context).inflate(LayoutRes.row_receipt_details_item, parent, false));
    }
}
