/*
 * Fills the dashboard banner strip: each row inflates row_banner, and Glide loads the Token's
 * value as an image URL into the row's ImageView. The adapter reads the banners list directly for
 * both count and content, so a caller that changes the list must notify the adapter itself.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.data.model.Token;

import in.evletix.R;

import java.util.ArrayList;

/**
 * The dashboard's banner strip: one image per Token, loaded from its URL.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
    public Context context;
    /**
     * Held by reference, not copied, so changes to this list show only after the adapter is
     * notified.
     */
    public ArrayList<Token> banners;

    public BannerAdapter(Context context, ArrayList<Token> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(LayoutInflater.from(context).inflate(R.layout.row_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        // Token.value is treated as the image address here, and Glide handles the recycled
        // ImageView.
        Glide.with(context).load(banners.get(position).value).into(holder.bannerImage);
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView bannerImage;

        public BannerViewHolder(View view) {
            super(view);
            bannerImage = view.findViewById(R.id.imgBanner);
        }
    }
}
