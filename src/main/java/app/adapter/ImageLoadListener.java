/*
 * A Glide request listener whose callbacks both return false, so Glide carries on with its own
 * handling: a loaded drawable is set on the target, and a failure falls back to the request's
 * error or placeholder drawable. The adapter passed to the constructor is not stored.
 */
package app.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener implements RequestListener<Drawable> {

    public ImageLoadListener(NotificationAdapter notificationAdapter) {
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }
}
