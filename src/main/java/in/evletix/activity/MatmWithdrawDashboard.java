/*
 * Hosts a bottom TabLayout whose tabs each show a custom icon view. FragmentNavigator swaps the
 * fragments inside content_frame. The navigator gets each position's fragment from createFragment,
 * and the tabs map to withdraw, AEPS report, AEPS transaction and support fragments. User tab taps
 * go into backStack and show the tab. Back first steps within the current tab, then follows
 * backStack, and finally finishes the activity. selectTab syncs the tab selection with the shown
 * fragment, setting syncingTab so onTabSelected ignores the change.
 */
package in.evletix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import app.ui.AepsTransactionFragment;
import app.ui.CallbackFragment;
import app.ui.AepsReportFragment;
import app.ui.MposWithdrawFragment;
import app.ui.SupportReportFragment;
import app.common2.FragmentNavigator;
import app.common2.UniqueIntStack;

import in.evletix.R;

public class MatmWithdrawDashboard extends AppCompatActivity implements CallbackFragment.OnFragmentAttachListener, FragmentNavigator.TransactionListener, FragmentNavigator.FragmentListener {

    public AppCompatActivity activity;
    public TabLayout tabLayout;
    public String[] tabTitles;
    public MaterialToolbar toolbar;

    /**
     * Indexed by tab position when the icons are inflated. recharge_tabs may therefore hold at
     * most four titles, which also matches the positions createFragment handles.
     */
    public int[] tabIcons = {
            R.drawable.home_selector,
            R.drawable.report_selector,
            R.drawable.history_selector,
            R.drawable.support_selector
    };

    public FragmentNavigator navigator;
    public UniqueIntStack backStack;
    /**
     * True only while selectTab calls select(). During that time onTabSelected returns at once, so
     * backStack is not changed.
     */
    private boolean syncingTab;

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Attachments that arrive before onCreate assigns navigator are not registered.
        if (navigator != null) {
            navigator.registerFragment(fragment);
        }
    }

    @Override
    public void onCreate(Bundle mSavedInstanceState) {
        super.onCreate(mSavedInstanceState);
        setContentView(R.layout.activity_matm_withdraw_dashboard);
        activity = MatmWithdrawDashboard.this;

        tabTitles = getResources().getStringArray(R.array.recharge_tabs);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((view) -> finish());
        tabLayout = findViewById(R.id.bottom_tab_layout);

        FrameLayout mainFrame = findViewById(R.id.content_frame);

        if (tabLayout != null) {
            for (int i = 0; i < tabTitles.length; i++) {
                TabLayout tabs = this.tabLayout;
                // Only the first tab added is selected. The listener is attached later, so this
                // selection neither reaches backStack nor calls showTab.
                tabs.addTab(tabs.newTab(), tabs.getTabCount() == 0);
            }
            for (int i = 0; i < tabTitles.length; i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.tab_item_bottom, null);
                    ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(tabIcons[i]);
                    // The custom icon view is required later by selectTab, which reads the custom view on
                    // every tab.
                    tab.setCustomView(view);

                }
            }
        }
        backStack = new UniqueIntStack();
        // The saved Bundle lets the navigator restore the state that onSaveInstanceState writes
        // through saveState.
        FragmentNavigator.NavigatorBuilder builder = FragmentNavigator.builder(mSavedInstanceState, getSupportFragmentManager(), R.id.content_frame);
        builder.listener = this;
        builder.setup(this, tabTitles.length);
        navigator = builder.build();
        // Tab 0 is shown directly and is not recorded in backStack, so the stack starts empty.
        navigator.showTab(0);
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // This callback has no syncingTab check. selectTab only calls select() on a tab
                // that is not already selected, so it never triggers a reselect.
                navigator.setCurrentFragment(null);
                int position = tab.getPosition();
                navigator.showTab(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (syncingTab) {
                    return;
                }
                // The position is recorded before showing the tab so that onBackPressed can return
                // to it later.
                backStack.addUnique(tab.getPosition());
                int position = tab.getPosition();
                navigator.showTab(position);
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    @Override
    public void onFragmentChanged(Fragment fragment, int position) {
        getSupportActionBar();
    }

    @Override
    public void onFragmentTransaction(Fragment fragment, FragmentNavigator.TransactionType navigationEvent) {
        getSupportActionBar();

    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new MposWithdrawFragment();
            case 1:
                return new AepsReportFragment();
            case 2:
                return new AepsTransactionFragment();
            case 3:
                return new SupportReportFragment();
            default:
                // Any position outside 0 to 3 throws.
                throw new IllegalStateException("Need to send an index that we know");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first goes through the navigator's history for the current tab. Once that is empty,
        // a stack with two or more entries returns to the tab that removeSecondLast gives. A
        // single entry returns to tab 0 and clears the stack, so the next back finishes the
        // activity.
        if (navigator.isCurrentTabEmpty()) {
            if (backStack.isEmpty()) {
                super.onBackPressed();
            } else if (backStack.size() > 1) {
                int i = backStack.removeSecondLast();
                navigator.showTab(i);
                selectTab(i);
            } else {
                navigator.showTab(0);
                selectTab(0);
                backStack.items.clear();
            }
        } else {
            navigator.navigateToPreviousTab();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (navigator != null) {
            navigator.saveState(outState);
        }
    }

    /**
     * Updates the icon views' selected state and moves the TabLayout selection to match, which the
     * tab listener ignores, so backStack is not changed.
     */
    public final void selectTab(int position) {
        // Each tab's custom view must exist, which onCreate ensures for every title.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (position != i) {
                tab.getCustomView().setSelected(false);
            } else {
                tab.getCustomView().setSelected(true);
                // Skipping a tab that is already selected avoids a reselect callback, which would
                // clear the current fragment and show the tab again.
                if (!tab.isSelected()) {
                    syncingTab = true;
                    tab.select();
                    syncingTab = false;
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
