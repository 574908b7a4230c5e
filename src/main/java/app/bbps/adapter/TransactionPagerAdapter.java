/*
 * Feeds a ViewPager2 from a list of ready-made Fragment instances, one page per entry; the list
 * must be filled before the pager asks for pages.
 */
package app.bbps.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class TransactionPagerAdapter extends FragmentStateAdapter {
    /**
     * Public and mutable; createFragment returns the stored instance at each position instead of
     * building a new one.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();

    public TransactionPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return this.fragments.size();
    }
}
