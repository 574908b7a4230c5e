/*
 * Glide request listener for the service details screen that observes image loads without handling
 * them. Both callbacks return false, so Glide applies the loaded drawable or the error placeholder
 * to the target itself. The fragment passed to the constructor is not stored.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ResourceLoadListener implements RequestListener<Drawable> {
    public ResourceLoadListener(ServiceDetailsFragment serviceDetailsFragment) {
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
        return false;
    }
}
