package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * Pages of the notification screen: one fragment per tab, in the order they are added.
 */
public class NotificationPagerAdapter extends FragmentStateAdapter {
    /**
     * Fill this before attaching the adapter; entries added later need the owner to notify it.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();

    public NotificationPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {
        // Position follows insertion order; the stored instance is returned rather than a new one.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
