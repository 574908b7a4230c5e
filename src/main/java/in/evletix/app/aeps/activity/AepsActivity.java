/*
 * Hosts the AEPS screens as bottom tabs, each with a root fragment managed by a FragmentNavigator
 * bound to aeps_container_body. onCreate first copies the Token and x-data-enc-cred extras into
 * static fields and persists them through AepsPreferences, which is where BankListActivity reads
 * them back. It then builds the icon tabs and navigator, shows tab 0, and attaches a listener that
 * keeps a duplicate-free list of selected positions in tabHistory. That list drives the fallback
 * in onBackPressed. onActivityResult turns a bank-picker result into the selected bank on
 * AepsMainFragment and turns complaint results into dialogs and toasts.
 */
package in.evletix.app.aeps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import aeps.ui.AepsMainFragment;
import aeps.ui.AepsReportFragment;
import aeps.ui.AepsSupportFragment;
import aeps.ui.AepsTransactionsFragment;
import aeps.ui.BaseFragment;
import app.common2.FragmentNavigator;
import app.common.IntegerHolder;
import app.common.AepsPreferences;
import app.common.AppUtils;

import java.util.ArrayList;

public class AepsActivity extends AppCompatActivity
        implements BaseFragment.FragmentListener,
        FragmentNavigator.TransactionListener, FragmentNavigator.FragmentListener {
    public static final String TAG = AepsActivity.class.getSimpleName();
    public Context context;
    public MaterialToolbar toolbar;
    /**
     * Static, so a value from an earlier launch stays here when a later intent lacks the extra,
     * and that older value is what gets written to preferences.
     */
    public static String encryptedCredential;
    public static String authToken;
    public TabLayout bottomTabLayout;
    public String[] tabTitles;
    public FragmentNavigator fragmentNavigator;
    /**
     * Its values list holds selected tab positions in first-selected order without repeats;
     * onTabSelected adds to it and onBackPressed removes from it.
     */
    public IntegerHolder tabHistory;
    /**
     * Raised only around the programmatic tab.select() in selectTab, so onTabSelected skips that
     * call entirely.
     */
    private boolean syncingTab;
    public int[] tabIcons = {
            Drawables.home_selector,
            Drawables.report_selector,
            Drawables.history_selector,
            Drawables.support_selector,
    };

    @Override
    public void onFragmentAttached(Fragment fragment) {

        // Fragments can attach before onCreate builds the navigator; those are skipped.
        if (fragmentNavigator != null) {
            fragmentNavigator.registerFragment(fragment);
        }
    }

    /** The root fragment of each bottom tab: form, report, history, support. */
    @Override
    public Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new AepsMainFragment();
            case 1:
                return new AepsReportFragment();
            case 2:
                return new AepsTransactionsFragment();
            case 3:
                return new AepsSupportFragment();
            default:
                throw new IllegalStateException("Need to send an index that we know");
        }
    }

    @Override
    public void onFragmentChanged(Fragment fragment, int index) {
        // The action bar is fetched and discarded, so fragment changes leave the toolbar
        // untouched.
        getSupportActionBar();
    }

    @Override
    public void onFragmentTransaction(Fragment fragment, FragmentNavigator.TransactionType transactionType) {
        getSupportActionBar();
    }

    /**
     * Sets the selected state of every tab's custom view, with only tabId's view true, and moves
     * the TabLayout selection to tabId if it is elsewhere. Each custom view must already have been
     * set in onCreate.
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
                    syncingTab = false;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: AepsActivity");
        // A null result Intent is ignored for every request code, so a result without data shows
        // nothing.
        if (data != null) {
            // The bank_id, bank_name and message keys read here match the extras that
            // BankListActivity puts in its result.
            if (requestCode == 101) {
                if (resultCode == RESULT_OK) {
                    String supportBankname = data.getStringExtra("bank_name");
                    String supportBankId = data.getStringExtra("bank_id");
                    AepsMainFragment.setSelectedBank(supportBankId, supportBankname);
                } else if (resultCode == RESULT_CANCELED) {
                    String errorMessage = data.getStringExtra("message");
                    AppUtils.showStatusDialog(context, "", errorMessage, "error");
                }
            }

            // Complaint results carry their text under "Message" with a capital M, unlike the
            // lowercase "message" key used under 101.
            if (requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    String rechargeStatus = data.getStringExtra("Message");
                    AppUtils.showStatusDialog(context, "Complaint Raised Successfully", "Your Complaint Id is : " + rechargeStatus, "success");
                    Toast.makeText(context, "Complaint has been raised successfully.", Toast.LENGTH_SHORT).show();
                }
                // A cancelled complaint shows both an error dialog and a toast, and a failure
                // while showing the dialog still lets the toast appear.
                if (resultCode == RESULT_CANCELED) {
                    try {
                        String errorMessage = data.getStringExtra("Message");
                        AppUtils.showStatusDialog(context, "Error", errorMessage, "error");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(context, "Request for raise complaint has been cancelled.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!fragmentNavigator.isCurrentTabEmpty()) {
            fragmentNavigator.navigateToPreviousTab();
        } else {

            if (tabHistory.values.isEmpty()) {
                super.onBackPressed();
            } else {
                if (tabHistory.values.size() > 1) {

                    // Example: if values is [2, 1, 3], the second-last entry is index 1, so
                    // position becomes 1 and values becomes [2, 3]; tab 1 is then shown and marked
                    // selected.
                    int position = -1;
                    ArrayList<Integer> values = tabHistory.values;
                    if (!values.isEmpty()) {
                        position = values.get(values.size() - 2);
                        values.remove(values.size() - 2);
                    }

                    fragmentNavigator.showTab(position);
                    selectTab(position);
                } else {
                    // With a single entry, the screen returns to tab 0 and empties the history, so
                    // the next back press on an empty tab reaches super.onBackPressed.
                    fragmentNavigator.showTab(0);
                    selectTab(0);
                    tabHistory.values.clear();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_aeps);
        context = this;
        tabTitles = getResources().getStringArray(ResourceIds.recharge_tabs);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("IMEINo")) {
                extras.getString("IMEINo");
            }
            if (extras.containsKey("latitude")) {
                extras.getString("latitude");
            }
            if (extras.containsKey("longitude")) {
                extras.getString("longitude");
            }
            // Only Token and x-data-enc-cred are kept, and both go into the static fields shared
            // across instances.
            if (extras.containsKey("Token")) {
                authToken = extras.getString("Token");
            }
            if (extras.containsKey("x-data-enc-cred")) {
                encryptedCredential = extras.getString("x-data-enc-cred");
            }
        }

        // The instance is discarded; only the static AepsPreferences.editor is used afterwards.
        new AepsPreferences(context);
        // SharedPreferences treats putString with a null value as a removal, so a missing token
        // clears user_token instead of storing null. BankListActivity reads the token and
        // credential through getUserToken and getUserRandom.
        AepsPreferences.editor.putString("user_token", authToken);
        AepsPreferences.editor.commit();
        AepsPreferences.editor.putString("user_random", encryptedCredential);
        AepsPreferences.editor.commit();

        toolbar = findViewById(IdRes.toolbar);

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> finish());

        bottomTabLayout = findViewById(IdRes.aeps_bottom_tab_layout);

        if (bottomTabLayout != null) {

            for (int i = 0; i < tabTitles.length; i++) {

                // TabLayout.addTab(Tab) selects the tab only when the layout has no tabs yet, so
                // tab 0 starts selected, before any listener exists to record it.
                bottomTabLayout.addTab(bottomTabLayout.newTab());
                TabLayout.Tab tab = bottomTabLayout.getTabAt(i);
                if (tab != null) {
                    View tabView = LayoutInflater.from(this.context).inflate(LayoutRes.tab_item_bottom, null);
                    ImageView img = tabView.findViewById(IdRes.tab_icon);
                    img.setImageResource(tabIcons[i]);
                    tab.setCustomView(tabView);
                }

            }
        }

        tabHistory = new IntegerHolder();

        FragmentNavigator.NavigatorBuilder builder = FragmentNavigator.builder(savedInstanceState,
                getSupportFragmentManager(), IdRes.aeps_container_body);
        builder.listener = this;

        int numberOfTabs = tabTitles.length;
        // A title array longer than five stops onCreate here, before the navigator is built.
        if (numberOfTabs > 5) {
            throw new IllegalArgumentException("Number of tabs cannot be greater than 5");
        }
        builder.setup(this, numberOfTabs);

        fragmentNavigator = builder.build();

        // Tab 0 is shown before the listener is attached, so it never enters tabHistory from
        // startup.
        fragmentNavigator.showTab(0);

        bottomTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A reselect clears the navigator's current fragment and then shows the same
                // position again, without touching tabHistory.
                fragmentNavigator.setCurrentFragment(null);

                int position = tab.getPosition();
                fragmentNavigator.showTab(position);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (syncingTab) {
                    return;
                }
                // Positions are added only on first selection; for example, picking tabs 2, 1 and
                // 2 again leaves values as [2, 1].
                if (!tabHistory.values.contains(tab.getPosition())) {
                    tabHistory.values.add(Integer.valueOf(tab.getPosition()));
                }
                int position = tab.getPosition();
                fragmentNavigator.showTab(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fragmentNavigator != null) {
            // Uses the same Bundle that FragmentNavigator.builder receives in onCreate.
            fragmentNavigator.saveState(outState);
        }
    }

}
