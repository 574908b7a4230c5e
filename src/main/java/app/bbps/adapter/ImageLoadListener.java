package app.bbps.adapter;

import c.b.a.m.m.r;

/**
 * Load callbacks that return false, so the default handling of both failure and success still
 * runs.
 */
public class ImageLoadListener implements c.b.a.q.d_2
{
    public ImageLoadListener(BillerAdapter billerAdapter)
    {
    }

    @Override
    public boolean b(r e, Object model, c.b.a.q.h.h_2 target, boolean isFirstResource)
    {
        return false;
    }

    @Override
    public boolean a(Object resource, Object model, c.b.a.q.h.h_2 target, c.b.a.m.a_2 dataSource, boolean isFirstResource)
    {
        return false;
    }
}
