/*
 * Lists NameValuePair entries as row_receipt rows, putting each key in tvReceiptKey and its value
 * in tvReceiptValue. The adapter keeps a reference to the caller's list, so rows appear in that
 * list's order. A later change to the list shows only after the adapter is notified.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.model.NameValuePair;

import in.evletix.R;

/**
 * The receipt's detail rows: a name and its value.
 */
public class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.RowHolder> {
    public Context context;
    public ArrayList<NameValuePair> rows;

    public ReceiptAdapter(Context context, ArrayList<NameValuePair> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.row_receipt, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.keyView.setText(rows.get(position).key);
        holder.valueView.setText(rows.get(position).value);
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public TextView keyView;
        public TextView valueView;

        /**
         * The two views are looked up once per holder and reused on every bind, rather than
         * searched for each time a row is shown.
         */
        public RowHolder(View view) {
            super(view);
            keyView = view.findViewById(R.id.tvReceiptKey);
            valueView = view.findViewById(R.id.tvReceiptValue);
        }
    }
}
