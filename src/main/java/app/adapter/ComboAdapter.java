/*
 * Shows combo packs on the shared product row layout through ProductAdapter.ViewHolder. Each row
 * shows the title, the included services and a price-and-coins line, and loads an image when one
 * exists. "View" opens ServiceDetailsFragment as a dialog in combo mode, passing the combo, its
 * purchase flag and the refresh listener so the owner can reload afterwards.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.data.model.Booking;
import app.listener.RefreshListener;
import app.ui.ServiceDetailsFragment;
import in.evletix.R;

/**
 * Combo packs (Booking: title, location = its services, price, quantity = coins, end = image);
 * "View" opens ServiceDetailsFragment for the combo, whose dismissal refreshes the owner.
 */
public class ComboAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    public Context context;
    public ArrayList<Booking> combos;
    public FragmentManager fragmentManager;
    public RefreshListener refreshListener;

    public ComboAdapter(Context context, ArrayList<Booking> combos, FragmentManager fragmentManager, RefreshListener refreshListener) {
        this.context = context;
        this.combos = combos;
        this.fragmentManager = fragmentManager;
        this.refreshListener = refreshListener;
    }

    @Override
    public int getItemCount() {
        return combos.size();
    }

    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductAdapter.ViewHolder holder, int position) {
        Booking combo = combos.get(position);
        holder.nameText.setText(combo.title);
        holder.serviceText.setText(combo.location);
        // DecimalFormat("#") prints no fractional digits, so a price of 1499.0 with quantity 150
        // reads "1499 Amount / 150 Coins".
        holder.priceText.setText(new DecimalFormat("#").format(combo.price) + " Amount / " + combo.quantity + " Coins");
        if (combo.end != null)
            Glide.with(context).load(combo.end.replaceAll(" ", "%20")).into(holder.image);
        else
            Glide.with(context).clear(holder.image);
        holder.viewButton.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putBoolean("isCombo", true);
            // The purchase flag is true only when contact is exactly "1". A null or any other
            // value gives false without throwing, because equals is called on the literal.
            args.putBoolean("isAlreadyPurchased", "1".equals(combo.contact));
            args.putParcelable("Product", combo);
            // The refresh listener goes into the fragment's constructor rather than into the
            // Bundle.
            ServiceDetailsFragment fragment = new ServiceDetailsFragment(refreshListener);
            fragment.setArguments(args);
            // The class's simple name serves as the fragment tag in the given FragmentManager.
            fragment.show(fragmentManager, ServiceDetailsFragment.class.getSimpleName());
        });
    }
}
