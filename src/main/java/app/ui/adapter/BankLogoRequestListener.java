/*
 * Glide request listener attached to each bank logo load. Both callbacks return false, so Glide
 * carries on with its own handling of success and failure; the adapter passed to the constructor
 * is not kept.
 */
package app.ui.adapter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class BankLogoRequestListener implements RequestListener<Object> {
    public BankLogoRequestListener(BankAdapter bankAdapter) {
    }

    // Returning false leaves the default handling of the loaded logo in place.
    @Override
    public boolean onResourceReady(Object drawable, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target<Object> target, boolean isFirstResource) {
        // Returning false lets Glide carry on with its normal failure handling for the logo view.
        return false;
    }
}
