package app.callback;

import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import c.f.a.d.j0.c_2;

import com.google.android.material.tabs.TabLayout;

import in.evletix.R;
import in.evletix.activity.NotificationScreen;

public class NotificationTabConfigurer implements c_2.b_2 {
  private final NotificationScreen screen;

  public NotificationTabConfigurer(NotificationScreen screen) {
    this.screen = screen;
  }

  @Override
  public void a(TabLayout.g_2 tab, int position) {
    Log.e(screen.tag, "onConfigureTab: " + position);
    TextView customTab =
        (TextView) LayoutInflater.from(screen.context).inflate(R.layout.row_tab_layout, null);
    customTab.setText(screen.tabTitles.get(position));
    tab.e = customTab;
    tab.c();
  }
}
