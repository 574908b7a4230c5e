/*
 * Drives one RecyclerView in one of two modes chosen by the constructor. With products set, rows
 * use row_product and show a purchasable pack; with only reportItems set, rows use
 * row_ledger_report. Every method checks whether products is null to pick the mode, so exactly one
 * list should be given. In product mode the View button builds a ServiceDetailsFragment with the
 * product and the RefreshListener passed in, then shows it on the given FragmentManager.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.data.model.ProductInfo;
import app.data.model.Transaction2;
import app.listener.RefreshListener;
import app.ui.ServiceDetailsFragment;
import in.evletix.R;

/**
 * Two lists under one adapter: service-pack products (Transaction2; "View" opens
 * ServiceDetailsFragment, whose dismissal refreshes the owner) and withdraw report rows
 * (ProductInfo: sku = transaction id, model = date, brand = narration, price = amount,
 * size = closing balance).
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    public Context context;
    public ArrayList<Transaction2> products;
    public ArrayList<ProductInfo> reportItems;
    public FragmentManager fragmentManager;
    public RefreshListener refreshListener;

    public ProductAdapter(Context context, ArrayList<Transaction2> products, FragmentManager fragmentManager, RefreshListener refreshListener) {
        this.context = context;
        this.products = products;
        this.fragmentManager = fragmentManager;
        this.refreshListener = refreshListener;
    }

    public ProductAdapter(Context context, ArrayList<ProductInfo> reportItems) {
        this.context = context;
        this.reportItems = reportItems;
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : reportItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share the default view type, so the layout is chosen per adapter, not per row.
        // The ViewHolder looks up ids from both layouts, and the ones absent from the inflated
        // layout stay null.
        int layout = products != null ? R.layout.row_product : R.layout.row_ledger_report;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (products == null) {
            ProductInfo item = reportItems.get(position);
            holder.dateText.setText(item.model + "  " + item.sku);
            holder.narrationText.setText(item.brand);
            holder.amountText.setText("Amount: " + item.price);
            holder.balanceText.setText("Balance: " + item.size);
            // Returning early means the product-only views, which are null in a ledger row, are
            // never touched.
            return;
        }
        Transaction2 product = products.get(position);
        holder.nameText.setText(product.name);
        holder.serviceText.setText(product.reference);
        // The "#" pattern prints no decimal places and rounds with DecimalFormat's default
        // half-even mode. For example, 149.5 becomes "150" and 148.5 becomes "148" before " Amount
        // / " and the coin count are added.
        holder.priceText.setText(new DecimalFormat("#").format(product.amount) + " Amount / " + product.count + " Coins");
        // Clearing when there is no image URL cancels any pending load and empties a recycled
        // ImageView, so a row never shows another product's picture.
        if (product.last != null)
            Glide.with(context).load(product.last).into(holder.image);
        else
            Glide.with(context).clear(holder.image);
        holder.viewButton.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putBoolean("isCombo", false);
            // Only a postal value of exactly "1" marks the pack as already bought; any other
            // value, including null, counts as not bought.
            args.putBoolean("isAlreadyPurchased", "1".equals(product.postal));
            args.putParcelable("Product", product);
            ServiceDetailsFragment fragment = new ServiceDetailsFragment(refreshListener);
            fragment.setArguments(args);
            fragment.show(fragmentManager, ServiceDetailsFragment.class.getSimpleName());
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, serviceText, priceText, dateText, narrationText, amountText, balanceText;
        public ImageView image;
        public Button viewButton;

        public ViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvProductName);
            serviceText = view.findViewById(R.id.tvProductService);
            priceText = view.findViewById(R.id.tvProductPrice);
            image = view.findViewById(R.id.imgProduct);
            viewButton = view.findViewById(R.id.btnViewProduct);
            dateText = view.findViewById(R.id.tvLedgerDate);
            narrationText = view.findViewById(R.id.tvLedgerNarration);
            amountText = view.findViewById(R.id.tvLedgerAmount);
            balanceText = view.findViewById(R.id.tvLedgerBalance);
        }
    }
}
