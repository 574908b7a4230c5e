package app.ui;

import android.graphics.drawable.Drawable;

import c.b.a.m.a_2;
import c.b.a.q.d_2;
import c.b.a.q.h.h_2;

/**
 * Image load listener. Both callbacks return false, so the loader's default handling always
 * continues.
 */
public class ImageLoadListener2 implements d_2 {

    public ImageLoadListener2(ServiceDetailsFragment serviceDetailsFragment) {

    }

    @Override
    public boolean b(c.b.a.m.m.r exception, Object model, h_2 target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean a(Object resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        return false;
    }

}
