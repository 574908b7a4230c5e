/*
 * Drives the dashboard end to end under Robolectric against BackendStub. dashboard() logs an agent
 * in through the login and PIN screens and keeps the activity's controller in a static field, so a
 * test can pause and resume that same screen later. Each test checks one area: the drawer,
 * quick-action grid and cards; the notification badge; the ledger's date range; logout; and the
 * update dialog. It clicks views, then reads the intent each click starts and the requests
 * BackendStub recorded. tap and settle supply the touch events and drawer animation frames that
 * plain clicks and idling leave out.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import app.data.user.UserDao;
import backend.BackendStub;
import in.evletix.activity.DashboardScreen;
import app.ui.NotificationsFragment;
import in.evletix.activity.LedgerReportScreen;
import in.evletix.activity.LoginScreen;
import in.evletix.activity.NotificationScreen;
import in.evletix.activity.SetPinScreen;
import in.evletix.activity.SplashScreen;

/** The dashboard after login and the PIN: agent and balance, drawer, grid and cards, version check, logout. */
public class DashboardTest extends AppTest {

    /**
     * Set by each dashboard() call and overwritten by the next one. The notification test pauses
     * and resumes the screen through it so the badge count is read again.
     */
    static ActivityController<DashboardScreen> controller;

    /** Logs the agent in through the login screen and the PIN step, and starts the dashboard they open. */
    static DashboardScreen dashboard() {
        LoginScreen login = start(LoginScreen.class, null);
        login.usernameInput.setText("ravi.kumar@example.com");
        login.passwordInput.setText("Ravi@1234");
        login.loginButton.performClick();
        // The login click leads to the PIN screen only after the backend answers, so the PIN
        // screen is started from the intent that awaitStarted returns.
        SetPinScreen pin = start(SetPinScreen.class, awaitStarted());
        pin.pinInput.setText("1234");
        pin.confirmPinInput.setText("1234");
        pin.setPinButton.performClick();
        Intent next = nextStarted();
        // Fails here if the PIN step leads anywhere else, before an activity is built from that
        // intent.
        assertEquals(DashboardScreen.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. Building it from the PIN
        // screen's own intent keeps whatever extras that screen passed.
        controller = Robolectric.buildActivity(DashboardScreen.class, next).setup();
        DashboardScreen screen = controller.get();
        // The test returns only once the dashboard's start-up version check has reached
        // BackendStub. The update-dialog test relies on that reply.
        waitFor(() -> BackendStub.requests().contains("GET /api/MobileApp/check-version"));
        return screen;
    }

    /** Taps a row of a RecyclerView as a finger would (down and up over it). */
    static void tap(RecyclerView list, int position) {
        // findViewByPosition gives null for a row that is not laid out, so the drawer must be open
        // and its list laid out before the call.
        View row = list.getLayoutManager().findViewByPosition(position);
        // Aims at the row's centre in the list's own coordinates. For example, a row with top 112
        // and height 48 gives y = 112 + 24 = 136.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, well short of a long press, so a
        // touch-based item listener sees one tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the drawer's slide to its end, frame by frame (Robolectric draws no frames by itself). */
    static void settle(DashboardScreen screen) {
        // 60 passes of 16 ms advance the clock about 960 ms, roughly one second at 60 frames per
        // second. Each computeScroll moves the drawer's slide one step.
        for (int i = 0; i < 60; i++) {
            idle(16);
            screen.drawerLayout.computeScroll();
        }
    }

    /**
     * Names what the next started intent opens: the class name for an explicit intent, or the
     * action for one without a component (such as the permission request). Gives null when nothing
     * was started.
     */
    static String started() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void showsTheAgentAndBalanceAndOpensEveryService() {
        DashboardScreen screen = dashboard();
        // Both values come from BackendStub's record for this agent, loaded by the user-details
        // request checked below.
        awaitText(screen, "hello Ravi");
        awaitText(screen, "2500.75");
        assertTrue(BackendStub.requests().contains("GET /api/get-user-details/ravi.kumar@example.com"));

        // The menu icon opens the drawer with animation, so isDrawerOpen turns true only after
        // settle.
        screen.menuImage.performClick();
        settle(screen);
        assertTrue(screen.drawerLayout.isDrawerOpen(screen.drawerView));
        List<String> opened = new ArrayList<>();
        // For each of the seven rows, the drawer is opened without animation, idled so its list
        // lays out, then the row is tapped. settle lets the closing slide finish so the drawer can
        // be checked as closed.
        for (int i = 0; i < 7; i++) {
            screen.drawerLayout.openDrawer(screen.drawerView, false);
            idle(100);
            tap(screen.drawerFragment.recyclerView, i);
            settle(screen);
            assertFalse(screen.drawerLayout.isDrawerOpen(screen.drawerView));
            opened.add(started());
        }
        // AEPS first asks for the phone permission; once granted it opens with the Firebase instance id.
        assertEquals(Arrays.asList("in.evletix.app.dmt.activity.DMTDashboard", "in.evletix.app.bbps.activity.BBPSDashboard",
                "in.evletix.activity.MobileRechargeDashboard", "in.evletix.activity.DTHRechargeDashboard",
                "android.content.pm.action.REQUEST_PERMISSIONS", "in.evletix.activity.AddServiceScreen",
                "in.evletix.activity.LedgerReportScreen"), opened);
        // After the drawer run the preferences hold local-api-key under x_data_cred. The grid's
        // entries below pass the same value as an extra.
        assertEquals("local-api-key", screen.getSharedPreferences("biznext_preference", 0).getString("x_data_cred", ""));

        // With these permissions granted, the AEPS tile (position 4) starts its activity directly
        // instead of the permission request the drawer entry produced.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        RecyclerView grid = screen.findViewById(R.id.rvQuickActions);
        opened.clear();
        // Grid order is Mobile, DTH, BBPS, DMT, AEPS, mATM sale, mATM withdraw, service packs.
        // Positions 2 to 4 carry the key as x-data-enc-cred, and position 4 also carries a
        // non-empty IMEINo.
        for (int i = 0; i < 8; i++) {
            View tile = grid.getLayoutManager().findViewByPosition(i);
            tile.performClick();
            Intent next = nextStarted();
            opened.add(next.getComponent().getClassName());
            if (i == 4) assertFalse(next.getStringExtra("IMEINo").isEmpty());
            if (i > 1 && i < 5) assertEquals("local-api-key", next.getStringExtra("x-data-enc-cred"));
        }
        screen.findViewById(R.id.cvWalletTopUp).performClick();
        opened.add(started());
        screen.findViewById(R.id.cvWalletWithdraw).performClick();
        opened.add(started());
        // Book Now opens the service packs screen with NavPos 1, the tab ServicePacksTest finds
        // selected.
        screen.findViewById(R.id.btnBookNowBizPocket).performClick();
        Intent book = nextStarted();
        assertEquals(1, book.getIntExtra("NavPos", 0));
        assertEquals(Arrays.asList("in.evletix.activity.MobileRechargeDashboard", "in.evletix.activity.DTHRechargeDashboard",
                "in.evletix.app.bbps.activity.BBPSDashboard", "in.evletix.app.dmt.activity.DMTDashboard",
                "in.evletix.app.aeps.activity.AepsActivity", "in.evletix.activity.MatmSaleDashboard",
                "in.evletix.activity.MatmWithdrawDashboard", "in.evletix.activity.AddServiceScreen",
                "in.evletix.activity.WalletTopUpScreen", "in.evletix.activity.WalletWithdrawScreen"), opened);
    }

    @Test
    public void notificationsShowUnreadCountAndTappingOneMarksItRead() {
        DashboardScreen screen = dashboard();
        // The badge shows the unread count from BackendStub, which is two for this agent at the
        // start.
        waitFor(() -> "2".contentEquals(badge(screen).getText()));

        // The bell is an action view in the options menu, so it is reached through screen.menu
        // rather than through the layout.
        screen.menu.findItem(R.id.action_notification).getActionView().findViewById(R.id.ivNotifications).performClick();
        NotificationScreen notes = start(NotificationScreen.class, nextStarted());
        idle(500);
        // Tab 0 has a custom TextView as its label, so its text is read from that view.
        assertEquals("Promotional", ((TextView) notes.tabLayout.getTabAt(0).getCustomView()).getText());
        assertTrue(texts(notes).contains("Cashback on DTH recharges"));
        notes.tabLayout.getTabAt(1).select();
        idle(500);
        // The informational tab's list lives in the pager adapter's second fragment. Its first row
        // is the one tapped below.
        RecyclerView informational = ((NotificationsFragment) notes.adapter.fragments.get(1)).recyclerView;
        assertEquals(2, informational.getAdapter().getItemCount());
        informational.getLayoutManager().findViewByPosition(0).performClick();
        // Tapping a notification sends a read request whose path carries that notification's id.
        waitFor(() -> BackendStub.requests().contains("GET /api/notification/read-notification/20250112120000"));

        // Back on the dashboard the bell counts one unread notification less.
        controller.pause().resume();
        // The count drops from 2 to 1 only after the same activity passes through onPause and
        // onResume again, which the controller call above does.
        waitFor(() -> "1".contentEquals(badge(screen).getText()));
    }

    @Test
    public void ledgerListsTheAgentsEntriesInTheRangeAndRefusesABackwardRange() {
        dashboard();
        LedgerReportScreen ledger = start(LedgerReportScreen.class, null);
        // The screen sends a report request on its own when it starts, before any date is picked.
        waitFor(() -> BackendStub.requests().contains("POST /api/b2b-reports/get-b2b-account-reports"));
        // Months are zero-based as in DatePickerDialog, so this range is 1 to 15 January 2025.
        pick(ledger, ledger.fromDateInput, 2025, 0, 1);
        pick(ledger, ledger.toDateInput, 2025, 0, 15);
        awaitText(ledger, "Mobile recharge 9876500001 (LED1002)");
        // Two entries fall in that range, with LED1001 first.
        assertEquals(2, ledger.reports.size());
        assertEquals("LED1001", ledger.reports.get(0).transactionId);

        // A one-day range is a valid range; a day without entries shows the empty view.
        pick(ledger, ledger.toDateInput, 2025, 0, 1);
        awaitText(ledger, "No entries in this date range.");
        assertEquals(View.GONE, ledger.recyclerView.getVisibility());
        // The request count after the empty-day load. A refused range must not add to it.
        int sent = BackendStub.requests().size();

        // 20 December 2024 is before the from date of 1 January 2025, so the pick is refused with
        // a toast and the field keeps 01 Jan 2025.
        pick(ledger, ledger.toDateInput, 2024, 11, 20);
        assertEquals("Please enter valid Date.", ShadowToast.getTextOfLatestToast());
        assertEquals("01 Jan 2025", ledger.toDateInput.getText().toString());
        // A second of idle gives any late request time to show up before the counts are compared.
        idle(1000);
        assertEquals(sent, BackendStub.requests().size());
    }

    static TextView badge(DashboardScreen screen) {
        return screen.menu.findItem(R.id.action_notification).getActionView().findViewById(R.id.tvNotificationCount);
    }

    /** Opens a date field's picker, picks the date and confirms. */
    static void pick(LedgerReportScreen screen, EditText field, int year, int month, int day) {
        // Clicking the field shows a DatePickerDialog, which is taken as the latest dialog. The
        // positive button hands the updated date to the screen.
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void logoutForgetsTheAgentAndCancelKeepsTheDashboard() {
        DashboardScreen screen = dashboard();
        // Item 7 is one past the seven drawer rows tapped in the first test. Here it is called
        // directly and asks for confirmation in an AlertDialog.
        screen.onNavigationDrawerItemSelected(7);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(screen).contains("Do you want to logout app?"));
        // The negative button only closes the dialog: the screen stays and nothing is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(screen.isFinishing());
        assertNull(nextStarted());

        screen.onNavigationDrawerItemSelected(7);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming starts the login screen, finishes the dashboard, and clears both the stored
        // user and the user_token preference.
        assertEquals(LoginScreen.class.getName(), started());
        assertTrue(screen.isFinishing());
        assertNull(new UserDao(screen).getUser().email);
        assertEquals("", screen.getSharedPreferences("biznext_preference", 0).getString("user_token", ""));
        // A fresh splash screen also goes to login, so nothing of the agent outlives the logout.
        start(SplashScreen.class, null);
        assertEquals(LoginScreen.class.getName(), started());
    }

    @Test
    public void updateDialogShowsOnlyWhenTheBackendHasANewerVersion() {
        DashboardScreen screen = dashboard();
        // With BackendStub's default version no update dialog shows. Half a second gives the
        // version reply time to arrive.
        idle(500);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());

        // With BackendStub reporting version 9, a second login and dashboard must bring up the
        // update dialog.
        BackendStub.appVersion(9);
        screen = dashboard();
        DashboardScreen shown = screen;
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(shown).contains("Please update your app to latest version in order to work"));
        // Not cancelable, so back or an outside touch does not dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
