/*
 * Glide request listener that is built with a DashboardFragment but ignores it, observing load
 * results without acting on them.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener3 implements RequestListener<Drawable> {
    public ImageLoadListener3(DashboardFragment owner) {
    }
    /**
     * Returning false from both callbacks lets Glide carry on with its default handling: it sets
     * the image on success and applies the error handling on failure.
     */
    @Override
    public boolean onResourceReady(Drawable obj, Object obj2, Target<Drawable> h2Var, DataSource a2Var, boolean z) {
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException rVar, Object obj, Target<Drawable> h2Var, boolean z) {
        return false;
    }
}
