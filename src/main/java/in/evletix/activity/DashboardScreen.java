/*
 * Hosts the main dashboard. onCreate stores the native credential in session preferences, shows
 * any status message from the launching intent, wires the drawer and toolbar, puts a
 * DashboardFragment in the root view, logs the UserMaster row count and requests a Firebase
 * instance ID. Drawer positions route to services or other screens, and onStart and onStop attach
 * and detach the in-app update listener. The options menu and onResume send server requests whose
 * listeners receive this activity, and updateNotificationBadge needs the menu that
 * onCreateOptionsMenu stored.
 */
package in.evletix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.iid.FirebaseInstanceId;

import app.callback.AppVersionResponseListener;
import app.callback.DashboardDialogCancelListener;
import app.callback.DashboardResponseListener;
import app.callback.DashboardToggleClickListener;
import app.callback.FcmTokenCompleteListener;
import app.callback.LogoutDialogListener;
import app.callback.NotificationClickListener;
import app.core.callback.UpdateDialogListener;
import app.data.model.Notification2;
import app.data.user.DatabaseHelper;
import app.api.ApiUrls;
import app.ui.DashboardFragment;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.ServiceNavigator;
import app.common2.SessionPreferences;

import in.evletix.R;
import in.evletix.fragment.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardScreen extends AppCompatActivity implements NavigationDrawerFragment.Callbacks {

    /**
     * Serves as the log tag and also as both the fragment tag and the back-stack name of the
     * DashboardFragment added in onCreate.
     */
    public static final String TAG = DashboardScreen.class.getSimpleName();
    public Context context;
    /**
     * Set by a back press at the root and reset by a Handler 2000 ms later; a second root press
     * while it is still true sends the task to the background instead of showing the toast again.
     */
    public boolean exitPending = false;
    public DrawerLayout drawerLayout;
    public ImageView menuImage;
    public MaterialToolbar toolbar;
    public View drawerView;
    public Toast exitToast;
    public Runnable backPressRunnable;
    /**
     * Stays null until onCreateOptionsMenu runs; onResume checks it before invalidating, and
     * updateNotificationBadge reads items from it, so that method depends on the menu already
     * existing.
     */
    public Menu menu;
    public String status;

    /**
     * Replaced by a new manager on every onStart; onStop only unregisters the listener and keeps
     * the reference.
     */
    public AppUpdateManager appUpdateManager;

    public SessionPreferences session;
    public NavigationDrawerFragment drawerFragment;
    /**
     * Starts empty; this class only reads it, handing it to NotificationScreen as the
     * NotificationList extra when the bell item is chosen.
     */
    public ArrayList<Notification2> notifications = new ArrayList<>();

    /**
     * Logs install status 11, which the log text calls downloaded, unregisters itself on status 4,
     * and logs every other status with its number.
     */
    public InstallStateUpdatedListener updateListener = new InstallStateUpdatedListener() {

        @Override
        public void onStateUpdate(InstallState installState) {

            if (installState.installStatus() == 11) {
                Log.e(DashboardScreen.TAG, "InstallStateUpdatedListener onStateUpdate: Downloaded");
            } else if (installState.installStatus() == 4) {
                // Removing the listener stops further updates from this manager; onStart registers
                // it again on the next manager it creates.
                if (appUpdateManager != null) {
                    AppUpdateManager manager = appUpdateManager;
                    InstallStateUpdatedListener listener = DashboardScreen.this.updateListener;

                    manager.unregisterListener(listener);
                }
            } else {
                Log.e(DashboardScreen.TAG, "InstallStateUpdatedListener: state: " + installState.installStatus());
            }

        }
    };

    // region Native Declarations
    static {
        // Runs once when the class is initialized, so getAPIKey has its native code loaded before
        // any instance exists; if the library cannot be loaded, class initialization fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("api-keys");
    }

    public native String getAPIKey();
    // endregion

    public int retryCount = 0;

    /**
     * Static and driven through the passed activity, whose context field must already be set by
     * onCreate; the dialog cannot be cancelled, so it stays until the UPDATE button, handled by
     * UpdateDialogListener, is pressed.
     */
    public static void showUpdateDialog(final DashboardScreen activity)
    {
        AlertDialog.Builder popDialog = new AlertDialog.Builder(activity.context);
        popDialog.setCancelable(false);
        popDialog.setTitle("UPDATE");
        popDialog.setMessage("Please update your app to latest version in order to work");
        popDialog.setCancelable(false);
        popDialog.setPositiveButton("UPDATE", new UpdateDialogListener(activity));

        final AlertDialog dialog = popDialog.create();
        // Shown before the button colors are applied below, because an AlertDialog only creates
        // its buttons once it is shown.
        dialog.show();

        (dialog.getButton(-2)).setTextColor(AppUtils.getColorCompat(activity.context, R.color.textColorSecondary));
        (dialog.getButton(-1)).setTextColor(AppUtils.getColorCompat(activity.context, R.color.textColorPrimary));
    }

    /**
     * Maps the drawer position to an action: positions 0, 1 and 4 open a service through
     * ServiceNavigator with the user token and the stored credential, 2, 3, 5 and 6 start other
     * screens, 7 asks for logout confirmation, and any other value does nothing. For example,
     * position 3 starts DTHRechargeDashboard.
     */
    @Override
    public void onNavigationDrawerItemSelected(int serviceId) {
        Bundle data = new Bundle();
        SessionPreferences session = new SessionPreferences(context);

        switch (serviceId) {
            case 0:
                ServiceNavigator.openService(DashboardScreen.this,  ServiceNavigator.ServiceType.DMT, SessionPreferences.getUserToken(), SessionPreferences.getXDataCred());
                break;

            case 1:
                ServiceNavigator.openService(DashboardScreen.this, ServiceNavigator.ServiceType.BBPS, SessionPreferences.getUserToken(), SessionPreferences.getXDataCred());
                break;

            case 2:
                startActivity(new Intent(context, MobileRechargeDashboard.class));
                break;

            case 3:
                startActivity(new Intent(context, DTHRechargeDashboard.class));
                break;

            case 4:
                ServiceNavigator.openService(DashboardScreen.this, ServiceNavigator.ServiceType.AEPS, SessionPreferences.getUserToken(), SessionPreferences.getXDataCred());
                break;

            case 5:
                startActivity(new Intent(context, AddServiceScreen.class));
                break;

            case 6:
                startActivity(new Intent(context, LedgerReportScreen.class));
                break;

            case 7:
                // Prompt User to for Logout
                AlertDialog.Builder popDialog = new AlertDialog.Builder(context);
                popDialog.setTitle("Logout");
                popDialog.setMessage("Do you want to logout app?");

                popDialog.setPositiveButton("Logout", new LogoutDialogListener(DashboardScreen.this));

                popDialog.setNegativeButton("Cancel", new DashboardDialogCancelListener(DashboardScreen.this));

                popDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Receives the update info requested in onStart. When availability equals 2 and update type 1
     * is allowed it starts the update flow and returns; otherwise it only logs, choosing the
     * message by install status 11. For example, availability 2 with type 1 not allowed falls
     * through to the logging.
     */
    public void onUpdateInfoReceived(AppUpdateInfo appUpdateInfo) {

        if (appUpdateInfo.updateAvailability() == 2) {
            boolean allowed = false;

            if (appUpdateInfo.isUpdateTypeAllowed(1)) {
                allowed = true;
            }

            if (allowed) {
                try {
                    // Request code 110 must match the check in onActivityResult, where the outcome
                    // of this flow arrives.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, 110);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                return;
            }

        }

        if (appUpdateInfo.installStatus() == 11) {
            Log.e(DashboardScreen.TAG, "onStart: App Downloaded");
        } else {
            Log.e(DashboardScreen.TAG, "checkForAppUpdateAvailability: something else");
        }
    }

    /**
     * Handles only request code 110 from the update flow; any result code other than RESULT_OK,
     * including a cancelled flow, shows a failure toast, and success shows nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 110) {

            if (resultCode != RESULT_OK) {
                Log.e(DashboardScreen.TAG, "onActivityResult: app download failed");
                Toast.makeText(context, "App Download Failed", Toast.LENGTH_LONG).show();

            }

        }

    }

    /**
     * Checks in order: an open drawer is closed first, then fragments above the dashboard are
     * popped, and only at the root does the two-press exit apply.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView, true);
        } else {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

            // The DashboardFragment from onCreate is itself the first back-stack entry, so a count
            // of 1 means only the dashboard remains and popping it would empty the root view. With
            // one more fragment pushed the count is 2 and that fragment is popped.
            if (backStackCount > 1) {
                // There are some fragments in back stack
                getSupportFragmentManager().popBackStack();
            } else {

                if (exitPending) {
                    if (exitToast != null) {
                        exitToast.cancel();
                    }
                    moveTaskToBack(true);
                    return;
                }
                exitPending = true;
                exitToast = Toast.makeText(this, "Press Again To Exit", Toast.LENGTH_SHORT);
                exitToast.show();
                // Resets the flag after 2000 ms, so a press that comes later than that shows the
                // toast again instead of exiting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard_screen);
        context = this;
        session = new SessionPreferences(DashboardScreen.this);

        // Stores the native credential in session preferences before any service is opened,
        // because onNavigationDrawerItemSelected reads it back through getXDataCred.
        String xDataCred = getAPIKey();

        SessionPreferences.editor.putString("x_data_cred", xDataCred);
        SessionPreferences.editor.commit();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            // Status is read before Message so the message dialog can use it as its title prefix;
            // with no Status or an empty one the prefix stays empty.
            if (bundle.containsKey("Status")) {
                status = bundle.getString("Status");
            }

            if (bundle.containsKey("Message")) {
                String msg = bundle.getString("Message");
                String titlePrefix = "";
                titlePrefix = !TextUtils.isEmpty(status) ? status : titlePrefix;
                AppUtils.showStatusDialogByType(context, "", msg, titlePrefix);
            }

            // With Redirect true and RedirectDest equal to Notification, ignoring case,
            // NotificationScreen is started on top right away while the rest of this setup still
            // runs.
            if (bundle.containsKey("Redirect") && bundle.getBoolean("Redirect")) {

                if (bundle.containsKey("RedirectDest") && bundle.getString("RedirectDest").compareToIgnoreCase("Notification") == 0) {
                    startActivity(new Intent(context, NotificationScreen.class));
                }

            }

        }

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((MaterialTextView) toolbar.findViewById(R.id.toolbar_text)).setText(getResources().getText(R.string.app_name));

        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View p1) {
                finish();
            }
        });

        FrameLayout rootViewContainer = findViewById(R.id.root_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.fragment_navigation_drawer);
        menuImage = findViewById(R.id.imgMenu);

        // The drawer fragment comes from the layout, not from a transaction; setting callbacks to
        // this routes its selections to onNavigationDrawerItemSelected.
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setup(R.id.fragment_navigation_drawer, drawerLayout, toolbar);
        drawerFragment.callbacks = this;

        menuImage.setOnClickListener(new DashboardToggleClickListener(DashboardScreen.this));

        DashboardFragment fragment = new DashboardFragment();
        FragmentTransaction tr;

        tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.root_view, fragment, DashboardScreen.TAG);
        tr.addToBackStack(DashboardScreen.TAG);
        tr.commit();
        // Runs the transaction at once, so the back stack already holds the dashboard entry that
        // onBackPressed counts on.
        getSupportFragmentManager().executePendingTransactions();

        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        int userCount = 0;
        SQLiteDatabase db1 = databaseHelper.getWritableDatabase();

        Cursor userCursor = db1.rawQuery("select count(*) as CNT from " + "UserMaster", null);
        if (userCursor != null) {
            // count(*) always returns exactly one row, so moveToFirst lands on it even when the
            // table is empty, where the count is 0.
            userCursor.moveToFirst();
            userCount = userCursor.getInt(userCursor.getColumnIndex("CNT"));
        }
        userCursor.close();

        db1.close();

        Log.e(DashboardScreen.TAG, "User Count: " + userCount);

        // [START retrieve_current_token]
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(TaskExecutors.MAIN_THREAD, new FcmTokenCompleteListener(DashboardScreen.this));
        // [END retrieve_current_token]

    }

    /**
     * Inflates the menu, keeps it for updateNotificationBadge, then fetches notificationsUrl with
     * the bearer token and hands the reply to DashboardResponseListener. Since onResume
     * invalidates the menu once it exists, this method and its request run again on each later
     * resume.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e(TAG, "onCreateOptionsMenu SET: ");
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        this.menu = menu;

        try {
            HashMap<String, String> mHeaders = new HashMap<String, String>();
            SessionPreferences session = new SessionPreferences(context);
            mHeaders.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> mParams = new HashMap<String, String>();

            String mURL = ApiUrls.notificationsUrl;
            Log.e(DashboardScreen.TAG, "mURL: " + mURL);

            ApiClient.request(context, mURL, 0, "", mParams, mHeaders, new DashboardResponseListener(DashboardScreen.this));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;

    }

    /**
     * Only the notification item is handled here, opening NotificationScreen with the current
     * notifications list; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_notification) {
            Intent ie = new Intent(context, NotificationScreen.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("NotificationList", notifications);

            ie.putExtras(bundle);
            startActivity(ie);

            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Runs on every resume: it rebuilds the menu when one exists, which refetches notifications,
     * and then sends the version check to AppVersionResponseListener.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Back from another screen (the notifications), the bell's count is fetched again.
        if (menu != null) invalidateOptionsMenu();

        try {
            HashMap<String, String> mHeaders = new HashMap<String, String>();

            SessionPreferences session = new SessionPreferences(context);
            mHeaders.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> mParams = new HashMap<String, String>();

            // The version is the fixed number 8, so the request is always checkVersionUrl followed
            // by ?Version=8.
            String mURL = ApiUrls.checkVersionUrl + "?Version=" + Integer.toString(8);
            Log.e(DashboardScreen.TAG, "mURL: " + mURL);

            ApiClient.request(context, mURL, 0, "", mParams, mHeaders, new AppVersionResponseListener(DashboardScreen.this));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Each start creates a manager, registers updateListener on it and asks for the update info,
     * which reaches onUpdateInfoReceived only on success.
     */
    @Override
    public void onStart() {
        super.onStart();

        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.registerListener(updateListener);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::onUpdateInfoReceived);

    }

    @Override
    public void onStop() {
        super.onStop();

        if (appUpdateManager != null) {
            AppUpdateManager manager = appUpdateManager;
            InstallStateUpdatedListener listener = DashboardScreen.this.updateListener;

            manager.unregisterListener(listener);

        }

    }

    /**
     * Parses count as a decimal integer: above 99 it shows 99+, from 1 to 99 the number itself,
     * and 0 or below hides the badge. For example 150 shows 99+, 7 shows 7 and 0 hides it; text
     * that is not a number throws NumberFormatException.
     */
    public void updateNotificationBadge(String count) {

        Log.e(DashboardScreen.TAG, "SET Count: " + count);

        MenuItem alertMenuItem = menu.findItem(R.id.action_notification);
        View rootView = (View) alertMenuItem.getActionView();
        TextView tvNotificationCount = rootView.findViewById(R.id.tvNotificationCount);
        ImageView ivNotifications = rootView.findViewById(R.id.ivNotifications);

        if (Integer.parseInt(count) > 0 && tvNotificationCount != null) {

            if (Integer.parseInt(count) > 99) {
                tvNotificationCount.setText("99" + "+");
            } else {
                tvNotificationCount.setText(count);
            }

            tvNotificationCount.setVisibility(View.VISIBLE);
        } else {
            tvNotificationCount.setVisibility(View.GONE);
        }

        // A custom action view does not pass its clicks to onOptionsItemSelected, so the icon gets
        // its own listener.
        ivNotifications.setOnClickListener(new NotificationClickListener(DashboardScreen.this));

    }

}
