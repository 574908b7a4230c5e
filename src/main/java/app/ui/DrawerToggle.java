package app.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import b.b.k.c_2;

import in.evletix.fragment.NavigationDrawerFragment;

public class DrawerToggle extends c_2 {

    public final NavigationDrawerFragment drawerFragment;

    public DrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openNavResId, int closeNavResId) {
        super(activity, drawerLayout, toolbar, openNavResId, closeNavResId);
        this.drawerFragment = fragment;
    }

    @Override
    public void b(View drawerView, float slideOffset) {
        super.b(drawerView, slideOffset);
    }

    /**
     * Closed drawer: set the toggle arrow to the full (1.0) position, then, when the flag is set,
     * apply string resource g.
     */
    @Override
    public void c(View drawerView) {
        e(1.0f);

        if (e) {
            a.b(g);
        }
    }

    /**
     * Closed drawer: reset the toggle and run any queued navigation action, but only if the user
     * touch flag is set.
     */
    @Override
    public void d(View drawerView) {
        e(0.0f);

        if (e) {
            a.b(f);
        }

        if (drawerFragment.pendingAction != null) {
            // The flag is cleared before posting, so one close runs the action only once.
            if (drawerFragment.fromUserTouch) {
                drawerFragment.fromUserTouch = false;
                drawerFragment.handler.post(drawerFragment.pendingAction);
            }
        } else
            Log.d(NavigationDrawerFragment.TAG, "onDrawerClosed: mRunnable NULL");
    }
}
