/*
 * Builds a bottom bar with one tab per recharge_tabs title and stores the incoming token and
 * encrypted credential in preferences. FragmentNavigator creates each tab's root through
 * createFragment, and fragments push further screens through replaceFragment. A receipt's
 * send-more request jumps to the first tab with a TransferMoreFragment. Tab selections feed
 * tabHistory, which onBackPressed walks once the navigator reports the current tab empty.
 * selectTab raises syncingTab, so a tab chosen in code does not re-enter the selection listener.
 */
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
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;
import app.dmt.resources.LayoutRes;
import app.dmt.ui.BaseFragment;
import app.dmt.ui.SenderNumberFragment;
import app.dmt.ui.SupportReportsFragment;
import app.dmt.ui.TransactionHistoryFragment;
import app.dmt.ui.TransactionReportFragment;
import app.dmt.ui.TransactionReceiptFragment;
import app.dmt.ui.TransferMoreFragment;

import app.common2.FragmentNavigator;
import app.dmt.network.UiUtils;

/**
 * Hosts the DMT screens behind a bottom tab bar. Each tab keeps its own fragment stack in
 * FragmentNavigator, and tab history drives back navigation.
 */
public class DMTDashboard extends AppCompatActivity implements BaseFragment.Listener, FragmentNavigator.FragmentListener, TransactionReceiptFragment.SendMoreListener {
    public String tag = DMTDashboard.class.getSimpleName();
    public AppCompatActivity activity;

    public MaterialToolbar toolbar;
    public TabLayout tabLayout;
    public FragmentNavigator tabNavigator;
    /**
     * positions holds each tab index once, in the order it was first selected; onBackPressed reads
     * and trims it.
     */
    public SelectionState tabHistory;

    public String token, encryptedCredential;

    /**
     * True only while selectTab calls tab.select(); onTabSelected returns early then, so a
     * selection made in code neither records history nor calls showTab a second time.
     */
    private boolean syncingTab;

    public String[] tabTitles;
    /**
     * Indexed by tab position in onCreate, so there must be no more titles than these four icons.
     */
    public int[] tabIcons = {
            DrawableRes.home_selector,
            DrawableRes.report_selector,
            DrawableRes.history_selector,
            DrawableRes.support_selector
    };

    @Override
    public void replaceFragment(Fragment fragment) {
        // Adds the fragment through the navigator; a call made before onCreate builds the
        // navigator is dropped.
        if (tabNavigator != null) {
            tabNavigator.registerFragment(fragment);
        }
    }

    @Override
    public void close() {
        // Uses the same navigator step that onBackPressed takes while the current tab still has
        // fragments.
        if (tabNavigator != null) {
            tabNavigator.navigateToPreviousTab();
        }
    }

    /** The tab's root: sender lookup, report, history and support. */
    @Override
    public Fragment createFragment(int index) {
        // Index 0, and any index not listed here, falls through to SenderNumberFragment.
        switch (index) {
            case 1:
                return new TransactionReportFragment();
            case 2:
                return new TransactionHistoryFragment();
            case 3:
                return new SupportReportsFragment();
            default:
                return new SenderNumberFragment();
        }
    }

    @Override
    public void onFragmentChanged(Fragment fragment, int index) {
    }

    @Override
    public void onSendMore(String from, String to, Sender detail, String beneficiary_id) {
        Log.e(tag, "switchChannel: ");
        // Only the setCurrentFragment call is guarded. The showTab and registerFragment calls
        // below assume tabNavigator is non-null.
        if (tabNavigator != null)
            tabNavigator.setCurrentFragment(null);

        // Switches to tab 0 first, so the new fragment is registered while tab 0 is the shown tab.
        tabNavigator.showTab(0);

        // Only channelName is set on each channel; both channels, the sender and the beneficiary
        // id reach the new fragment under the argument keys below.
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

        tabNavigator.registerFragment(fragment);
    }

    /*
     * Highlighting the selected tab in dashboard
     */
    public final void selectTab(int position) {
        // Marks only the custom view at position as selected and clears the rest; the TabLayout
        // selection itself changes only if it differs, guarded by syncingTab.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (position != i) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The complaint screen's answer (request 100) is shown to the agent.
        if (requestCode == 100 && data != null && data.hasExtra("Message")) {
            // RESULT_OK shows a success dialog; any other result code shows an error dialog.
            UiUtils.showStatusDialogByType(this, "", data.getStringExtra("Message"), resultCode == RESULT_OK ? "success" : "error");
        }
    }

    @Override
    public void onBackPressed() {

        // pop the fragment from the stack
        if (!tabNavigator.isCurrentTabEmpty()) {
            // Returns at once, so tab history is consulted only after the current tab reports
            // empty.
            tabNavigator.navigateToPreviousTab();
            return;
        }


        // get the previous selected position from the history
        int prevPos;
        if (tabHistory.positions.isEmpty()) {
            // No tab was ever recorded, so the default back behaviour applies.
            super.onBackPressed();
        } else if (tabHistory.positions.size() > 1) {
            if (!tabHistory.positions.isEmpty()) {
                // getting the second last index of the arraylist
                prevPos = tabHistory.positions.get(tabHistory.positions.size() - 2);

                // removing the selected tab from the history
                tabHistory.positions.remove(tabHistory.positions.size() - 2);
            } else {
                prevPos = -1;
            }
            // Example: positions [0, 2, 1] gives prevPos 2 and leaves [0, 1]. showTab runs before
            // selectTab because onTabSelected ignores the synced selection.
            tabNavigator.showTab(prevPos);
            selectTab(prevPos);
        } else {
            // With exactly one recorded tab, back returns to tab 0 and clears the history, so the
            // next back on an empty stack uses the default behaviour.
            tabNavigator.showTab(0);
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
        // A missing extra leaves the field null before it is stored; each value is written
        // synchronously by its own commit().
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
            // Adds one tab per title and gives each a custom view with the icon of the same index;
            // selectTab later toggles that view's selected state.
            for (int i = 0; i < tabTitles.length; i++) {
                TabLayout tabs = tabLayout;
                tabs.addTab(tabs.newTab());
                TabLayout.Tab bottom_tab = tabLayout.getTabAt(i);
                if (bottom_tab != null) {
                    @SuppressLint("InflateParams") View custom_tab = LayoutInflater.from(activity).inflate(AppLayouts.tab_item_bottom, null);
                    ((ImageView) custom_tab.findViewById(AppIds.tab_icon)).setImageResource(tabIcons[i]);
                    bottom_tab.setCustomView(custom_tab);
                }
            }
        }

        /*
         * Initialize the tab navigator
         */

        tabHistory = new SelectionState();
        FragmentNavigator.NavigatorBuilder builder = FragmentNavigator.builder(savedInstanceState, getSupportFragmentManager(), AppIds.content_frame);
        int numberOfTabs = tabTitles.length;
        builder.setup(this, numberOfTabs);
        // validation of the builder settings
        if (numberOfTabs > 5) {
            // Rejects more than five tabs; the builder has already been set up with this count by
            // this point.
            throw new IllegalArgumentException("Number of tabs cannot be greater than 5");
        }
        if (this == null) {
            throw new IndexOutOfBoundsException("Either a root fragment(s) needs to be set, or a fragment listener");
        }
        // The navigator must exist before showTab, the tab listener or a back press uses it.
        tabNavigator = builder.build();
        // Opens the first tab on startup. FragmentNavigator.builder has already received
        // savedInstanceState.
        tabNavigator.showTab(0);

        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab already shown clears the navigator's current fragment and shows
                // the tab again, the same steps onSendMore takes before showing tab 0.
                tabNavigator.setCurrentFragment(null);
                int selectedTabPosition = tab.getPosition();
                tabNavigator.showTab(selectedTabPosition);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (syncingTab) {
                    return;
                }
                // Records a tab position the first time it is selected, so onBackPressed can walk
                // back through the tabs.
                if (!tabHistory.positions.contains(tab.getPosition())) {
                    tabHistory.positions.add(tab.getPosition());
                }

                int reselectedTabPosition = tab.getPosition();
                tabNavigator.showTab(reselectedTabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    /**
     * These lifecycle overrides only call through to super.
     */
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
            // Lets the navigator write its state into the bundle, which the builder receives as
            // savedInstanceState when the activity is recreated.
            tabNavigator.saveState(outState);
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
