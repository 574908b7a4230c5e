/*
 * Shows MposWithdrawFragment inside root_view under a toolbar. Both the toolbar's navigation icon
 * and the back key close the activity.
 */
package in.evletix.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;

import app.ui.MposWithdrawFragment;

import in.evletix.R;

public class PosWithdrawScreen extends AppCompatActivity {

    public String tag = PosWithdrawScreen.class.getSimpleName();
    public MaterialToolbar toolbar;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_withdraw_screen);

        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // After recreation the fragment manager restores the fragment itself, so adding another
        // one here would stack a duplicate.
        if (savedInstanceState != null) return;
        Fragment fragment = new MposWithdrawFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.root_view, fragment, tag);
        // The back key finishes the activity directly, so the back key never pops this back-stack
        // entry.
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
        // Runs the commit now rather than waiting for the main thread's queue, so the fragment is
        // in place when onCreate returns.
        fragmentManager.executePendingTransactions();
    }

}
