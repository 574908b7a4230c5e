/*
 * An ActionBarDrawerToggle for NavigationDrawerFragment. Its one addition is in onDrawerClosed:
 * once the drawer has fully closed, it posts the fragment's pending action, but only when the
 * close followed a user touch.
 */
package app.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import in.evletix.fragment.NavigationDrawerFragment;

public class DrawerToggle extends ActionBarDrawerToggle {

    public final NavigationDrawerFragment drawerFragment;

    public DrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openNavResId, int closeNavResId) {
        super(activity, drawerLayout, toolbar, openNavResId, closeNavResId);
        this.drawerFragment = fragment;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
    }

    /**
     * Opened drawer: the toggle arrow goes to the full (1.0) position and the close description applies.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);

        // Both conditions are needed: a pending action exists and fromUserTouch is set. If the
        // flag is false, the action stays pending and nothing is logged.
        if (drawerFragment.pendingAction != null) {
            if (drawerFragment.fromUserTouch) {
                // Reset before posting, so a later close with no new touch does not post the same
                // action again; pendingAction itself is not cleared here.
                drawerFragment.fromUserTouch = false;
                // Posting through the fragment's handler defers the action until after this close
                // callback returns.
                drawerFragment.handler.post(drawerFragment.pendingAction);
            }
        } else
            Log.d(NavigationDrawerFragment.TAG, "onDrawerClosed: mRunnable NULL");
    }
}
