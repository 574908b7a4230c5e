package in.evletix.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import app.common2.FragmentNavigator;
import app.ui.AddServiceFragment;
import app.ui.AlreadyPurchasedFragment;
import app.ui.ComboProductFragment;
import app.ui.ProductListFragment;

import in.evletix.R;

/**
 * Service packs: tabs for services, products, combos and the agent's purchased services. Opened
 * with "isRedirect" true, it starts on the tab "NavPos" names.
 */
public class AddServiceScreen extends AppCompatActivity implements FragmentNavigator.FragmentListener {

    public FragmentNavigator navigator;
    public TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service_screen);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());

        String[] tabTitles = getResources().getStringArray(R.array.service_tabs);
        tabLayout = findViewById(R.id.tab_layout);
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        FragmentNavigator.NavigatorBuilder builder = FragmentNavigator.builder(savedInstanceState,
                getSupportFragmentManager(), R.id.content_frame);
        builder.setup(this, tabTitles.length);
        navigator = builder.build();

        Bundle extras = getIntent().getExtras();
        int position = extras != null && extras.getBoolean("isRedirect") ? extras.getInt("NavPos") : 0;
        navigator.showTab(position);
        tabLayout.getTabAt(position).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                navigator.showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new AddServiceFragment();
            case 1:
                return new ProductListFragment();
            case 2:
                return new ComboProductFragment();
            default:
                return new AlreadyPurchasedFragment();
        }
    }

    @Override
    public void onFragmentChanged(Fragment fragment, int index) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        navigator.saveState(outState);
    }
}
