/*
 * Lists AppEntry items in a bottom sheet, showing each entry's packageName as its label next to an
 * image. If the entry's version value is set, Glide loads it as the image source with a
 * placeholder and a cross-fade. Otherwise the entry's own icon drawable is used, or a blank circle
 * when there is no icon.
 */
package aeps.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

import app.model.transaction.AppEntry;
import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class BankSheetAdapter extends RecyclerView.Adapter<BankSheetAdapter.BankSheetViewHolder> {

    public Context context;
    public ArrayList<AppEntry> bankItems;

    public BankSheetAdapter(Context context, ArrayList<AppEntry> bankItems) {
        this.context = context;
        this.bankItems = bankItems;
    }

    @NonNull
    @Override
    public BankSheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BankSheetViewHolder(LayoutInflater.from(context).inflate(LayoutRes.row_rv_aeps_bottom_sheet_bank, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BankSheetViewHolder holder, int position) {

        // Entries are read from the passed list by position, and the list is not copied.
        AppEntry bankItem  = bankItems.get(position);

        holder.nameView.setText(bankItem.packageName);

        // Here a non-null version is passed to Glide as the load model. When it is null, Glide is
        // skipped and the image is set directly.
        if(bankItem.version != null) {
            RequestBuilder<Drawable> request = Glide.with(context)
                    .load(bankItem.version)
                    .placeholder(Drawables.ic_blank_circle);

            request = request.transition(DrawableTransitionOptions.withCrossFade());
            request = request.listener(new BankSheetLogoListener(this));

            // Glide shows the placeholder at once and swaps in the loaded image when it is ready.
            request.into(holder.logoView);
        }
        else
        {
            // Every path sets some image, so a recycled row never keeps an earlier entry's picture
            // when no Glide load is started.
            if(bankItem.icon != null)
                holder.logoView.setImageDrawable(bankItem.icon);
            else
                holder.logoView.setImageDrawable(context.getResources().getDrawable(Drawables.ic_blank_circle));
        }
    }

    @Override
    public int getItemCount() {
        // The count is the size of the list passed to the constructor.
        return bankItems.size();
    }

    public class BankSheetViewHolder extends RecyclerView.ViewHolder {

        public ImageView logoView;
        public MaterialTextView nameView;

        public BankSheetViewHolder(@NonNull View itemView) {
            super(itemView);

            // These are the view IDs of the bottom-sheet row layout inflated above.
            logoView = itemView.findViewById(IdRes.aepsRvImgBankName);
            nameView = itemView.findViewById(IdRes.aepsRvTxtBankName);
        }
    }
}
