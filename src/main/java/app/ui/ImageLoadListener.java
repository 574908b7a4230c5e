package app.ui;

import android.graphics.drawable.Drawable;

import c.b.a.m.a_2;
import c.b.a.q.d_2;
import c.b.a.q.h.h_2;

/**
 * Both callbacks return false, so the image loader handles failures and targets as it normally
 * would.
 */
public class ImageLoadListener implements d_2 {
    public ImageLoadListener(NotificationDetailsFragment fragment) {

    }

    @Override
    public boolean b(c.b.a.m.m.r e, Object model, h_2 target, boolean isFirstResource) {


        return false;
    }

    @Override
    public boolean a(Object resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        Drawable d = (Drawable) resource;

        return false;
    }
}
