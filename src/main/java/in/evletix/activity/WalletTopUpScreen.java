/*
 * A four-tab bottom navigation screen: createFragment maps each tab position to its root fragment,
 * and a FragmentNavigator shows them in content_frame and saves its state with the activity. Tabs
 * the user picks are recorded in a UniqueIntStack that onBackPressed walks back through. selectTab
 * moves the TabLayout to match a tab without recording it, raising syncingTab so onTabSelected
 * ignores that change. Fragments report their attachment through onFragmentAttached, which
 * registers them with the navigator.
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

import app.ui.AepsSupportFragment;
import app.ui.CallbackFragment;
import app.ui.DepositReportFragment;
import app.ui.TransactionHistoryFragment2;
import app.common2.FragmentNavigator;
import app.common2.UniqueIntStack;

import in.evletix.R;
import in.evletix.fragment.TopUpCategoriesFragment;

public class WalletTopUpScreen extends AppCompatActivity implements CallbackFragment.OnFragmentAttachListener, FragmentNavigator.TransactionListener, FragmentNavigator.FragmentListener
{
    public AppCompatActivity activity;

    public TabLayout tabLayout;
    public MaterialToolbar toolbar;

    public String[] tabTitles;

    public FragmentNavigator fragmentNavigator;
    public UniqueIntStack backStack;

    /**
     * True only while selectTab is selecting a tab itself.
     */
    private boolean syncingTab;

    /**
     * Indexed by tab position in onCreate, so it needs at least as many entries as the
     * recharge_tabs array.
     */
    public int[] tabIcons = new int[]{
            R.drawable.home_selector,
            R.drawable.report_selector,
            R.drawable.history_selector,
            R.drawable.support_selector,
    };

    @Override
    public void onFragmentAttached(Fragment f)
    {
        // Fragments that attach before the navigator is built are not registered.
        if (fragmentNavigator != null) fragmentNavigator.registerFragment(f);
    }

    @Override
    public void onFragmentChanged(Fragment f, int position)
    {
        getSupportActionBar();
    }

    @Override
    public Fragment createFragment(int position)
    {
        // Only positions 0 to 3 are known; any other position throws.
        switch (position)
        {
            case 0:
                return new TopUpCategoriesFragment();
            case 1:
                return new DepositReportFragment();
            case 2:
                return new TransactionHistoryFragment2();
            case 3:
                return new AepsSupportFragment();
            default:
                throw new IllegalStateException("Need to send an index that we know");
        }
    }

    @Override
    public void onFragmentTransaction(Fragment f, FragmentNavigator.TransactionType transactionType)
    {
        getSupportActionBar();
    }

    public final void selectTab(int tabPosition)
    {
        // Updates the custom views' selected state and moves the TabLayout selection to match,
        // without recording it in the back history.
        for (int i = 0; i < tabTitles.length; i++)
        {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Relies on every tab having a custom view, which onCreate installs for each title.
            if (tabPosition == i) tab.getCustomView().setSelected(true);
            else tab.getCustomView().setSelected(false);
        }
        TabLayout.Tab selected = tabLayout.getTabAt(tabPosition);
        // Selects only when needed, with the flag raised around the call so onTabSelected returns
        // early and backStack is left unchanged.
        if (selected != null && !selected.isSelected())
        {
            syncingTab = true;
            selected.select();
            syncingTab = false;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first defers to the navigator whenever its current tab is not empty. Otherwise an
        // empty history leaves the activity, two or more entries show the tab that
        // removeSecondLast returns, and a single entry returns to tab 0 and clears the history.
        if (!fragmentNavigator.isCurrentTabEmpty()) fragmentNavigator.navigateToPreviousTab();
        else if(backStack.isEmpty()) super.onBackPressed();
        else if (backStack.size() > 1)
        {
            int last = backStack.removeSecondLast();
            fragmentNavigator.showTab(last);
            selectTab(last);
        }
        else
        {
            fragmentNavigator.showTab(0);
            selectTab(0);
            backStack.items.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_top_up_screen);
        activity = this;

        // The number of tabs comes from this array.
        tabTitles = getResources().getStringArray(R.array.recharge_tabs);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        tabLayout = findViewById(R.id.bottom_tab_layout);
        FrameLayout containerFrame = findViewById(R.id.content_frame);

        if(tabLayout != null)
        {
            for (int i = 0; i < tabTitles.length; i++)
            {
                // Only the first tab is added as selected. The selection listener is attached only
                // at the end of onCreate, so the starting tab 0 is never recorded in backStack.
                tabLayout.addTab(tabLayout.newTab(), tabLayout.getTabCount() == 0);
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null)
                {
                    View view =  LayoutInflater.from(activity).inflate(R.layout.tab_item_bottom,null);
                    ImageView imageView = view.findViewById(R.id.tab_icon);
                    imageView.setImageResource(tabIcons[i]);
                    tab.setCustomView(view);
                }
            }
        }

        backStack = new UniqueIntStack();

        // The saved state is handed to the builder so the navigator can restore its tabs after
        // recreation.
        final FragmentNavigator.NavigatorBuilder builder = FragmentNavigator.builder(savedInstanceState, getSupportFragmentManager(), R.id.content_frame);
        builder.listener = this;
        builder.setup(this, tabTitles.length);

        fragmentNavigator = builder.build();
        // Tab 0 is shown on every create, including recreation.
        fragmentNavigator.showTab(0);

        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                // Reselecting a tab clears it back to its first page and shows it again.
                fragmentNavigator.setCurrentFragment(null);
                final int position = tab.getPosition();
                fragmentNavigator.showTab(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                if (syncingTab) return;
                // The position is recorded with addUnique before the tab is shown.
                backStack.addUnique(tab.getPosition());
                final int position = tab.getPosition();
                fragmentNavigator.showTab(position);
            }
        };

        // addOnTabSelectedListener guards against registering the same listener twice.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the navigator's state so the builder in onCreate can restore it.
        if (fragmentNavigator != null) fragmentNavigator.saveState(outState);
    }

    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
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
