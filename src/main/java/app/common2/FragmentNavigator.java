package app.common2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab navigator of the service hubs: one back stack of fragments per bottom tab in one container.
 * A tab's root fragment is made by the FragmentListener the first time the tab is shown; hidden
 * tabs keep their stack, detached.
 */
public class FragmentNavigator {

    /**
     * PUSH is reported by registerFragment, POP by navigateToPreviousTab and setCurrentFragment;
     * showTab reports neither.
     */
    public enum TransactionType { PUSH, POP }

    public interface FragmentListener {
        Fragment createFragment(int index);

        void onFragmentChanged(Fragment fragment, int index);
    }

    public interface TransactionListener {
        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    public static class NavigatorBuilder {
        public TransactionListener listener;
        Bundle savedInstanceState;
        FragmentManager manager;
        int containerId;
        FragmentListener fragmentListener;
        int tabCount;

        /**
         * Must run before build: tabCount sizes the stacks and fragmentListener makes each tab's
         * root fragment.
         */
        public void setup(FragmentListener fragmentListener, int tabCount) {
            this.fragmentListener = fragmentListener;
            this.tabCount = tabCount;
        }

        public FragmentNavigator build() {
            return new FragmentNavigator(this);
        }
    }

    private static final String KEY_TAB = "navigator_tab";
    /**
     * A tab's stack is stored under this prefix plus its index, for example navigator_stack_2.
     */
    private static final String KEY_STACK = "navigator_stack_";
    private static final String KEY_COUNT = "navigator_count";

    private final FragmentManager manager;
    private final int containerId;
    private final FragmentListener fragmentListener;
    private final TransactionListener transactionListener;
    /**
     * One list of fragment tags per tab, bottom first; the last tag names the fragment the tab
     * shows.
     */
    private final List<ArrayList<String>> stacks = new ArrayList<>();
    /**
     * -1 means no tab has been shown yet.
     */
    private int currentTab = -1;
    /**
     * Shared by all tabs and saved with the state, so a new tag never repeats one already in the
     * FragmentManager.
     */
    private int tagCount;

    public static NavigatorBuilder builder(Bundle savedInstanceState, FragmentManager manager, int containerId) {
        NavigatorBuilder builder = new NavigatorBuilder();
        builder.savedInstanceState = savedInstanceState;
        builder.manager = manager;
        builder.containerId = containerId;
        return builder;
    }

    FragmentNavigator(NavigatorBuilder builder) {
        manager = builder.manager;
        containerId = builder.containerId;
        fragmentListener = builder.fragmentListener;
        transactionListener = builder.listener;
        Bundle saved = builder.savedInstanceState;
        // Saved stacks are matched by index: one past tabCount is ignored, and a tab without one
        // starts empty.
        for (int i = 0; i < builder.tabCount; i++) {
            ArrayList<String> stack = saved == null ? null : saved.getStringArrayList(KEY_STACK + i);
            stacks.add(stack == null ? new ArrayList<>() : stack);
        }
        if (saved != null) {
            currentTab = saved.getInt(KEY_TAB, -1);
            tagCount = saved.getInt(KEY_COUNT);
        }
    }

    /** Shows the top of the tab's stack, creating its root fragment the first time. */
    public void showTab(int index) {
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = currentFragment();
        // Showing the tab already on screen detaches and reattaches the same fragment in one
        // transaction.
        if (current != null) {
            transaction.detach(current);
        }
        // Set before add, since the new tag takes its tab number from currentTab.
        currentTab = index;
        ArrayList<String> stack = stacks.get(index);
        Fragment fragment = stack.isEmpty() ? null : manager.findFragmentByTag(stack.get(stack.size() - 1));
        // The top tag may not resolve (empty stack, or the fragment is gone); the tab then
        // restarts from a fresh root.
        if (fragment == null) {
            stack.clear();
            fragment = fragmentListener.createFragment(index);
            add(transaction, stack, fragment);
        } else {
            transaction.attach(fragment);
        }
        commit(transaction);
        // Runs after the commit, so the fragment is already attached when the listener sees it.
        fragmentListener.onFragmentChanged(fragment, index);
    }

    /** Pushes a fragment onto the current tab. */
    public void registerFragment(Fragment fragment) {
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = currentFragment();
        // The old top is only detached, so navigating back can reattach it with its view state
        // rebuilt.
        if (current != null) {
            transaction.detach(current);
        }
        // Needs a shown tab; while currentTab is -1, stacks.get throws.
        add(transaction, stacks.get(currentTab), fragment);
        commit(transaction);
        notifyTransaction(fragment, TransactionType.PUSH);
    }

    /** True when the current tab shows only its root fragment. */
    public boolean isCurrentTabEmpty() {
        // Also true before any tab has been shown.
        return currentTab < 0 || stacks.get(currentTab).size() <= 1;
    }

    /** Pops the top fragment of the current tab and shows the one under it. */
    public void navigateToPreviousTab() {
        ArrayList<String> stack = stacks.get(currentTab);
        if (stack.size() <= 1) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // Pops the tag first, so the lookup below finds the fragment under it.
        removeTop(transaction, stack);
        Fragment fragment = manager.findFragmentByTag(stack.get(stack.size() - 1));
        transaction.attach(fragment);
        commit(transaction);
        notifyTransaction(fragment, TransactionType.POP);
    }

    /** Clears the current tab down to its root fragment; the options are not used. */
    public void setCurrentFragment(Object transactionOptions) {
        if (isCurrentTabEmpty()) {
            return;
        }
        ArrayList<String> stack = stacks.get(currentTab);
        FragmentTransaction transaction = manager.beginTransaction();
        // All removals go into one transaction, so the fragments in between are never shown again.
        while (stack.size() > 1) {
            removeTop(transaction, stack);
        }
        Fragment fragment = manager.findFragmentByTag(stack.get(0));
        transaction.attach(fragment);
        commit(transaction);
        notifyTransaction(fragment, TransactionType.POP);
    }

    public void saveState(Bundle outState) {
        // The tab count is not saved; on restore the builder's tabCount decides how many stacks
        // are read.
        outState.putInt(KEY_TAB, currentTab);
        outState.putInt(KEY_COUNT, tagCount);
        for (int i = 0; i < stacks.size(); i++) {
            outState.putStringArrayList(KEY_STACK + i, stacks.get(i));
        }
    }

    private Fragment currentFragment() {
        if (currentTab < 0 || stacks.get(currentTab).isEmpty()) {
            return null;
        }
        ArrayList<String> stack = stacks.get(currentTab);
        return manager.findFragmentByTag(stack.get(stack.size() - 1));
    }

    private void add(FragmentTransaction transaction, ArrayList<String> stack, Fragment fragment) {
        // Example: tab 2 with tagCount 7 gives "tab2_7" and leaves tagCount at 8.
        String tag = "tab" + currentTab + "_" + (tagCount++);
        transaction.add(containerId, fragment, tag);
        stack.add(tag);
    }

    private void removeTop(FragmentTransaction transaction, ArrayList<String> stack) {
        // The tag leaves the stack even when no fragment carries it.
        Fragment top = manager.findFragmentByTag(stack.remove(stack.size() - 1));
        if (top != null) {
            transaction.remove(top);
        }
    }

    private void commit(FragmentTransaction transaction) {
        // commit(), not commitAllowingStateLoss(), so this throws IllegalStateException once the
        // host has saved its state.
        transaction.commit();
        // Runs the transaction now, so lookups and listener calls right after it see the new
        // fragments.
        manager.executePendingTransactions();
    }

    private void notifyTransaction(Fragment fragment, TransactionType type) {
        if (transactionListener != null) {
            transactionListener.onFragmentTransaction(fragment, type);
        }
    }
}
