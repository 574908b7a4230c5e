/*
 * A Glide request listener that takes no action. Returning false from both callbacks leaves
 * Glide's normal handling in place: the loaded drawable is set on the target, or the error
 * placeholder is shown on failure. The fragment argument is not kept.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener4 implements RequestListener<Drawable> {

    public ImageLoadListener4(DashboardFragment fragment) {
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                     DataSource dataSource, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                     boolean isFirstResource) {
        return false;
    }
}
