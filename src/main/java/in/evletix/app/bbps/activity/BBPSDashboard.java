package in.evletix.app.bbps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import app.bbps.ui.PickerFragment;
import app.resources.ArrayRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.util.PosController;
import app.util.PreferenceStore;
import app.util.SelectedPositions;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONArray;

/**
 * Bottom-tab dashboard; each tab keeps its own fragment stack in PosController, and tabHistory
 * records the order in which tabs were visited, for Back.
 */
public class BBPSDashboard extends AppCompatActivity implements PickerFragment.FragmentListener, PosController.TransactionListener, PosController.RootFragmentListener {

    public MaterialToolbar toolbar;
    public TabLayout tabLayout;
    public PosController navigator;

    public int[] tabIcons = {
            DrawableRes.home_selector,
            DrawableRes.report_selector,
            DrawableRes.history_selector,
            DrawableRes.support_selector
    };

    public String[] tabTitles;
    public AppCompatActivity activity;
    public String token;
    public String encCredential;
    public String stateId;
    public SelectedPositions tabHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_bbpsdashboard);
        activity = this;
        tabTitles = getResources().getStringArray(ArrayRes.recharge_tabs);

        // Missing extras leave these fields null, and those nulls are still written to preferences
        // below.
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
        // commit writes synchronously on the main thread, once for each key.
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
                // One tab is added for each title, and the icons are taken by the same index, so
                // tabIcons must have at least as many entries as tabTitles.
                tabLayout.b(tabLayout.i(), tabLayout.b_4.isEmpty());
                TabLayout.Tab tab = tabLayout.h(i);
                if (tab != null) {
                    View view = LayoutInflater.from(activity).inflate(LayoutRes.tab_item_bottom, null);
                    ((ImageView)view.findViewById(IdRes.tab_icon)).setImageResource(tabIcons[i]);
                    tab.e = view;
                    tab.c();
                }
            }
        }

        tabHistory = new SelectedPositions();

        PosController.Builder builder = PosController.newBuilder(savedInstanceState, getSupportFragmentManager(), IdRes.content_frame);
        builder.transactionListener = this;
        int tabCount = tabTitles.length;
        builder.rootFragmentListener = this;
        builder.numberOfTabs = tabCount;
        // PosController supports at most five tabs, so the title array must not grow past five.
        if (tabCount > 5) {
            throw new IllegalArgumentException("Number of tabs cannot be greater than 5");
        }
        if (this == null) {
            throw new IndexOutOfBoundsException("Either a root fragment(s) needs to be set, or a fragment listener");
        }

        navigator = new PosController(builder, builder.savedInstanceState, null);
        // Tab 0 is shown at start; it is not recorded in tabHistory until the user selects it.
        navigator.switchTab(0);

        TabLayout tabs = tabLayout;
        TabLayout.d_2 tabListener = new TabLayout.d_2() {
            @Override
            public void a(TabLayout.Tab tab) {
                // Return the tab to its root fragment
                navigator.popToRoot(null);
                navigator.switchTab(tab.d);
            }

            @Override
            public void c(TabLayout.Tab tab) {
                // A tab is recorded only on its first visit, so tabHistory keeps first-visit order
                // and has no duplicates.
                if (!tabHistory.positions.contains(tab.d)) {
                    tabHistory.positions.add(Integer.valueOf(tab.d));
                }

                navigator.switchTab(tab.d);
            }

            @Override
            public void b(TabLayout.Tab tab) {
            }
        };
        // Guards against registering the same listener twice.
        if (!tabs.F.contains(tabListener)) {
            tabs.F.add(tabListener);
        }

    }

    @Override
    public void onBackPressed() {
        if (!navigator.isRootFragment()) {
            // Pop the top fragment of the current tab
            PosController controller = navigator;
            if (controller.isRootFragment()) {
                throw new UnsupportedOperationException("You can not popFragment the rootFragment. If you need to change this fragment, use replaceFragment(fragment)");
            }
            int currentTab = controller.currentTab;
            if (currentTab == -1) {
                throw new UnsupportedOperationException("You can not pop fragments when no tab is selected");
            }
            // With a stack of two or fewer, popping one is the same as returning to root, so
            // popToRoot is used.
            if (1 >= controller.stacks.get(currentTab).size() - 1) {
                controller.popToRoot(null);
            } else {
                FragmentTransaction transaction = controller.beginTransaction(null);
                for (int i = 0; i < 1; i++) {
                    Fragment popped = controller.fragmentManager.d(controller.stacks.get(controller.currentTab).pop().getTag());
                    if (popped != null) {
                        transaction.k(popped);
                    }
                }
                boolean pushFragment = true;
                // After the pop, the fragment below is reattached if it is still held by the
                // fragment manager; otherwise the root is rebuilt when the stack is empty, or the
                // remaining top is added again. Only a rebuilt root is pushed, because the other
                // fragments are already on the stack.
                Fragment fragment = controller.reattachPreviousFragment(transaction);
                if (fragment != null) {
                    transaction.f();
                    pushFragment = false;
                } else if (controller.stacks.get(controller.currentTab).isEmpty()) {
                    fragment = controller.getRootFragment(controller.currentTab);
                    transaction.doAddOp(controller.containerId, fragment, controller.createTag(fragment), 1);
                    transaction.f();
                } else {
                    fragment = controller.stacks.get(controller.currentTab).peek();
                    transaction.doAddOp(controller.containerId, fragment, fragment.getTag(), 1);
                    transaction.f();
                    pushFragment = false;
                }
                controller.notifyChanged();
                if (pushFragment) {
                    controller.stacks.get(controller.currentTab).push(fragment);
                }
                controller.currentFragment = fragment;
                PosController.TransactionListener listener = controller.listener;
                if (listener != null) {
                    ((BBPSDashboard) listener).getSupportActionBar();
                }
            }
        } else {
            // At a tab's root, Back first walks back through the tab history and leaves the
            // activity only when the history is empty.
            if (tabHistory.positions.size() == 0) {
                super.onBackPressed();
            } else if (tabHistory.positions.size() > 1) {
                // Go back to the previously visited tab
                int nextTabPosition = -1;

                SelectedPositions history = tabHistory;
                if (history.positions.size() != 0) {
                    ArrayList<Integer> positions = history.positions;
                    // Goes to the second-to-last recorded tab and removes it from the history. For
                    // example, [0,2,1] switches to tab 2 and leaves [0,1].
                    nextTabPosition = positions.get(positions.size() - 2).intValue();
                    positions.remove(positions.size() - 2);
                }

                navigator.switchTab(nextTabPosition);
                selectTab(nextTabPosition);

            } else {
                // With one entry, Back goes to tab 0 and clears the history, so the next Back
                // leaves the activity.
                navigator.switchTab(0);
                selectTab(0);
                tabHistory.positions.clear();
            }
        }
    }
    /**
     * Only the custom tab views are marked as selected; the TabLayout selection is not changed, so
     * the tab listeners do not fire.
     */
    public final void selectTab(int nextTabPosition) {
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.h(i);
            if (nextTabPosition != i) {
                tab.e.setSelected(false);
            } else {
                tab.e.setSelected(true);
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
        PosController controller = navigator;
        if (controller != null && controller.currentTab != -1) {
            FragmentTransaction fragmentTransaction = controller.beginTransaction(null);
            controller.prepareTransaction(fragmentTransaction);
            fragmentTransaction.doAddOp(controller.containerId, fragment, controller.createTag(fragment), 1);
            fragmentTransaction.f();

            controller.notifyChanged();

            controller.stacks.get(controller.currentTab).push(fragment);
            controller.currentFragment = fragment;

            PosController.TransactionListener listener = controller.listener;

            if (listener != null) {
                ((BBPSDashboard) listener).getSupportActionBar();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // Save fragment stack.
        PosController fc = navigator;
        if(fc!=null) {
            outState.putInt(PosController.KEY_TAB_COUNT,
                    fc.tabCount);
            outState.putInt(PosController.KEY_CURRENT_TAB,
                    fc.currentTab);
            Fragment currentFragment = fc.currentFragment;
            if(currentFragment!=null)
                outState.putString(PosController.KEY_CURRENT_FRAGMENT,
                        currentFragment.getTag());
            try {
                // Each tab's stack is saved as a JSON array of fragment tags, so the stacks can be
                // rebuilt by tag after recreation; a failure leaves the stack key unsaved.
                JSONArray tags = new JSONArray();
                for(Stack<Fragment> stack : fc.stacks){
                    JSONArray tabTags = new JSONArray();
                    for(Fragment fragment : stack){
                        tabTags.put(fragment.getTag());
                    }
                    tags.put(tabTags);
                }

                outState.putString(PosController.KEY_STACKS,
                        tags.toString());
            } catch (Throwable ex) {
            }
        }
    }

}
