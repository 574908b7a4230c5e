/*
 * Gives each tab of the notification screen's TabLayout a custom TextView inflated from
 * row_tab_layout and titled from screen.tabTitles at the tab's position. tabTitles must therefore
 * hold an entry for every page the mediator attaches.
 */
package app.callback;

import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import in.evletix.R;
import in.evletix.activity.NotificationScreen;

public class NotificationTabConfigurer implements TabLayoutMediator.TabConfigurationStrategy {
  private final NotificationScreen screen;

  public NotificationTabConfigurer(NotificationScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onConfigureTab(TabLayout.Tab tab, int position) {
    Log.e(screen.tag, "onConfigureTab: " + position);
    TextView customTab =
        (TextView) LayoutInflater.from(screen.context).inflate(R.layout.row_tab_layout, null);
    customTab.setText(screen.tabTitles.get(position));
    tab.setCustomView(customTab);
  }
}
