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
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import aeps.ui.AepsMainFragment;
import aeps.ui.BaseFragment;
import app.common.TabFragmentNavigator;
import app.common.IntegerHolder;
import app.common.AepsPreferences;
import app.common.AppUtils;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONArray;

/**
 * AEPS host screen with four tabs; it keeps its own per-tab fragment stacks and stores the login
 * token and credential passed in for later API calls.
 */
public class AepsActivity extends AppCompatActivity
        implements BaseFragment.FragmentListener,
        TabFragmentNavigator.TransactionListener, TabFragmentNavigator.RootFragmentListener {
    public static final String TAG = AepsActivity.class.getSimpleName();
    public Context context;
    public MaterialToolbar toolbar;
    /**
     * These are static so other classes can read the values from the last launch; they stay null
     * if the extras were absent.
     */
    public static String encryptedCredential;
    public static String authToken;
    public TabLayout bottomTabLayout;
    public String[] tabTitles;
    public TabFragmentNavigator fragmentNavigator;
    public IntegerHolder tabHistory;
    public int[] tabIcons = {
            Drawables.home_selector,
            Drawables.report_selector,
            Drawables.history_selector,
            Drawables.support_selector,
    };

    @Override
    public void onFragmentAttached(Fragment fragment) {

        // Fragments are pushed only while a tab is selected, because currentTab is -1 before
        // switchTab runs.
        if (fragmentNavigator != null && fragmentNavigator.currentTab != -1) {
            FragmentTransaction transaction = fragmentNavigator.beginTransaction(null);

            fragmentNavigator.prepareTransaction(transaction);
            // The fragment is added under the navigator's tag so it can be found again by tag
            // after back pops or a restored state.
            transaction.j(fragmentNavigator.containerId, fragment, fragmentNavigator.getTagFor(fragment), 1);

            transaction.f();

            fragmentNavigator.commitTransaction();
            // The fragment is pushed onto the current tab's stack after commit, so the stack and
            // the fragment manager stay in step.
            fragmentNavigator.tabStacks.get(fragmentNavigator.currentTab).push(fragment);
            fragmentNavigator.currentFragment = fragment;

            TabFragmentNavigator.TransactionListener listener = fragmentNavigator.transactionListener;
            if (listener != null) {
                ((AepsActivity) listener).getSupportActionBar();
            }
        }
    }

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: AepsActivity");
        if (data != null) {
            // Request 101 returns the bank chosen in BankListActivity; on cancel its "message"
            // extra holds the reason.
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

            // Request 100 reads the "Message" extra with a capital M, unlike request 101.
            if (requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    String rechargeStatus = data.getStringExtra("Message");
                    AppUtils.showStatusDialog(context, "Complaint Raised Successfully", "Your Complaint Id is : " + rechargeStatus, "success");
                    Toast.makeText(context, "Complaint has been raised successfully.", Toast.LENGTH_SHORT).show();
                }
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
        boolean isRootFragment = fragmentNavigator.isRootFragment();

        if (!isRootFragment) {
            TabFragmentNavigator navigator = fragmentNavigator;
            if (navigator.isRootFragment()) {
                throw new UnsupportedOperationException("You can not popFragment the rootFragment. If you need to change this fragment, use replaceFragment(fragment)");
            }
            int currentTab = navigator.currentTab;
            if (currentTab == -1) {
                throw new UnsupportedOperationException("You can not pop fragments when no tab is selected");
            }
            // When one or two fragments are left on the stack, the current fragment is only
            // detached; otherwise one is popped and the one below is brought back.
            if (1 >= navigator.tabStacks.get(currentTab).size() - 1) {
                navigator.detachCurrentFragment(null);
            } else {
                boolean pushFragment = true;
                FragmentTransaction transaction = navigator.beginTransaction(null);
                for (int i = 0; i < 1; i++) {
                    // Each pop also removes the matching fragment from the manager by tag, so it
                    // does not stay in memory behind the restored one.
                    Fragment removed = navigator.fragmentManager.d(navigator.tabStacks.get(navigator.currentTab).pop().getTag());
                    if (removed != null) {
                        transaction.k(removed);
                    }
                }
                // The fragment below is reattached if possible; if the stack is empty, a new root
                // is built and pushed; otherwise the top is added again without being pushed
                // twice.
                Fragment fragment = navigator.reattachPreviousFragment(transaction);
                if (fragment != null) {
                    transaction.f();
                    pushFragment = false;
                } else if (navigator.tabStacks.get(navigator.currentTab).isEmpty()) {
                    fragment = navigator.getRootFragment(navigator.currentTab);
                    transaction.j(navigator.containerId, fragment, navigator.getTagFor(fragment), 1);
                    transaction.f();
                } else {
                    fragment = navigator.tabStacks.get(navigator.currentTab).peek();
                    transaction.j(navigator.containerId, fragment, fragment.getTag(), 1);
                    transaction.f();
                    pushFragment = false;
                }
                navigator.commitTransaction();
                // Only a newly built root is pushed, because the other branches reuse a fragment
                // that is already on the stack.
                if (pushFragment) {
                    navigator.tabStacks.get(navigator.currentTab).push(fragment);
                }
                navigator.currentFragment = fragment;
                TabFragmentNavigator.TransactionListener listener = navigator.transactionListener;
                if (listener != null) {
                    ((AepsActivity) listener).getSupportActionBar();
                }
            }
        } else {

            if (tabHistory.values.isEmpty()) {
                super.onBackPressed();
            } else {
                if (tabHistory.values.size() > 1) {

                    // This takes the second-last history entry, the tab before the current one,
                    // and removes it so history is not revisited in a loop.
                    int position = -1;
                    ArrayList<Integer> values = tabHistory.values;
                    if (!values.isEmpty()) {
                        position = values.get(values.size() - 2);
                        values.remove(values.size() - 2);
                    }

                    fragmentNavigator.switchTab(position);
                    selectTab(position);
                } else {
                    fragmentNavigator.switchTab(0);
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
        // Only Token and x-data-enc-cred are kept; IMEINo, latitude and longitude are read and
        // then dropped.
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
            if (extras.containsKey("Token")) {
                authToken = extras.getString("Token");
            }
            if (extras.containsKey("x-data-enc-cred")) {
                encryptedCredential = extras.getString("x-data-enc-cred");
            }
        }

        // The constructor sets up the static editor used on the next lines, so it must run before
        // these writes.
        new AepsPreferences(context);
        // Token and credential are saved under user_token and user_random, and BankListActivity
        // reads them back for its headers.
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

                TabLayout.g_2 newTab = bottomTabLayout.i();
                boolean selectTab = bottomTabLayout.b_4.isEmpty();
                bottomTabLayout.b(newTab, selectTab);
                TabLayout.g_2 tab = bottomTabLayout.h(i);
                if (tab != null) {
                    View tabView = LayoutInflater.from(this.context).inflate(LayoutRes.tab_item_bottom, null);
                    ImageView img = tabView.findViewById(IdRes.tab_icon);
                    img.setImageResource(tabIcons[i]);
                    tab.e = tabView;
                    tab.c();
                }

            }
        }

        tabHistory = new IntegerHolder();

        TabFragmentNavigator.Builder builder = TabFragmentNavigator.newBuilder(savedInstanceState,
                getSupportFragmentManager(), IdRes.aeps_container_body);
        builder.transactionListener = this;

        int numberOfTabs = tabTitles.length;
        builder.rootFragmentListener = this;
        builder.numberOfTabs = numberOfTabs;
        // At most five tabs are allowed; a longer recharge_tabs array fails here at startup.
        if (numberOfTabs > 5) {
            throw new IllegalArgumentException("Number of tabs cannot be greater than 5");
        }
        if (this == null) {
            throw new IndexOutOfBoundsException("Either a root fragment(s) needs to be set, or a fragment listener");
        }

        fragmentNavigator = new TabFragmentNavigator(builder, builder.savedInstanceState, null);

        fragmentNavigator.switchTab(0);

        TabLayout.d_2 tabListener = new TabLayout.d_2() {

            @Override
            public void a(TabLayout.g_2 tab) {
                fragmentNavigator.detachCurrentFragment(null);

                int position = tab.d;
                fragmentNavigator.switchTab(position);
            }

            @Override
            public void c(TabLayout.g_2 tab) {
                if (!tabHistory.values.contains(tab.d)) {
                    tabHistory.values.add(Integer.valueOf(tab.d));
                }
                int position = tab.d;
                fragmentNavigator.switchTab(position);
            }

            @Override
            public void b(TabLayout.g_2 tab) {
            }

        };
        if (!bottomTabLayout.F.contains(tabListener)) {
            bottomTabLayout.F.add(tabListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fragmentNavigator != null) {
            // State is saved under the navigator's keys so TabFragmentNavigator can rebuild the
            // tabs from savedInstanceState.
            outState.putInt(TabFragmentNavigator.KEY_NUM_TABS, fragmentNavigator.numberOfTabs);
            outState.putInt(TabFragmentNavigator.KEY_CURRENT_TAB, fragmentNavigator.currentTab);

            if (fragmentNavigator.currentFragment != null) {
                outState.putString(TabFragmentNavigator.KEY_CURRENT_FRAGMENT,
                        fragmentNavigator.currentFragment.getTag());
            }

            // Each tab stack is saved as a JSON array of fragment tags, ordered bottom to top, one
            // array per tab.
            try {
                JSONArray tabsJSON = new JSONArray();
                for (Stack<Fragment> stack : fragmentNavigator.tabStacks) {
                    JSONArray stackJSON = new JSONArray();
                    for (Fragment tag : stack) {
                        stackJSON.put(tag.getTag());
                    }
                    tabsJSON.put(stackJSON);
                }

                outState.putString(TabFragmentNavigator.KEY_TAB_STACKS, tabsJSON.toString());
            } catch (Throwable t) {
            }
        }
    }

}
