/*
 * Hosts a multi-step registration flow in a single container. onCreate picks the starting step
 * fragment from the "processId" extra, passes the two KYC flags to it as arguments, and commits it
 * to the back stack. A back-stack listener sets the progress bar from the type of the fragment
 * currently in the container. The back key needs two presses within two seconds to leave the
 * screen.
 */
package in.evletix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;

import app.ui.KycDocumentFragment;
import app.ui.RegistrationFragment;
import app.ui.PersonalDetailsFragment;
import app.ui.BusinessDetailsFragment;
import app.ui.PincodeFormFragment;

import in.evletix.R;


public class RegisterScreen extends AppCompatActivity {

    public Toast toast;
    /**
     * Becomes true on the first back press and is reset by a delayed task after 2000 ms.
     */
    public boolean backPressed = false;
    public MaterialToolbar toolbar;
    public ContentLoadingProgressBar progressBar;
    public int processId;
    public String fragmentTag = "REGISTRATION";
    public boolean isKycRejected=false, isCompletedOn=false;

    @Override
    public void onBackPressed() {
        // A second press inside the window cancels the toast and finishes the activity.
        // super.onBackPressed is not called, so the back key does not pop the fragment back stack
        // here.
        if (backPressed) {
            if (toast != null)
                toast.cancel();
            finish();
            return;
        }
        backPressed = true;
        toast = Toast.makeText(this, "Press Again To Exit", Toast.LENGTH_SHORT);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 2 * 1000);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_screen);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.pbProgress);
        setSupportActionBar(toolbar);
        // Toolbar navigation finishes the screen at once, without the double-press check.
        toolbar.setNavigationOnClickListener(v -> finish());

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.e("REGISTER", "onBackStackChanged: ");
                // The progress is 5, 25, 45, 65 or 85 for the pincode, personal, business,
                // registration and KYC steps. Any other fragment, or an empty container, leaves
                // the bar unchanged.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (null != currentFragment) {
                    if (currentFragment instanceof PincodeFormFragment) {
                        progressBar.setProgress(5);
                    } else if (currentFragment instanceof PersonalDetailsFragment) {
                        progressBar.setProgress(25);
                    } else if (currentFragment instanceof BusinessDetailsFragment) {
                        progressBar.setProgress(45);
                    } else if (currentFragment instanceof RegistrationFragment) {
                        progressBar.setProgress(65);
                    } else if (currentFragment instanceof KycDocumentFragment) {
                        progressBar.setProgress(85);
                    }
                }
            }
        };
        // The listener is registered before the first commit, so adding the initial fragment to
        // the back stack also sets the progress.
        supportFragmentManager.addOnBackStackChangedListener(backStackListener);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("processId"))
                processId = bundle.getInt("processId");

            if (bundle.containsKey("isKycRejected"))
                isKycRejected = bundle.getBoolean("isKycRejected");

            if (bundle.containsKey("isCompletedOn"))
                isCompletedOn = bundle.getBoolean("isCompletedOn");
        }
        Fragment fragment;
        // processId keeps its default 0 when the extra is absent, which falls to the default
        // pincode step. For example, 7 opens KycDocumentFragment and the bar shows 85, while 9 or
        // 12 open RegistrationFragment.
        switch (processId) {
            case 4:
                fragment = new PersonalDetailsFragment();
                break;
            case 5:
                fragment = new BusinessDetailsFragment();
                break;
            case 6:
            case 7:
                fragment = new KycDocumentFragment();
                break;
            case 9:
            case 12:
                fragment = new RegistrationFragment();
                break;
            default:
                fragment = new PincodeFormFragment();
                break;
        }

        Bundle mBundle=new Bundle();
        mBundle.putBoolean("isKycRejected", isKycRejected);
        mBundle.putBoolean("isCompletedOn", isCompletedOn);
        fragment.setArguments(mBundle);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment, fragmentTag);
        // The first step also goes on the back stack under the same tag as the fragment.
        fragmentTransaction.addToBackStack(fragmentTag);
        fragmentTransaction.commit();

        // Runs the commit at once, so the fragment is in place and the progress is set before
        // onCreate returns.
        fragmentManager.executePendingTransactions();
    }

}
