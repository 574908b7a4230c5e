package app.ui.adapter;

import c.b.a.m.m.r;

/**
 * Load listener attached to each bank logo request; both callbacks return false and change
 * nothing.
 */
public class BankLogoRequestListener implements c.b.a.q.d_2 {
    public BankLogoRequestListener(BankAdapter bankAdapter) {
    }

    // Returning false leaves the default handling of the loaded logo in place.
    @Override
    public boolean a(Object drawable, Object model, c.b.a.q.h.h_2 target, c.b.a.m.a_2 dataSource, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean b(r exception, Object model, c.b.a.q.h.h_2 target, boolean isFirstResource) {
        // Returning false on a failed load leaves the default failure handling in place, so the
        // placeholder set on the request stays shown.
        return false;
    }
}
