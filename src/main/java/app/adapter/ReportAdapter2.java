/*
 * Shows deposit report entries (ProductInfo) in the shared row_option layout, borrowing
 * CategoryAdapter's OptionHolder with its label and icon. All fields go into the one label as
 * three lines, and every row gets the same bank-deposit icon.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.ProductInfo;

import in.evletix.R;

import java.util.ArrayList;

/**
 * Rows of the deposit report: request id, date, mode, bank, status and amount.
 */
public class ReportAdapter2 extends RecyclerView.Adapter<CategoryAdapter.OptionHolder> {
    public final Context context;
    public final ArrayList<ProductInfo> items;

    public ReportAdapter2(Context context, ArrayList<ProductInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public CategoryAdapter.OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryAdapter.OptionHolder(LayoutInflater.from(context).inflate(R.layout.row_option, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.OptionHolder holder, int position) {
        ProductInfo item = items.get(position);
        // Line one holds sku and model, line two brand and size, and line three color, then the
        // rupee sign and price. A null field prints as "null" through string concatenation.
        holder.label.setText(item.sku + "  " + item.model + "\n" + item.brand + " " + item.size + "\n" + item.color + "  "
                + context.getString(R.string.rupee) + item.price);
        holder.icon.setImageResource(R.drawable.ic_bank_deposit);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
