/*
 * A Glide request listener for bank list logos that leaves every load result to Glide's default
 * handling. The adapter argument is accepted but not stored.
 */
package aeps.ui.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class BankListLogoListener implements RequestListener<Drawable> {
    public BankListLogoListener(BankListAdapter adapter) {}

    /**
     * Returning false lets Glide go on with its own failure handling for the target.
     */
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    /**
     * Returning false lets Glide place the loaded drawable into the target as normal.
     */
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
