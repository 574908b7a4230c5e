/*
 * Hosts a bottom TabLayout whose tabs each show a custom icon view. FragmentNavigator swaps the
 * fragments inside content_frame. The navigator asks createFragment for each position's fragment,
 * and the tabs map to sale, AEPS report, transaction history and support fragments. Tapping a tab
 * records its position in backStack and shows that tab. Back first steps within the current tab,
 * then follows backStack, and finally finishes the activity. The selectingFromBack flag stops the
 * tab listener from reacting while selectTab changes the selection in code.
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

import app.ui.CallbackFragment;
import app.ui.MPosSaleFragment;
import app.ui.AepsReportFragment;
import app.ui.SupportReportFragment;
import app.ui.TransactionHistoryFragment;
import app.common2.FragmentNavigator;
import app.common2.UniqueIntStack;

import in.evletix.R;

public class MatmSaleDashboard extends AppCompatActivity implements CallbackFragment.OnFragmentAttachListener, FragmentNavigator.TransactionListener, FragmentNavigator.FragmentListener {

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
     * True only during selectTab's call to select(), so both tab callbacks return early and
     * backStack is untouched.
     */
    private boolean selectingFromBack;


    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Attachments that arrive before onCreate assigns navigator are not registered.
        if (navigator != null) {
            navigator.registerFragment(fragment);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matm_sale_dashboard);
        activity = MatmSaleDashboard.this;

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
                    tab.setCustomView(view);

                }
            }
        }
        backStack = new UniqueIntStack();
        // The saved Bundle lets the navigator restore the state that onSaveInstanceState writes
        // through saveState.
        FragmentNavigator.NavigatorBuilder builder = FragmentNavigator.builder(savedInstanceState, getSupportFragmentManager(), R.id.content_frame);
        builder.listener = this;
        builder.setup(this, tabTitles.length);
        navigator = builder.build();
        // Tab 0 is shown directly and is not recorded in backStack, so the stack starts empty.
        navigator.showTab(0);
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (selectingFromBack) {
                    return;
                }
                // Tapping the already-selected tab clears the navigator's current fragment and
                // then shows the tab again.
                navigator.setCurrentFragment(null);
                int position = tab.getPosition();
                navigator.showTab(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (selectingFromBack) {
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
                return new MPosSaleFragment();
            case 1:
                return new AepsReportFragment();
            case 2:
                return new TransactionHistoryFragment();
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
                return;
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
     * Selects the chosen tab and marks only its icon view as selected while the tab listener
     * ignores the change, so back navigation does not add to backStack.
     */
    public final void selectTab(int position) {
        // The flag is set around select() so that onTabSelected and onTabReselected both return
        // early instead of changing backStack or the shown fragment.
        TabLayout.Tab target = tabLayout.getTabAt(position);
        if (target != null) {
            selectingFromBack = true;
            target.select();
            selectingFromBack = false;
        }
        // This relies on every tab having the custom view set in onCreate. Only the target's icon
        // view is marked selected.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (position != i) {
                tab.getCustomView().setSelected(false);
            } else {
                tab.getCustomView().setSelected(true);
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
