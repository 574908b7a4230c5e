package in.evletix.app.dmt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import app.dmt.model.Sender;
import app.dmt.model.SenderChannel;
import app.dmt.network.PrefsHelper;
import app.dmt.network.SelectionState;
import app.dmt.module.core.network.TabNavigator;
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;
import app.dmt.resources.LayoutRes;
import app.dmt.ui.BaseFragment;
import app.dmt.ui.TransactionReceiptFragment;
import app.dmt.ui.TransferMoreFragment;

import java.util.Stack;

import org.json.JSONArray;

/**
 * Hosts the DMT screens behind a bottom tab bar. Each tab keeps its own fragment stack in
 * TabNavigator, and tab history drives back navigation.
 */
public class DMTDashboard extends AppCompatActivity implements BaseFragment.Listener, TabNavigator.SwitchChannelListener, TabNavigator.NavigationListener, TransactionReceiptFragment.SendMoreListener {
    public String tag = DMTDashboard.class.getSimpleName();
    public AppCompatActivity activity;

    public MaterialToolbar toolbar;
    public TabLayout tabLayout;
    public TabNavigator tabNavigator;
    public SelectionState tabHistory;

    public String token, encryptedCredential;

    public String[] tabTitles;
    public int[] tabIcons = {
            DrawableRes.home_selector,
            DrawableRes.report_selector,
            DrawableRes.history_selector,
            DrawableRes.support_selector
    };

    @Override
    public void replaceFragment(Fragment fragment) {
        if (tabNavigator != null) {
            tabNavigator.replaceFragment(fragment);
        }
    }

    @Override
    public void close() {
        if (tabNavigator != null) {
            tabNavigator.popFragment();
        }
    }

    @Override
    public void switchChannel(String from, String to, Sender detail, String beneficiary_id) {
        Log.e(tag, "switchChannel: ");
        // Only the setSelectedFragment call is guarded. The switchTab and replaceFragment calls
        // below assume tabNavigator is non-null.
        if (tabNavigator != null)
            tabNavigator.setSelectedFragment(null);

        // Switches to the first tab before pushing TransferMoreFragment, so the transfer screen
        // always lands on tab 0's stack.
        tabNavigator.switchTab(0);

        SenderChannel currenctChannel = new SenderChannel();
        currenctChannel.channelName = from;

        SenderChannel nextChannel = new SenderChannel();
        nextChannel.channelName = to;

        Fragment fragment = new TransferMoreFragment();
        Bundle args = new Bundle();
        args.putParcelable("CurrentChannel", currenctChannel);
        args.putParcelable("NextChannel", nextChannel);
        args.putParcelable("Sender", detail);
        args.putString("BeneficiaryID", beneficiary_id);
        fragment.setArguments(args);

        tabNavigator.replaceFragment(fragment);
    }

    /*
     * Highlighting the selected tab in dashboard
     */
    public final void selectTab(int position) {
        // Marks only the custom view of the tab at position as selected. An index outside
        // 0..tabTitles.length-1 leaves every tab unselected.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.h(i);
            if (position != i) {
                tab.e.setSelected(false);
            } else {
                tab.e.setSelected(true);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // pop the fragment from the stack
        if (!tabNavigator.canPopFragment()) {
            tabNavigator.popFragment();
            return;
        }


        // get the previous selected position from the history
        int prevPos;
        // With history [0, 2, 3], back goes to tab 2 and leaves [0, 3]. The second-to-last entry
        // is the one removed, not the last.
        if (tabHistory.positions.isEmpty()) {
            super.onBackPressed();
        } else if (tabHistory.positions.size() > 1) {
            if (!tabHistory.positions.isEmpty()) {
                // getting the second last index of the arraylist
                prevPos = tabHistory.positions.get(tabHistory.positions.size() - 2);

                // removing the selected tab from the history
                tabHistory.positions.remove(tabHistory.positions.size() - 2);
            } else {
                // Unreachable, because the outer branch already guarantees at least two entries.
                prevPos = -1;
            }
            tabNavigator.switchTab(prevPos);
            selectTab(prevPos);
        } else {
            // With exactly one history entry, back returns to the first tab and clears history.
            // The next back press then exits the activity.
            tabNavigator.switchTab(0);
            selectTab(0);
            tabHistory.positions.clear();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_dmtdashboard);

        activity = this;

        tabTitles = getResources().getStringArray(LayoutRes.recharge_tabs);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("Token")) {
                token = bundle.getString("Token");
            }
            if (bundle.containsKey("x-data-enc-cred")) {
                encryptedCredential = bundle.getString("x-data-enc-cred");
            }
        }

        /*
         * Store the data into prefs
         */

        PrefsHelper prefsHelper = new PrefsHelper(activity);
        // Stores the token and credential even when the extras were absent, in which case null is
        // written. The following commit makes the values visible to PrefsHelper readers such as
        // BankListScreen.
        PrefsHelper.editor.putString("user_token", token);
        PrefsHelper.editor.commit();

        PrefsHelper.editor.putString("user_random", encryptedCredential);
        PrefsHelper.editor.commit();

        toolbar = findViewById(AppIds.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        tabLayout = findViewById(AppIds.bottom_tab_layout);
        FrameLayout content_frame = findViewById(AppIds.content_frame);

        if (tabLayout != null) {
            for (int i = 0; i < tabTitles.length; i++) {
                TabLayout tabs = tabLayout;
                // Adds one tab per title. The second argument is true only when the tab list is
                // empty, so only the first tab added becomes selected.
                tabs.b(tabs.i(), tabs.b_4.isEmpty());
                TabLayout.Tab bottom_tab = tabLayout.h(i);
                if (bottom_tab != null) {
                    @SuppressLint("InflateParams") View custom_tab = LayoutInflater.from(activity).inflate(AppLayouts.tab_item_bottom, null);
                    ((ImageView) custom_tab.findViewById(AppIds.tab_icon)).setImageResource(tabIcons[i]);
                    // Replaces each tab's view with the inflated icon layout. tabIcons must have
                    // at least as many entries as tabTitles, or indexing throws.
                    bottom_tab.e = custom_tab;
                    bottom_tab.c();
                }
            }
        }

        /*
         * Initialize the tab navigator
         */

        tabHistory = new SelectionState();
        TabNavigator.Builder builder = TabNavigator.create(savedInstanceState, getSupportFragmentManager(), AppIds.content_frame);
        builder.switchChannelListener = this;
        int numberOfTabs = tabTitles.length;
        builder.tabChangeListener = this;
        builder.numberOfTabs = numberOfTabs;
        // validation of the builder settings
        if (numberOfTabs > 5) {
            throw new IllegalArgumentException("Number of tabs cannot be greater than 5");
        }
        // Always false, since this is never null, so the exception is never thrown.
        if (this == null) {
            throw new IndexOutOfBoundsException("Either a root fragment(s) needs to be set, or a fragment listener");
        }
        tabNavigator = new TabNavigator(builder, builder.rootFragments, null);
        // Opens the first tab on startup. TabNavigator.create has already received
        // savedInstanceState.
        tabNavigator.switchTab(0);

        TabLayout.d_2 tabListener = new TabLayout.d_2() {
            @Override
            public void a(TabLayout.Tab tab) {
                tabNavigator.setSelectedFragment(null);
                int selectedTabPosition = tab.d;
                tabNavigator.switchTab(selectedTabPosition);
            }

            @Override
            public void c(TabLayout.Tab tab) {
                // Records a tab position only the first time it is reselected. Plain selection
                // does not add to history, so onBackPressed sees only these entries.
                if (!tabHistory.positions.contains(tab.d)) {
                    tabHistory.positions.add(tab.d);
                }

                int reselectedTabPosition = tab.d;
                tabNavigator.switchTab(reselectedTabPosition);
            }

            @Override
            public void b(TabLayout.Tab tab) {

            }
        };
        // Guards against registering the same listener object twice.
        if (!tabLayout.F.contains(tabListener)) {
            tabLayout.F.add(tabListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabNavigator != null) {
            // Saves the tab index, stack index, current fragment tag and per-stack tag lists under
            // TabNavigator keys, so that TabNavigator.create can rebuild the stacks.
            outState.putInt(TabNavigator.KEY_TAB_INDEX, tabNavigator.tabIndex);
            outState.putInt(TabNavigator.KEY_STACK_INDEX, tabNavigator.stackIndex);

            // saving current fragment TAG to use while data restoring
            final Fragment currentFragment = tabNavigator.currentFragment;
            if (currentFragment != null) {
                outState.putString(TabNavigator.KEY_CURRENT_TAG, currentFragment.getTag());
            }
            // saving stack data
            try {
                JSONArray data = new JSONArray();
                for (Stack<Fragment> stack : tabNavigator.stacks) {
                    final JSONArray list = new JSONArray();

                    for (Fragment fragment : stack) {
                        list.put(fragment.getTag());
                    }
                    data.put(list);
                }
                // Each inner array lists one tab's fragment tags in stack order. Any failure while
                // serialising drops the stack data silently.
                outState.putString(TabNavigator.KEY_STACKS, data.toString());
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
