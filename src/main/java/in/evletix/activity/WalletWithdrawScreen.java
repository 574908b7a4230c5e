/*
 * Hosts a bottom TabLayout whose tabs each show a root fragment, built by createFragment and
 * managed by a FragmentNavigator bound to content_frame. onCreate first builds one icon tab per
 * entry of the recharge_tabs array and then creates the navigator and shows tab 0. Only after that
 * does it attach the tab listener, which records user-picked positions in tabHistory and shows
 * that tab. Back presses go first to the navigator, then walk tabHistory, then fall back to tab 0,
 * and finally finish the activity. selectTab and the syncingTab flag let code move the selection
 * without the listener recording it.
 */
package in.evletix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import app.ui.AepsSupportFragment;
import app.ui.CallbackFragment;
import app.ui.WalletAccountListFragment;
import app.ui.WithdrawHistoryFragment;
import app.ui.WithdrawReportFragment;
import app.common2.FragmentNavigator;
import app.common2.UniqueIntStack;

import in.evletix.R;

public class WalletWithdrawScreen extends AppCompatActivity implements CallbackFragment.OnFragmentAttachListener,
        FragmentNavigator.TransactionListener, FragmentNavigator.FragmentListener {

    /**
     * Set to this activity in onCreate and used only as the context for inflating tab views.
     */
    public AppCompatActivity hostActivity;
    public FragmentNavigator fragmentNavigator;
    public MaterialToolbar toolbar;
    public TabLayout bottomTabLayout;
    /**
     * Positions the user picked by tapping tabs; onBackPressed reads it to decide which tab to
     * return to.
     */
    public UniqueIntStack tabHistory;
    /**
     * True only while selectTab calls tab.select(), so onTabSelected returns early and neither
     * records that position nor shows it a second time.
     */
    private boolean syncingTab;
    public String[] tabTitles;
    /**
     * Indexed by tab position in onCreate, so it needs at least as many entries as tabTitles.
     */
    public int[] tabIcons = {
            R.drawable.home_selector,
            R.drawable.report_selector,
            R.drawable.history_selector,
            R.drawable.support_selector,
    };

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Registration is skipped while fragmentNavigator is still null, which is the case until
        // onCreate assigns it.
        if (fragmentNavigator != null) {
            fragmentNavigator.registerFragment(fragment);
        }
    }

    @Override
    public void onFragmentChanged(Fragment newFragment, int currentTab) {
        // The returned action bar is discarded, so this callback leaves the toolbar as onCreate
        // set it up.
        getSupportActionBar();
    }

    @Override
    public Fragment createFragment(int index) {
        // The navigator asks for a tab's root fragment by index; positions 0 to 3 are covered, and
        // any other index reaches the throw.
        switch (index) {
            case 0:
                return new WalletAccountListFragment();
            case 1:
                return new WithdrawReportFragment();
            case 2:
                return new WithdrawHistoryFragment();
            case 3:
                return new AepsSupportFragment();
        }
        throw new IllegalStateException("Need to send an index that we know");
    }

    @Override
    public void onFragmentTransaction(Fragment newFragment, FragmentNavigator.TransactionType transactionType) {
        getSupportActionBar();
    }

    /**
     * Marks tabId's custom view and TabLayout tab as selected (the tab listener ignores the latter);
     * every tab must already have a view set in onCreate, or its custom view is null here.
     */
    public final void selectTab(int tabId) {
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = bottomTabLayout.getTabAt(i);
            if (tabId != i) {
                //noinspection ConstantConditions
                tab.getCustomView().setSelected(false);
            } else {
                //noinspection ConstantConditions
                tab.getCustomView().setSelected(true);
                if (!tab.isSelected()) {
                    syncingTab = true;
                    tab.select();
                    // The flag is cleared right after select() returns, so later taps by the user
                    // are recorded again.
                    syncingTab = false;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the navigator reports the current tab as not empty, back is handed to
        // navigateToPreviousTab, and tabHistory is only consulted once that tab is empty.
        if (!fragmentNavigator.isCurrentTabEmpty()) {
            fragmentNavigator.navigateToPreviousTab();
        } else {

            if (tabHistory.isEmpty()) {
                super.onBackPressed();
            } else {
                if (tabHistory.size() > 1) {

                    // With two or more recorded positions, the value returned by removeSecondLast
                    // becomes the tab to show and to mark selected.
                    int position = tabHistory.removeSecondLast();

                    fragmentNavigator.showTab(position);
                    selectTab(position);
                } else {
                    // With a single recorded position, the screen resets to tab 0 and the history
                    // items are cleared.
                    fragmentNavigator.showTab(0);
                    selectTab(0);
                    tabHistory.items.clear();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_screen);

        hostActivity = this;
        // The length of this array sets the tab count; the titles are never put on the tabs, which
        // show only an icon.
        tabTitles = getResources().getStringArray(R.array.recharge_tabs);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> finish());

        bottomTabLayout = findViewById(R.id.bottom_tab_layout);

        FrameLayout frameLayout = findViewById(R.id.content_frame);


        if (bottomTabLayout != null) {

            for (int i = 0; i < tabTitles.length; i++) {

                TabLayout.Tab newTab = bottomTabLayout.newTab();
                // getTabCount() is 0 only before the first addTab, so only tab 0 starts selected;
                // the listener is not attached yet, so this selection is not recorded.
                boolean selectTab = bottomTabLayout.getTabCount() == 0;
                bottomTabLayout.addTab(newTab, selectTab);
                TabLayout.Tab tab = bottomTabLayout.getTabAt(i);
                if (tab != null) {
                    View tabView = LayoutInflater.from(WalletWithdrawScreen.this.hostActivity).inflate(R.layout.tab_item_bottom, null);
                    ImageView img = tabView.findViewById(R.id.tab_icon);
                    img.setImageResource(tabIcons[i]);
                    tab.setCustomView(tabView);
                }

            }
        }

        // The history starts empty, so tab 0 shown at startup is never part of it.
        tabHistory = new UniqueIntStack();

        FragmentNavigator.NavigatorBuilder builder = FragmentNavigator.builder(savedInstanceState,
                getSupportFragmentManager(), R.id.content_frame);
        builder.listener = this;

        // The tab count follows the title array, so createFragment must handle every index below
        // tabTitles.length.
        builder.setup(this, tabTitles.length);


        fragmentNavigator = builder.build();
        // Runs before the listener is attached, so this first showTab adds nothing to tabHistory.
        fragmentNavigator.showTab(0);

        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // On a reselect, the navigator's current fragment is cleared before the same
                // position is shown again, and tabHistory is left unchanged.
                fragmentNavigator.setCurrentFragment(null);

                int position = tab.getPosition();
                fragmentNavigator.showTab(position);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (syncingTab) {
                    return;
                }
                tabHistory.addUnique(tab.getPosition());
                int position = tab.getPosition();
                fragmentNavigator.showTab(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

        };
        // addOnTabSelectedListener adds the listener only if it is not already in the list, so a
        // tab event is not handled twice.
        bottomTabLayout.addOnTabSelectedListener(tabListener);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fragmentNavigator != null) {
            // Writes into the same Bundle that FragmentNavigator.builder receives as
            // savedInstanceState in onCreate.
            fragmentNavigator.saveState(outState);
        }
    }

    /**
     * These lifecycle overrides only forward to super and add no behavior of their own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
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
