/*
 * A Glide request listener whose callbacks both return false, so Glide still sets a loaded
 * drawable on the target and handles a failure with the request's own error or placeholder
 * drawable. The FilterableAdapter passed to the constructor is not stored, and the listener has no
 * state.
 */
package app.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListenerAlt implements RequestListener<Drawable> {

    public ImageLoadListenerAlt(FilterableAdapter filterableAdapter) {
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }
}
