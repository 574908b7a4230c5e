/*
 * Glide request listener used for biller icon loads. It keeps no reference to the adapter.
 * Returning false from both callbacks lets Glide carry on with its default handling: it sets the
 * loaded image, or on failure falls back to its own behaviour.
 */
package app.bbps.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener implements RequestListener<Drawable>
{
    public ImageLoadListener(BillerAdapter billerAdapter)
    {
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
    {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
    {
        return false;
    }
}
