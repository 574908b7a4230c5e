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

/**
 * Hosts four bottom tabs, each with its own fragment stack, and routes attach and back events into
 * the navigator.
 */
public class WalletWithdrawScreen extends AppCompatActivity implements CallbackFragment.OnFragmentAttachListener,
        FragmentNavigator.TransactionListener, FragmentNavigator.RootFragmentListener {

    public AppCompatActivity hostActivity;
    public FragmentNavigator fragmentNavigator;
    public MaterialToolbar toolbar;
    public TabLayout bottomTabLayout;
    public UniqueIntStack tabHistory;
    public String[] tabTitles;
    public int[] tabIcons = {
            R.drawable.home_selector,
            R.drawable.report_selector,
            R.drawable.history_selector,
            R.drawable.support_selector,
    };

    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (fragmentNavigator != null) {
            fragmentNavigator.attachFragment(fragment);
        }
    }

    @Override
    public void onTransactionStarted(Fragment newFragment, int currentTab) {
        getSupportActionBar();
    }

    /**
     * Builds the root fragment for a tab index; indexes 0 to 3 line up with tabIcons and the tab
     * order, and any other index throws.
     */
    @Override
    public Fragment getRootFragment(int index) {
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
    public void onTransactionFinished(Fragment newFragment, FragmentNavigator.TransactionInfo transactionInfo) {
        getSupportActionBar();
    }

    /**
     * Marks only the custom view of tabId as selected; every tab must already have a view set in
     * onCreate, or tab.e is null here.
     */
    public final void selectTab(int tabId) {
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.g_2 tab = bottomTabLayout.h(i);
            if (tabId != i) {
                //noinspection ConstantConditions
                tab.e.setSelected(false);
            } else {
                //noinspection ConstantConditions
                tab.e.setSelected(true);
            }
        }
    }

    /**
     * Back first pops within the current tab, then walks back through tab history, and only leaves
     * the screen once that history is empty.
     */
    @Override
    public void onBackPressed() {
        if (!fragmentNavigator.isRootFragment()) {
            fragmentNavigator.popFragment();
        } else {

            if (tabHistory.isEmpty()) {
                super.onBackPressed();
            } else {
                // With two or more tabs in history, the second-last entry is taken out and shown,
                // so back goes to the tab visited before the current one.
                if (tabHistory.size() > 1) {

                    int position = tabHistory.removeSecondLast();

                    fragmentNavigator.switchTab(position);
                    selectTab(position);
                } else {
                    // With one entry left, back goes to tab 0 and clears the history, so the next
                    // back at a root closes the activity.
                    fragmentNavigator.switchTab(0);
                    selectTab(0);
                    tabHistory.stack.clear();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_screen);

        hostActivity = this;
        tabTitles = getResources().getStringArray(R.array.recharge_tabs);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> finish());

        bottomTabLayout = findViewById(R.id.bottom_tab_layout);

        FrameLayout frameLayout = findViewById(R.id.content_frame);


        if (bottomTabLayout != null) {

            // One tab is added per title, and icons are looked up by the same index, so
            // recharge_tabs must not have more entries than tabIcons.
            for (int i = 0; i < tabTitles.length; i++) {

                TabLayout.g_2 newTab = bottomTabLayout.i();
                // Only the first tab added is selected, because the tab list is still empty at
                // that point.
                boolean selectTab = bottomTabLayout.b_4.isEmpty();
                bottomTabLayout.b(newTab, selectTab);
                TabLayout.g_2 tab = bottomTabLayout.h(i);
                if (tab != null) {
                    View tabView = LayoutInflater.from(WalletWithdrawScreen.this.hostActivity).inflate(R.layout.tab_item_bottom, null);
                    ImageView img = tabView.findViewById(R.id.tab_icon);
                    img.setImageResource(tabIcons[i]);
                    tab.e = tabView;
                    tab.c();
                }

            }
        }

        // The history is created empty, so the first back press at tab 0's root closes the screen.
        tabHistory = new UniqueIntStack();

        FragmentNavigator.Builder builder = FragmentNavigator.newBuilder(savedInstanceState,
                getSupportFragmentManager(), R.id.content_frame);
        builder.transactionListener = this;

        // The tab count follows the title array, so getRootFragment must handle every index below
        // tabTitles.length.
        builder.withRootListener(this, tabTitles.length);


        fragmentNavigator = builder.build();
        // Tab 0 is shown at start, to match the tab that was selected while tabs were being added.
        fragmentNavigator.switchTab(0);

        TabLayout.d_2 tabListener = new TabLayout.d_2() {

            @Override
            public void a(TabLayout.g_2 tab) {
                // On this callback the current fragment is detached before switching to the tab's
                // position.
                fragmentNavigator.detachCurrentFragment(null);

                int position = tab.d;
                fragmentNavigator.switchTab(position);
            }

            @Override
            public void c(TabLayout.g_2 tab) {
                // Each tab is recorded once in history, and switching happens after recording so
                // back can return to it.
                tabHistory.addUnique(tab.d);
                int position = tab.d;
                fragmentNavigator.switchTab(position);
            }

            @Override
            public void b(TabLayout.g_2 tab) {
            }

        };
        // The listener is added only if it is not already in the list, so a tab event is not
        // handled twice.
        if (!bottomTabLayout.F.contains(tabListener)) {
            bottomTabLayout.F.add(tabListener);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fragmentNavigator != null) {
            fragmentNavigator.saveState(outState);
        }
    }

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
