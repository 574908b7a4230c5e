/*
 * Builds the bottom-tab dashboard for bill services and reports. The Token, x-data-enc-cred and
 * StateId extras from the launching intent are stored in preferences for later screens. A
 * FragmentNavigator, restored from savedInstanceState, creates each tab's root fragment through
 * createFragment and swaps stacks when a tab is selected. Back pops inside the current tab first,
 * then walks tabHistory backwards, and finally falls back to tab 0 before leaving. selectTab moves
 * the TabLayout selection under the syncingTab flag so these programmatic moves do not add
 * history.
 */
package in.evletix.app.bbps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import app.bbps.ui.AepsReportFragment;
import app.bbps.ui.AepsSupportFragment;
import app.bbps.ui.BbpsTransactionFragment;
import app.bbps.ui.BillServiceFragment;
import app.bbps.ui.PickerFragment;
import app.common2.FragmentNavigator;
import app.resources.Drawable2;
import app.resources.Layout;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.util.PreferenceStore;
import app.util.SelectedPositions;

import java.util.ArrayList;

/**
 * Bottom-tab dashboard; each tab keeps its own fragment stack in the FragmentNavigator, and tabHistory
 * records the order in which tabs were visited, for Back.
 */
public class BBPSDashboard extends AppCompatActivity implements PickerFragment.FragmentListener, FragmentNavigator.TransactionListener, FragmentNavigator.FragmentListener {

    public MaterialToolbar toolbar;
    public TabLayout tabLayout;
    public FragmentNavigator navigator;

    /**
     * Indexed by tab position when the tabs are built, so it needs at least as many entries as
     * tabTitles has.
     */
    public int[] tabIcons = {
            Drawable2.home_selector,
            Drawable2.report_selector,
            Drawable2.history_selector,
            Drawable2.support_selector
    };

    public String[] tabTitles;
    public AppCompatActivity activity;
    public String token;
    public String encCredential;
    public String stateId;
    public SelectedPositions tabHistory;
    /**
     * True only while selectTab calls tab.select(), so onTabSelected can ignore the selection it
     * triggers.
     */
    private boolean syncingTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_bbpsdashboard);
        activity = this;
        tabTitles = getResources().getStringArray(Layout.recharge_tabs);

        // Any missing extra leaves its field null. A null value passed to SharedPreferences
        // putString removes that key.
        Bundle bd = getIntent().getExtras();
        if(bd != null)
        {
            if(bd.containsKey("Token"))
            {
                token = bd.getString("Token");
            }
            if(bd.containsKey("x-data-enc-cred"))
            {
                encCredential = bd.getString("x-data-enc-cred");
            }
            if(bd.containsKey("StateId"))
            {
                stateId = bd.getString("StateId");
            }

        }
        new PreferenceStore(activity);
        PreferenceStore.prefsEditor.putString("user_token", token); PreferenceStore.prefsEditor.commit();
        PreferenceStore.prefsEditor.putString("user_random", encCredential); PreferenceStore.prefsEditor.commit();
        PreferenceStore.prefsEditor.putString("user_state_id", stateId); PreferenceStore.prefsEditor.commit();

        toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        tabLayout = findViewById(IdRes.bottom_tab_layout);
        FrameLayout frame_content = findViewById(IdRes.content_frame);


        if (tabLayout != null) {
            for (int i = 0; i < tabTitles.length; i++) {
                // The second argument selects a tab only when the layout is still empty, so only
                // the first tab starts selected.
                tabLayout.addTab(tabLayout.newTab(), tabLayout.getTabCount() == 0);
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    View view = LayoutInflater.from(activity).inflate(LayoutRes.tab_item_bottom, null);
                    ((ImageView)view.findViewById(IdRes.tab_icon)).setImageResource(tabIcons[i]);
                    tab.setCustomView(view);
                }
            }
        }

        tabHistory = new SelectedPositions();

        // Passing savedInstanceState lets the navigator restore the stacks saved in
        // onSaveInstanceState after recreation.
        FragmentNavigator.NavigatorBuilder builder = FragmentNavigator.builder(savedInstanceState, getSupportFragmentManager(), IdRes.content_frame);
        builder.listener = this;
        int tabCount = tabTitles.length;
        // Registers this activity as the fragment factory, so each tab's root comes from
        // createFragment.
        builder.setup(this, tabCount);
        // The navigator supports at most five tabs, so the title array must not grow past five.
        if (tabCount > 5) {
            throw new IllegalArgumentException("Number of tabs cannot be greater than 5");
        }
        if (this == null) {
            throw new IndexOutOfBoundsException("Either a root fragment(s) needs to be set, or a fragment listener");
        }

        navigator = builder.build();
        // The first tab is shown without being added to tabHistory, which starts empty.
        navigator.showTab(0);

        TabLayout tabs = tabLayout;
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Return the tab to its root fragment
                navigator.setCurrentFragment(null);
                navigator.showTab(tab.getPosition());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (syncingTab) {
                    return;
                }
                // A tab is recorded only on its first visit. Starting on tab 0 and selecting 2,
                // then 1, then 2 leaves the history as [2, 1].
                if (!tabHistory.positions.contains(tab.getPosition())) {
                    tabHistory.positions.add(Integer.valueOf(tab.getPosition()));
                }

                navigator.showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };
        tabs.addOnTabSelectedListener(tabListener);

    }

    @Override
    public void onBackPressed() {
        if (!navigator.isCurrentTabEmpty()) {
            // Pop the top fragment of the current tab
            navigator.navigateToPreviousTab();
        } else {
            // An empty history means no tab switch was recorded, or the history has already
            // unwound to tab 0, so Back leaves the activity.
            if (tabHistory.positions.size() == 0) {
                super.onBackPressed();
            } else if (tabHistory.positions.size() > 1) {
                // Go back to the previously visited tab
                int nextTabPosition = -1;

                SelectedPositions history = tabHistory;
                if (history.positions.size() != 0) {
                    ArrayList<Integer> positions = history.positions;
                    // Goes to the second-to-last entry and removes it, keeping the last one. With
                    // [2, 1], Back shows tab 2 and leaves [1].
                    nextTabPosition = positions.get(positions.size() - 2).intValue();
                    positions.remove(positions.size() - 2);
                }

                navigator.showTab(nextTabPosition);
                selectTab(nextTabPosition);

            } else {
                // With one entry left, Back goes to tab 0 and clears the history, so the next Back
                // on an empty stack finishes the activity.
                navigator.showTab(0);
                selectTab(0);
                tabHistory.positions.clear();
            }
        }
    }
    /**
     * The custom tab views are marked as selected and the TabLayout selection is moved to match,
     * which the tab listener ignores, so tabHistory is not changed.
     */
    public final void selectTab(int nextTabPosition) {
        // Relies on every tab having the custom view set in onCreate. getCustomView on a tab
        // without one would return null.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (nextTabPosition != i) {
                tab.getCustomView().setSelected(false);
            } else {
                tab.getCustomView().setSelected(true);
                if (!tab.isSelected()) {
                    syncingTab = true;
                    tab.select();
                    syncingTab = false;
                }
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

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentSelected(Fragment fragment) {
        // Hands the chosen fragment to the navigator. The call is ignored if it arrives before the
        // navigator is built in onCreate.
        if (navigator != null) {
            navigator.registerFragment(fragment);
        }
    }

    /** The root fragment of each tab: categories, report, history, support. */
    @Override
    public Fragment createFragment(int index) {
        // Any index other than 1 to 3, including 0, gets the bill service fragment.
        switch (index) {
            case 1:
                return new AepsReportFragment();
            case 2:
                return new BbpsTransactionFragment();
            case 3:
                return new AepsSupportFragment();
            default:
                return new BillServiceFragment();
        }
    }

    @Override
    public void onFragmentChanged(Fragment fragment, int index) {
    }

    @Override
    public void onFragmentTransaction(Fragment fragment, FragmentNavigator.TransactionType transactionType) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // Save fragment stack.
        if (navigator != null) {
            navigator.saveState(outState);
        }
    }

}
