package aeps.ui.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import c.b.a.m.a_2;
import c.b.a.m.m.r;
import c.b.a.q.d_2;
import c.b.a.q.h.h_2;

/**
 * Logo load listener for the bank list; both callbacks return false so the loader still applies
 * its own result or error handling.
 */
public class BankListLogoListener implements d_2<Drawable> {
    /**
     * The adapter argument is accepted but not kept.
     */
    public BankListLogoListener(BankListAdapter adapter) {}

    @Override
    public boolean b(@Nullable r e, Object model, h_2<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean a(Drawable resource, Object model, h_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
        return false;
    }
}
