/*
 * Builds a navigation drawer that lists eight fixed menu entries in a RecyclerView and shows the
 * app's version name. Taps are caught by a RecyclerTouchListener. Each tap sets fromUserTouch,
 * reports the item's adapter position to Callbacks and closes the drawer. setup supplies the
 * DrawerLayout and the drawer's view and wires an ActionBarDrawerToggle to the toolbar. The tap
 * handler uses fields that only setup and the host assign, so both must come before the first tap.
 */
package in.evletix.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NavDrawerAdapter;
import app.data.model.Badge;

import in.evletix.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment{

    public static String TAG = NavigationDrawerFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public View drawerView;
    public TextView versionText;
    public Callbacks callbacks;
    public NavDrawerAdapter adapter;
    /**
     * Set to true on a tap; nothing in this class sets it back to false.
     */
    public boolean fromUserTouch = false;
    public Handler handler;
    public Runnable pendingAction;

    public List<Badge> menuItems = new ArrayList<>();

    public NavigationDrawerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        Context appContext = getActivity();
        recyclerView = layout.findViewById(R.id.drawerList);
        versionText = layout.findViewById(R.id.tvAppVersion);

        handler = new Handler();

        // The list is cleared each time onCreateView runs, so a recreated view does not get a
        // second copy of the eight items.
        menuItems.clear();

        // Each Badge holds a label and, in value, a drawable resource id. An entry's list index is
        // what onClick reports: DMT is 0 and Logout is 7.
        Badge b1 = new Badge();
        b1.label = "DMT";
        b1.value = R.drawable.ic_transfer;

        Badge b2 = new Badge();
        b2.label = "Bill Payment";
        b2.value = R.drawable.ic_light_bulb;

        Badge b3 = new Badge();
        b3.label = "Mobile Recharge";
        b3.value = R.drawable.ic_smartphone;

        Badge b4 = new Badge();
        b4.label = "DTH Recharge";
        b4.value = R.drawable.ic_television;

        Badge b5 = new Badge();
        b5.label = "AEPS";
        b5.value = R.drawable.ic_fingerprint;

        Badge b6 = new Badge();
        b6.label = "Add Service";
        b6.value = R.drawable.ic_add_service;

        Badge b7 = new Badge();
        b7.label = "Ledger";
        b7.value = R.drawable.ic_reports;

        Badge b8 = new Badge();
        b8.label = "Logout";
        b8.value = R.drawable.ic_logout;

        menuItems.add(b1);
        menuItems.add(b2);
        menuItems.add(b3);
        menuItems.add(b4);
        menuItems.add(b5);
        menuItems.add(b6);
        menuItems.add(b7);
        menuItems.add(b8);

        adapter = new NavDrawerAdapter(getActivity(), menuItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Taps are detected by intercepting touch events on the list, not by click listeners on
        // the item views.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // callbacks is assigned by the host and drawerLayout by setup, both before the
                // first tap.
                fromUserTouch = true;
                callbacks.onNavigationDrawerItemSelected(position);
                drawerLayout.closeDrawer(drawerView, true);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        try{
            // Reads the version name for the app's own package. If NameNotFoundException is
            // thrown, it is only printed and the version text stays as inflated.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText("Version : "+version);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return layout;
    }

    public interface ClickListener {
        public void onClick(View view, int position);
        public void onLongClick(View view, int position);
    }

    /**
     * Turns raw touch events on a RecyclerView into item clicks and long clicks by way of a
     * GestureDetector.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        public GestureDetector gestureDetector;
        public ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true on tap-up makes gestureDetector.onTouchEvent return true for
                    // the up event of a single tap, and that triggers onClick in
                    // onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses arrive through the detector's own callback, so the child under
                    // the press point is looked up here.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because of the short-circuit order, an event is passed to the detector only when it
            // lands on a child; events over empty space never reach it.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                // adapter is changing, and that value is passed on unchanged.
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // this listener's onTouchEvent is not called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Joins the drawer to the host: keeps the layout and the drawer's own view (found by fragmentId)
     * for closing it after a tap, and syncs a toggle with the toolbar.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        // The view is looked up in the activity, so the layout that contains fragmentId must
        // already be set there.
        drawerView = getActivity().findViewById(fragmentId);
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    // Do nothing
    public static void doNothing(){

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Receives navigation drawer selections.
     */
    public interface Callbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);

    }

}
