/*
 * Shows a searchable list of banks, each with its name and a logo loaded by Glide. mList keeps the
 * full list, and filteredList is what rows are drawn from. Both start as the same list, and
 * BankFilter later replaces filteredList with matches or with mList again. Positions and the item
 * count always refer to filteredList, never to mList.
 */
package aeps.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.google.android.material.textview.MaterialTextView;

import java.util.List;

import app.model.transaction.BankItem;
import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;

public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.BankViewHolder> implements Filterable {

    public Context context;
    public List<BankItem> mList;
    public List<BankItem> filteredList;

    public BankListAdapter(Context context, List<BankItem> mList) {
        this.context = context;
        this.mList = mList;
        // Writes the whole list's toString to the log at error level under the tag "Volley", and
        // does so again for the filtered list below.
        Log.e("Volley", "BankListAdapter: mList : "+this.mList );
        // Until a filter runs, every bank is shown.
        this.filteredList = mList;
        Log.e("Volley", "BankListAdapter: Filtered : "+filteredList );

    }

    @NonNull
    @Override
    public BankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.row_rv_item_bank_list, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankViewHolder holder, int position) {

        // The position indexes the filtered list, so after a search position 0 is the first match,
        // not the first bank.
        BankItem item = filteredList.get(position);

        holder.titleView.setText(item.name);

        // The logo value is the Glide load source. The blank-circle placeholder shows until it
        // loads, and the cross-fade then blends it in.
        RequestBuilder<Drawable> request = Glide.with(context)
                .load(item.logo)
                .placeholder(Drawables.ic_blank_circle);

        request = request.transition(DrawableTransitionOptions.withCrossFade());
        // The listener returns false from both callbacks, so Glide keeps its default handling of
        // success and failure.
        request = request.listener(new BankListLogoListener(this));

        request.into(holder.logoView);
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a fresh BankFilter that is bound to this adapter and its current lists.
        return new BankFilter(this);
    }

    public class BankViewHolder extends RecyclerView.ViewHolder {

        public ImageView logoView;
        public MaterialTextView titleView;

        public BankViewHolder(@NonNull View itemView) {
            super(itemView);

            logoView = itemView.findViewById(IdRes.img_rv_bottom_sheet_bank);
            titleView = itemView.findViewById(IdRes.txt_rv_bottom_sheet_bank);
        }
    }

}
