/*
 * Runs the mATM withdraw hub against a stubbed card reader and a stubbed card host, and checks the
 * permission gate in front of it. The form helper clears the payment SDK's statics and grants the
 * device permissions. It then pairs a QposReaderStub with a card and a typed PIN, taps the
 * dashboard's withdraw tile, and builds the hub from the intent that the tap started. The hub's
 * first fragment is the withdraw form. The @After hook stops the reader that a test paired.
 * awaitLong, order and collectTexts are static so that the sale tests can reuse them.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.MposWithdrawFragment;
import backend.BackendStub;
import backend.MposHost;
import in.evletix.activity.DashboardScreen;
import in.evletix.activity.MatmWithdrawDashboard;
import reader.QposReaderStub;

/** mATM from the dashboard's Withdraw tile: cash withdrawal and balance enquiry with a card on the reader, and the permission gate. */
public class MatmTest extends AppTest {
    /**
     * form grants all of these before pairing. The permission test grants none of them, so it
     * reaches the tile's warning path instead.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by form. It stays null in tests that never pair, which the stop hook allows for.
     */
    QposReaderStub reader;

    @After
    public void stopReader() {
        if (reader != null) reader.stop();
    }

    static void tapWithdrawTile(DashboardScreen dashboard) {
        RecyclerView grid = dashboard.findViewById(R.id.rvQuickActions);
        // Position 6 of the quick-action grid is the withdraw tile. findViewByPosition returns
        // only views that are already laid out, so the dashboard must be fully set up before this
        // call.
        grid.getLayoutManager().findViewByPosition(6).performClick();
    }

    /** Logs in, pairs the reader with the card and opens the mATM hub's withdraw form. */
    MposWithdrawFragment form(MposHost.Card card, String typedPin) {
        // The SDK keeps its controller, reader and link state in statics; each test starts a fresh one.
        app.payment.PosApplication.qpos = null;
        app.bluetooth.PosController.instance = null;
        app.payment.CardTradeHandler.instance = null;
        app.payment.AppDatabase.instance = null;
        app.payment.ExternalDatabase.instance = null;
        app.bluetooth.connection.ConnectState.state = app.bluetooth.connection.ConnectState.BluetoothConnectState.NOCONNECT;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The typed PIN is what the reader stub enters for the cardholder. The card's own PIN is
        // set separately in MposHost.card.
        reader = QposReaderStub.pair(card, typedPin);
        tapWithdrawTile(DashboardTest.dashboard());
        Intent next = nextStarted();
        assertEquals(MatmWithdrawDashboard.class.getName(), next.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the hub is built by
        // hand from the recorded intent.
        MatmWithdrawDashboard hub = Robolectric.buildActivity(MatmWithdrawDashboard.class, next).setup().get();
        // Lets the hub attach its first fragment before the form is looked up in content_frame.
        idle(500);
        return (MposWithdrawFragment) hub.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void proceed(MposWithdrawFragment form) {
        // Idles five seconds of looper time before the click and 300 ms after it. This lets the
        // form settle and then run its own checks before the caller asserts.
        idle(5000);
        form.proceedButton.performClick();
        idle(300);
    }

    @Test
    public void cashWithdrawalPaysOutWithCardAndPinAndRecordsTheSignedResult() throws Exception {
        // The card holds 2000 and its PIN is 1234, which is also the PIN typed below.
        MposHost.Card card = MposHost.card("4111111111111111", "2812", "1234", 2000);
        MposWithdrawFragment form = form(card, "1234");
        form.amountField.setText("50");
        form.mobileField.setText("9876543210");
        form.remarkField.setText("rent");
        proceed(form);
        // 50 is below the minimum of 100, so the form rejects it and no mini-atm request is sent.
        awaitText(form.getActivity(), "Amount should be greater than or equal to 100");
        assertTrue(BackendStub.requests().stream().noneMatch(r -> r.contains("mini-atm")));

        form.amountField.setText("500");
        proceed(form);
        // When the host approves, the receipt is added as a fragment under the form's TAG.
        awaitLong(() -> form.getActivity().getSupportFragmentManager().findFragmentByTag(MposWithdrawFragment.TAG) != null);
        idle(500);
        View receipt = form.getActivity().getSupportFragmentManager().findFragmentByTag(MposWithdrawFragment.TAG).getView();
        java.util.List<String> shown = new java.util.ArrayList<>();
        collectTexts(receipt, shown);
        // The receipt shows the amount with two decimals, and the card number masked to its first
        // six and last four digits.
        assertTrue(shown.toString(), shown.contains("500.00"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("RRN : 4")));
        assertTrue(shown.toString(), shown.contains("411111XXXXXX1111"));
        assertTrue(shown.toString(), shown.containsAll(java.util.List.of("T1001", "100000000000001", "0000008000", "6800", "A0000000031010", "VISA")));
        // 2000 less the 500 paid out leaves 1500 on the stub card.
        assertEquals(1500.0, card.balance, 0.001);
        // The backend record can change to success after the receipt is already shown, so this
        // waits for it instead of checking once.
        waitFor(() -> "success".equals(order().optString("status")));
        assertEquals("411111XXXXXX1111", order().optString("card_number"));
        assertTrue(order().optString("rrn").startsWith("4"));

        // More than the card holds: the host declines and the reader ends the trade.
        form.amountField.setText("5000");
        form.mobileField.setText("9876543210");
        proceed(form);
        awaitLong(() -> form.progressLabel.getText().toString().startsWith("Transaction Declined"));
        // 5000 is more than the 1500 left, so the balance stays the same after the decline.
        assertEquals(1500.0, card.balance, 0.001);
        // The second payment the host sees, keyed 700002, still gets the next invoice number,
        // although it was declined.
        assertEquals("000002", MposHost.payments().get("700002").getJSONObject("reply").getString("invoiceNumber"));

        // The withdrawal is in the history and in today's report.
        MatmWithdrawDashboard hub = (MatmWithdrawDashboard) form.getActivity();
        // Tab 2 and then tab 1 must each list the withdrawal's id. The loop ends on tab 1, where
        // the closing balance line is then checked.
        for (int tab : new int[] {2, 1}) {
            hub.tabLayout.getTabAt(tab).select();
            idle(1000);
            awaitLong(() -> texts(hub).stream().anyMatch(t -> t.contains("MATM100001")));
        }
        assertTrue(texts(hub).stream().anyMatch(t -> t.endsWith("Closing balance ₹ 2500.75")));
    }

    @Test
    public void balanceEnquiryShowsTheCardsBalance() {
        MposWithdrawFragment form = form(MposHost.card("5200000000000007", "2901", "4321", 3456.75), "4321");
        // The enquiry choice is created, bound at position 1 and clicked by hand, so the test does
        // not depend on the recycler laying it out.
        app.adapter.ServiceAdapter.ServiceViewHolder enquiryTile = form.amountAdapter.onCreateViewHolder(form.recyclerView, 0);
        form.amountAdapter.onBindViewHolder(enquiryTile, 1);
        enquiryTile.itemView.performClick();
        proceed(form);
        // The balance shown must equal the card's 3456.75.
        awaitLong(() -> texts(form.getActivity()).contains("3456.75"));
    }

    @Test
    public void theHistoryLetsGoOfTheHubOnceItIsDestroyed() {
        DashboardTest.dashboard();
        org.robolectric.android.controller.ActivityController<MatmWithdrawDashboard> hub = Robolectric.buildActivity(MatmWithdrawDashboard.class).setup();
        // Selecting tab 2 makes the history fragment keep the hub in its static hostActivity
        // field.
        hub.get().tabLayout.getTabAt(2).select();
        idle(1000);
        assertEquals(hub.get(), app.ui.AepsTransactionFragment.hostActivity);
        // Taking the hub through to destroy must clear both static fields, so that they do not
        // hold on to a dead activity.
        hub.pause().stop().destroy();
        idle(1000);
        assertEquals(null, app.ui.AepsTransactionFragment.hostActivity);
        assertEquals(null, app.ui.AepsTransactionFragment.appContext);
    }

    /** The card dialogue runs on the reader's and the host's threads: waits up to a minute. */
    static void awaitLong(java.util.function.BooleanSupplier condition) {
        // Calls waitFor up to five times, ignoring its failures, and stops early once the
        // condition holds. The final call lets a failure fail the test.
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) {
            try {
                waitFor(condition);
            } catch (AssertionError e) {
                // keep waiting
            }
        }
        waitFor(condition);
    }

    static JSONObject order() {
        // Returns the first record that backend.Matm holds for 101, or null when it holds none.
        return backend.Matm.of(101).optJSONObject(0);
    }

    static void collectTexts(View view, java.util.List<String> out) {
        // Collects depth-first, so the texts come in view-tree order. Subclasses of TextView, such
        // as buttons, are included too.
        if (view instanceof android.widget.TextView) out.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectTexts(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void withoutDevicePermissionsTheTileAsksForThemAndWarns() {
        DashboardScreen dashboard = DashboardTest.dashboard();
        tapWithdrawTile(dashboard);
        // Without the permissions, the tap shows the warning toast and requests the permissions
        // with code 911 instead of opening the hub.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pos_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(911, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // The permission request is the only intent started: no hub follows it.
        assertEquals(null, nextStarted());
    }
}
