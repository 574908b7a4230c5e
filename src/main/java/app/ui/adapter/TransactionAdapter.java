/*
 * Lists receipt transactions, each row showing the amount as its title and a text built from the
 * transaction's type and description. Each part is skipped when it is empty, null or the string
 * "null". A " - " separator joins them only when both are present.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.model.Transaction;

public class TransactionAdapter extends RecyclerView.Adapter {


    public Context context;
    public ArrayList<Transaction> items;

    public TransactionAdapter(Context context, ArrayList<Transaction> data) {
        this.context = context;
        this.items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TransactionViewHolder viewHolder = (TransactionViewHolder) holder;

        Transaction transaction = items.get(position);

        // E.g. type "Credit" with description "Refund" gives "Credit - Refund"; only a description
        // "Refund" gives "Refund"; neither gives an empty string.
        String msg = "";

        // isEmpty is checked first, so a null type never reaches equalsIgnoreCase.
        if (!(TextUtils.isEmpty(transaction.type)) && !(transaction.type.equalsIgnoreCase("null"))) {
            msg = msg + transaction.type;
        }

        if (!(TextUtils.isEmpty(transaction.description)) && !(transaction.description.equalsIgnoreCase("null"))) {
            // The separator is added only when a type was already written, so a description alone
            // has no leading dash.
            if (!msg.isEmpty()) {
                msg += " - " + transaction.description;
            } else {
                msg += transaction.description;
            }
        }

        viewHolder.valueText.setText(msg);

        // Double.toString prints the raw value with no currency format, e.g. 150.0 for 150 and
        // 1.0E7 for ten million.
        viewHolder.titleText.setText(Double.toString(transaction.amount));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppLayouts.row_receipt_transaction_item, parent, false);
        return new TransactionViewHolder(view);
    }


    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView titleText, valueText;

        public TransactionViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(AppIds.tvTitle);
            valueText = itemView.findViewById(AppIds.tvValue);
        }
    }
}
