/*
 * Shows notifications passed in the launching Intent on two swipeable pages, promotional and
 * informational. onCreate reads the list, splits it by each item's promotional flag, and gives
 * each half to its own NotificationsFragment as the "Notifications" argument. The two fragments
 * are paged with a ViewPager2, whose tabs are linked through a TabLayoutMediator. A page-change
 * callback sets a semibold font on the selected tab's label and the regular font on the others.
 */
package in.evletix.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textview.MaterialTextView;

import app.callback.NotificationTabConfigurer;
import app.adapter.NotificationPagerAdapter;
import app.data.model.Notification2;
import app.ui.NotificationsFragment;

import in.evletix.R;

import java.util.ArrayList;

public class NotificationScreen extends AppCompatActivity {

    public Context context;
    public String tag = NotificationScreen.class.getSimpleName();


    public MaterialToolbar toolbar;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public NotificationPagerAdapter adapter;

    /**
     * Stays empty when the Intent has no "NotificationList" extra, so both pages then receive
     * empty lists.
     */
    public ArrayList<Notification2> notifications = new ArrayList<>();
    public ArrayList<Notification2> promotionalNotifications = new ArrayList<>();
    public ArrayList<Notification2> informationalNotifications = new ArrayList<>();

    public ArrayList<String> tabTitles; // tabs title

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_screen);
        context = NotificationScreen.this;
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        ProgressBar mProgressBar = findViewById(R.id.pbLoader);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("NotificationList")) {
                // The caller must put a parcelable ArrayList of Notification2 under this key.
                notifications = bundle.getParcelableArrayList("NotificationList");
            }
        }

        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        tabTitles = new ArrayList<>(); // create tabLayout titles
        tabTitles.add("Promotional");
        tabTitles.add("Informational");

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Each tab's custom view is cast to MaterialTextView, so every tab must carry such
                // a view by the time a page is selected; a tab without one fails here.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    MaterialTextView tvTabLabel = (MaterialTextView) tabLayout.getTabAt(i).getCustomView();
                    if (i == position) {
                        tvTabLabel.setTypeface(ResourcesCompat.getFont(context, R.font.poppins_semibold));
                    } else {
                        tvTabLabel.setTypeface(ResourcesCompat.getFont(context, R.font.poppins_regular));
                    }
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        promotionalNotifications.clear();
        informationalNotifications.clear();
        ArrayList<Notification2> promotional = new ArrayList<>();
        // Two passes split the list on the promotional flag and keep the incoming order in each.
        // With flags true, false, true, the promotional page gets items 1 and 3, and the
        // informational page gets item 2.
        for (int i = 0; i < notifications.size(); i++) {
            if (notifications.get(i).promotional) {
                promotional.add(notifications.get(i));
            }
        }
        promotionalNotifications = promotional;
        ArrayList<Notification2> informational = new ArrayList<>();
        for (int i = 0; i < notifications.size(); i++) {
            if (!notifications.get(i).promotional) {
                informational.add(notifications.get(i));
            }
        }
        informationalNotifications = informational;

        // Both counts are logged at error level under the class-name tag.
        Log.e(tag, "onSuccess promotionalNotifications : " + promotionalNotifications.size());
        Log.e(tag, "onSuccess informationalNotifications : " + informationalNotifications.size());

        adapter = new NotificationPagerAdapter(getSupportFragmentManager(), getLifecycle());

        NotificationsFragment promotionalFragment = new NotificationsFragment();
        Bundle promotionalBundle = new Bundle();
        // Both fragments read their list from the same "Notifications" argument key.
        promotionalBundle.putParcelableArrayList("Notifications", promotionalNotifications);
        promotionalFragment.setArguments(promotionalBundle);

        NotificationsFragment informationalFragment = new NotificationsFragment();
        Bundle informationalBundle = new Bundle();
        informationalBundle.putParcelableArrayList("Notifications", informationalNotifications);
        informationalFragment.setArguments(informationalBundle);

        // Page order follows insertion: position 0 is promotional and position 1 is informational.
        adapter.fragments.add(promotionalFragment);
        adapter.fragments.add(informationalFragment);

        // With only two pages, a limit of 2 keeps both pages created while either one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.setAdapter(adapter);
        viewPager.setUserInputEnabled(true);

        // attach needs the adapter to be set already. It builds one tab per page and lets
        // NotificationTabConfigurer set up each tab.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new NotificationTabConfigurer(this));
        tabLayoutMediator.attach(); // Attach the TabLayout to the ViewPager
    }

}
