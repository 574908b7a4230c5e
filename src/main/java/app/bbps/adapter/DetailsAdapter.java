/*
 * Lists Credentials entries as title and value rows on a receipt. Rows are read straight from the
 * list passed to the constructor, with no filtering or sorting.
 */
package app.bbps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.bbps.R;

import com.google.android.material.textview.MaterialTextView;

import e.a.d.c.data.Credentials;

import java.util.ArrayList;

public class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.DetailsViewHolder>
{
    public Context context;
    /**
     * The same list object the caller passed in. The caller's later changes show once the adapter
     * is notified.
     */
    public ArrayList<Credentials> items;

    public DetailsAdapter(Context context, ArrayList<Credentials> data)
    {
        this.context = context;
        items = data;
    }

    @Override
    public DetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new DetailsViewHolder(LayoutInflater.from(context).inflate(R.layout.row_receipt_details_item, parent, false));
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DetailsViewHolder holder, int position)
    {
        Credentials dto = items.get(position);
        // The code goes in the title view and the label in the value view, so each row reads code
        // first, then label.
        holder.titleText.setText(dto.code);
        holder.valueText.setText(dto.label);
    }

    public class DetailsViewHolder extends RecyclerView.ViewHolder
    {
        public MaterialTextView titleText;
        public MaterialTextView valueText;

        public DetailsViewHolder(View itemView)
        {
            super(itemView);

            titleText = itemView.findViewById(R.id.tvTitle);
            valueText = itemView.findViewById(R.id.tvValue);
        }
    }
}
