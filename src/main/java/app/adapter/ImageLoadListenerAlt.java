package app.adapter;

import android.graphics.drawable.Drawable;

import c.b.a.m.a_2;

/**
 * Both callbacks return false, leaving the library's default handling in place. The constructor
 * argument is accepted but never stored.
 */
public class ImageLoadListenerAlt implements c.b.a.q.d_2 {

    public ImageLoadListenerAlt(FilterableAdapter filterableAdapter) {
    }

    @Override
    public boolean a(Object resource, Object model, c.b.a.q.h.h_2 target, a_2 dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        return false;
    }

    @Override
    public boolean b(c.b.a.m.m.r exception, Object model, c.b.a.q.h.h_2 target, boolean isFirstResource) {
        return false;
    }
}
