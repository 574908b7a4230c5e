package app.ui;

import android.graphics.drawable.Drawable;

import c.b.a.m.a_2;
import c.b.a.q.d_2;
import c.b.a.q.h.h_2;

/**
 * Image load listener that returns false in both callbacks, so the default success and failure
 * handling always runs.
 */
public class ImageLoadListener3 implements d_2 {
    public ImageLoadListener3(DashboardFragment owner) {
    }
    @Override // c.b.a.q.d_2
    public boolean a(Object obj, Object obj2, h_2 h2Var, a_2 a2Var, boolean z) {
        Drawable drawable = (Drawable) obj;
        return false;
    }

    @Override // c.b.a.q.d_2
    public boolean b(c.b.a.m.m.r rVar, Object obj, h_2 h2Var, boolean z) {
        return false;
    }
}
