/*
 * Shows receipt details as title and value pairs, with the title taken from each AccountInfo's
 * accountId and the value from its accountName. A missing value shows "NA" rather than a blank, so
 * every row has visible text on the value side.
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
import app.dmt.model.AccountInfo;

public class ReceiptDetailsAdapter extends RecyclerView.Adapter {

    public Context context;

    public ArrayList<AccountInfo> items;

    public ReceiptDetailsAdapter(Context context, ArrayList<AccountInfo> data) {
        this.context = context;
        this.items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ReceiptDetailsViewHolder viewHolder = (ReceiptDetailsViewHolder) holder;

        AccountInfo data = items.get(position);
        // accountId is set as given, with no empty or "null" check, unlike the value below.
        viewHolder.titleText.setText(data.accountId);

        // The TextUtils.isEmpty check runs first, so a null accountName never reaches the "null"
        // check; a null, empty or "null" value shows "NA".
        if (TextUtils.isEmpty(data.accountName) || data.accountName.equalsIgnoreCase("null")) {
            viewHolder.valueText.setText("NA");
        } else {
            viewHolder.valueText.setText(data.accountName);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppLayouts.row_receipt_details_item, parent, false);
        return new ReceiptDetailsViewHolder(view);
    }


    public class ReceiptDetailsViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView titleText, valueText;

        public ReceiptDetailsViewHolder(View itemView) {
            super(itemView);

            // The same tvTitle and tvValue ids are used by the transaction row, each in its own
            // layout.
            titleText = itemView.findViewById(AppIds.tvTitle);
            valueText = itemView.findViewById(AppIds.tvValue);
        }
    }
}
