/*
 * A Glide request listener for NotificationDetailsFragment that handles neither outcome itself;
 * both callbacks defer to Glide.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener implements RequestListener<Drawable> {
    public ImageLoadListener(NotificationDetailsFragment fragment) {

    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {


        // Returning false lets Glide continue its normal failure handling, such as applying any
        // error drawable set on the request.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        // Returning false lets Glide set the loaded drawable on the target as usual.
        return false;
    }
}
