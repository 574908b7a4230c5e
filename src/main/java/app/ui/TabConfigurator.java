/*
 * Tab configuration for the plan bottom sheet. For each position it inflates row_tab_layout as a
 * TextView, labels it with the email field of the entry at that position in owner.tabList, and
 * sets it as the tab's custom view. The position must lie within tabList.
 */
package app.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayoutMediator;

import com.google.android.material.tabs.TabLayout;

import in.evletix.R;

public class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final PlanBottomSheetFragment owner;

    public TabConfigurator(PlanBottomSheetFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        Log.e(PlanBottomSheetFragment.TAG, "onConfigureTab: " + position);
        TextView tabTextLabel = (TextView) LayoutInflater.from(owner.context)
                .inflate(R.layout.row_tab_layout, null);
        tabTextLabel.setText(owner.tabList.get(position).email);
        tab.setCustomView(tabTextLabel);
    }
}
