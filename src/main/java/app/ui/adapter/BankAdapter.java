/*
 * Shows a searchable list of banks in a RecyclerView, each row with a name and a logo loaded
 * through Glide. The adapter keeps two lists: items, the full set given to the constructor, and
 * filteredItems, the one that rows are bound from. getFilter returns a BankFilter, which builds a
 * new list off the main thread and then, in publishResults, replaces filteredItems and redraws all
 * rows. Both lists start as the same reference, so until a filter runs the count and the rows come
 * straight from the constructor's list.
 */
package app.ui.adapter;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;
import app.dmt.model.BankInfo;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class BankAdapter extends RecyclerView.Adapter implements Filterable {
    public Context context;
    /**
     * Full list that every filter pass scans; this class never changes it.
     */
    public List<BankInfo> items;
    /**
     * List that getItemCount and onBindViewHolder both read, so it must only be replaced together
     * with a notify call.
     */
    public List<BankInfo> filteredItems;

    public BankAdapter(Context context, List<BankInfo> beneficiaries) {
        this.context = context;
        this.items = beneficiaries;
        this.filteredItems = beneficiaries;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BankViewHolder viewHolder = (BankViewHolder) holder;
        // position indexes filteredItems, not items; e.g. after filtering down to two banks,
        // position 1 is the second match.
        BankInfo item = filteredItems.get(position);
        viewHolder.name.setText(item.name);
        // The blank circle placeholder is shown in the logo view while the image loads.
        RequestBuilder request = Glide.with(context).load(item.logoUrl).placeholder(DrawableRes.ic_blank_circle);
        request.transition(DrawableTransitionOptions.withCrossFade());
        request.listener(new BankLogoRequestListener(this));
        request.into(viewHolder.logo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppLayouts.row_rv_item_bank_list, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new filter whose only state is this adapter.
        return new BankFilter(this);
    }

    public class BankFilter extends Filter {

        public final BankAdapter adapter;

        public BankFilter(BankAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // constraint is dereferenced directly, so callers must pass a non-null value; an empty
            // string restores the full list.
            String charString = constraint.toString();
            List<BankInfo> result;
            if (charString.isEmpty()) {
                // The full list itself is returned, not a copy.
                result = adapter.items;
            } else {
                ArrayList<BankInfo> filteredList = new ArrayList<>();
                // For example, the query "sbi" matches a row named "SBI Bank" because both sides
                // are lowercased.
                for (BankInfo row : adapter.items) {

                    // case-insensitive match on the bank name
                    if (row.name.toLowerCase().contains(charString.toLowerCase())) {
                        filteredList.add(row);
                    }
                }

                // filteredItems is replaced only in publishResults, together with
                // notifyDataSetChanged.
                result = filteredList;
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = result;
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list and redraws every row, since any row's position may differ
            // between one filter result and the next.
            adapter.filteredItems = (ArrayList<BankInfo>) results.values;
            adapter.notifyDataSetChanged();
        }
    }

    public class BankViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public MaterialTextView name;

        public BankViewHolder(View itemView) {
            super(itemView);
            // Views are found once per holder, so binding only sets their content.
            logo = itemView.findViewById(AppIds.img_rv_bottom_sheet_bank);
            name = itemView.findViewById(AppIds.txt_rv_bottom_sheet_bank);
        }
    }
}
