/*
 * Glide request listener for the dashboard that observes image loads without acting on them. Both
 * callbacks return false, which lets Glide go on to set the loaded image or the error placeholder
 * on the target as usual. The dashboard passed to the constructor is not kept.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class DrawableRequestListener implements RequestListener<Drawable> {

    public DrawableRequestListener(DashboardFragment dashboardFragment) {
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
        return false;
    }
}
