/*
 * Hosts a bottom-tab dashboard where each tab from the recharge_tabs array shows one fragment
 * inside content_frame through a FragmentNavigator. onCreate builds the tabs with custom icon
 * views, creates the navigator with this activity as its listener and fragment factory, and shows
 * tab 0. Tab taps push positions onto backStack. onBackPressed first lets the navigator handle the
 * current tab, then walks backStack to earlier tabs, and finally falls back to the default back
 * behaviour. Navigator state is written into the saved bundle that onCreate later hands back to
 * the builder.
 */
package in.evletix.activity;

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

import app.common2.AppUtils;
import app.common2.FragmentNavigator;
import app.common2.UniqueIntStack;
import app.ui.AepsSupportFragment;
import app.ui.CallbackFragment;
import app.ui.MobileRechargeFragment;
import app.ui.MobileReportFragment;
import app.ui.TransactionHistoryFragment3;

import in.evletix.R;

/**
 * Mobile recharge dashboard Screen.
 */
public class MobileRechargeDashboard extends AppCompatActivity
        implements CallbackFragment.OnFragmentAttachListener,
        FragmentNavigator.FragmentListener, FragmentNavigator.TransactionListener {

    /**
     * Set to this in onCreate and used as the context for inflating the tab views.
     */
    public AppCompatActivity activity;
    /**
     * Loaded from recharge_tabs. Its length sets the number of tabs, the count given to
     * builder.setup and the loop bound in updateTabSelection, so it must not exceed the four
     * entries of tabIcons or the four indices createFragment accepts.
     */
    public String[] tabTitles;
    public FragmentNavigator navigator;
    /**
     * Positions of tabs the user selected, added through addUnique. The first tab shown at
     * start-up is not added, because the tab listener is attached after that.
     */
    public UniqueIntStack backStack;


    /** Bottom Tab Icons */
    public int[] tabIcons = {
            R.drawable.home_selector,
            R.drawable.report_selector,
            R.drawable.history_selector,
            R.drawable.support_selector
    };
    /** UI References */
    public MaterialToolbar toolbar;
    public TabLayout tabLayout;

    //--------------------------------------------------------
    //  CallbackFragment-OnFragmentAttachListener Methods
    //--------------------------------------------------------

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // The navigator is created late in onCreate, so fragments that attach before it exists,
        // such as ones restored during super.onCreate, are not registered here.
        if (navigator != null) {
            navigator.registerFragment(fragment);
        }
    }

    //--------------------------------------------------------
    //  FragmentNavigator.FragmentListener Methods
    //--------------------------------------------------------

    @Override
    public Fragment createFragment(int index) {
        // Maps each tab index to a new fragment: 0 recharge, 1 report, 2 transaction history, 3
        // support. Any other index throws, so the tab count passed to builder.setup must stay at
        // four or less.
        Fragment f;
        switch (index) {
            case 0:
                f = new MobileRechargeFragment();
                break;
            case 1:
                f = new MobileReportFragment();
                break;
            case 2:
                f = new TransactionHistoryFragment3();
                break;
            case 3:
                f = new AepsSupportFragment();
                break;
            default:
                throw new IllegalStateException("Need to send an index that we know");
        }
        return f;
    }

    @Override
    public void onFragmentChanged(Fragment fragment, int transactionType) {
        getSupportActionBar();
    }

    //--------------------------------------------------------
    //  FragmentNavigator.TransactionListener Methods
    //--------------------------------------------------------

    @Override
    public void onFragmentTransaction(Fragment fragment, FragmentNavigator.TransactionType transactionType) {
        getSupportActionBar();
    }

    //--------------------------------------------------------
    //  Internal Helper Methods
    //--------------------------------------------------------

    /** Update Bottom tab Selection */
    public final void updateTabSelection(int pos) {
        // Only marks the custom icon views selected or unselected; TabLayout's own selected tab is
        // not moved. Each tab below tabTitles.length must already have a custom view, as onCreate
        // gives them. For position 1 of four tabs, views 0, 2 and 3 are unselected and view 1 is
        // selected.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if ((pos != i)) {
                tab.getCustomView().setSelected(false);
            } else {
                tab.getCustomView().setSelected(true);
            }
        }
    }

    //--------------------------------------------------------
    //  Activity Lifecycle Methods
    //--------------------------------------------------------

    @Override
    public void onBackPressed() {
        // While the current tab still has entries, back goes to the navigator; only when it is
        // empty does the tab history in backStack decide.
        if (!navigator.isCurrentTabEmpty()) { // NAVIGATE TO PREVIOUS TAB
            navigator.navigateToPreviousTab();
        } else { // Current tab has nothing left to pop
            // No tab was ever picked, so the activity handles back as usual.
            if (backStack.isEmpty()) {
                super.onBackPressed();
            } else if (backStack.size() > 1) {
                // With two or more entries, the position returned by removeSecondLast is shown and
                // its icon marked. Because the tab bar's own selection is not changed,
                // onTabSelected does not fire and nothing is pushed again.
                int position = backStack.removeSecondLast();
                navigator.showTab(position);
                updateTabSelection(position);
            } else {
                // A single entry means the user left tab 0 once, so back returns to tab 0 and
                // clears the history. The next back with an empty current tab then leaves the
                // activity.
                navigator.showTab(0);
                updateTabSelection(0);
                backStack.items.clear();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge_dashboard);
        activity = this;
        // Must be read before the tab loop and builder.setup, because both use its length.
        tabTitles = getResources().getStringArray(R.array.recharge_tabs);

        // Add Action Bar
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon closes the screen directly, bypassing onBackPressed and
        // its tab history.
        toolbar.setNavigationOnClickListener(view -> finish());

        // Find our View instances
        tabLayout = findViewById(R.id.bottom_tab_layout);
        FrameLayout contentFrame = findViewById(R.id.content_frame);

        // FINALLY CREATE BOTTOM TABS
        if (tabLayout != null) {
            // tabIcons[i] is indexed by tab position, so recharge_tabs can hold at most four
            // titles before this loop fails.
            for (int i = 0; i < tabTitles.length; i++) {
                tabLayout.addTab(tabLayout.newTab());
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    View customView = LayoutInflater.from(activity).inflate(R.layout.tab_item_bottom, null);
                    ((ImageView) customView.findViewById(R.id.tab_icon)).setImageResource(tabIcons[i]);
                    tab.setCustomView(customView);
                }
            }
        }

        // CREATE UNIQUE STACK QUEUE
        backStack = new UniqueIntStack();

        // The saved bundle lets the builder rebuild from what saveState wrote. setup receives this
        // activity and the tab count.
        FragmentNavigator.NavigatorBuilder builder =
                FragmentNavigator.builder(savedInstanceState, getSupportFragmentManager(), R.id.content_frame);
        builder.listener = this;
        builder.setup(this, tabTitles.length);

        this.navigator = builder.build();
        // Tab 0 is shown directly and is not pushed onto backStack.
        this.navigator.showTab(0);

        // Attached after the tabs are added, so TabLayout's automatic selection of the first added
        // tab never reaches onTabSelected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is recorded before the tab is shown, so onBackPressed can return to
                // it later.
                backStack.addUnique(tab.getPosition());
                navigator.showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // The current fragment is cleared before the reselected tab is shown again.
                navigator.setCurrentFragment(null);
                backStack.addUnique(tab.getPosition());
                navigator.showTab(tab.getPosition());
                // Unlike onTabSelected, a reselect also refreshes the icon selection state.
                updateTabSelection(tab.getPosition());
            }
        });
    }

    /** The complaint screen (request 100) returns its message under "Message"; it shows here. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, and results without an Intent, are ignored.
        if (requestCode == 100 && data != null) {
            // Any result code other than RESULT_OK, including a cancel, gives the "Error" title
            // and 0 as the last argument; RESULT_OK gives 1.
            boolean raised = resultCode == RESULT_OK;
            AppUtils.showStatusDialog(this, raised ? "Complaint Raised Successfully" : "Error", data.getStringExtra("Message"), raised ? 1 : 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes into the same bundle that onCreate passes to FragmentNavigator.builder on
        // recreation. The null check covers a save that happens before the navigator exists.
        if (navigator != null) {
            navigator.saveState(outState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
