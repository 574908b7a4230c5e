/*
 * Glide listener that never consumes an event: both callbacks return false, so Glide goes on with
 * its normal handling of a loaded image or a failure.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener2 implements RequestListener<Drawable> {

    /**
     * The fragment argument is neither stored nor used.
     */
    public ImageLoadListener2(ServiceDetailsFragment serviceDetailsFragment) {

    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }

}
