/*
 * Shows support complaints, one per row, reading each item as a JSONObject and filling an id line,
 * a status line and a four-line details block. Each field is read with optString, so a missing key
 * shows as an empty string instead of failing the bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.ArrayList;

import in.evletix.R;

/**
 * Complaints of the support list: each row is one complaint of ResponseParser.parseComplaints (its
 * id, status, issue, transaction, comments and date).
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {

    public Context context;
    /**
     * Typed as Object, but every element must be a JSONObject, or the cast during binding throws
     * ClassCastException.
     */
    public ArrayList<Object> items;

    public ItemListAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_support_complaint, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject complaint = (JSONObject) items.get(position);
        // A complaint without complain_id still shows "Complaint id " followed by nothing, because
        // optString yields "".
        holder.idText.setText("Complaint id " + complaint.optString("complain_id"));
        holder.statusText.setText(complaint.optString("status_name"));
        // The details text joins type and issue with " - ", then puts the transaction id, comments
        // and creation date on separate lines. Missing fields leave empty lines rather than
        // dropping them.
        holder.detailsText.setText(complaint.optString("complain_type_name") + " - " + complaint.optString("issue_name")
                + "\n" + complaint.optString("transaction_id") + "\n" + complaint.optString("comments")
                + "\n" + complaint.optString("created_on"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView idText, statusText, detailsText;

        public ViewHolder(View itemView) {
            super(itemView);
            idText = itemView.findViewById(R.id.tvComplaintId);
            statusText = itemView.findViewById(R.id.tvComplaintStatus);
            detailsText = itemView.findViewById(R.id.tvComplaintDetails);
        }
    }
}
