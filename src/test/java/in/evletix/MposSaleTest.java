/*
 * Covers the mPOS sale hub. This includes a sale in which the reader stub offers two card
 * applications and asks for a signature, and the sale's entries in the history, the report and the
 * support tickets. It also covers a reader-link write that fails, and the two Pos screens built
 * directly. openSale resets and pairs the same way MatmTest.form does, but taps grid position 5
 * and keeps the hub in a field, because the receipt and the tabs live on the hub rather than on
 * the form. find returns the first view of a type, depth-first; clickText clicks every matching
 * text. The @After hook stops whatever reader a test paired.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.ui.MPosSaleFragment;
import app.ui.MposWithdrawFragment;
import backend.BackendStub;
import backend.MposHost;
import backend.MposSale;
import in.evletix.activity.MatmSaleDashboard;
import in.evletix.activity.PosSaleScreen;
import in.evletix.activity.PosWithdrawScreen;
import in.evletix.activity.RaiseComplaintScreen;
import reader.QposReaderStub;

/** mPOS card sale from the dashboard's Sale tile, and the two orphan Pos screens. */
public class MposSaleTest extends AppTest {
    /**
     * Paired in openSale. It stays null in tests that never open a sale, and the stop hook skips
     * it then.
     */
    QposReaderStub reader;

    @After
    public void stopReader() {
        if (reader != null) reader.stop();
    }

    /**
     * Set by openSale. The tests wait on its texts, fragments and tabs, which sit outside the
     * form's own view.
     */
    MatmSaleDashboard hub;

    /** Logs in, pairs the reader with the card and opens the sale hub from the dashboard's Sale tile. */
    MPosSaleFragment openSale(MposHost.Card card) {
        // The SDK keeps its controller, reader and link state in statics; each test starts a fresh one.
        app.payment.PosApplication.qpos = null;
        app.bluetooth.PosController.instance = null;
        app.payment.CardTradeHandler.instance = null;
        app.payment.AppDatabase.instance = null;
        app.payment.ExternalDatabase.instance = null;
        app.bluetooth.connection.ConnectState.state = app.bluetooth.connection.ConnectState.BluetoothConnectState.NOCONNECT;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MatmTest.PERMISSIONS);
        // The typed PIN is always 1234, and it matches the PIN of both cards used here.
        reader = QposReaderStub.pair(card, "1234");
        RecyclerView grid = DashboardTest.dashboard().findViewById(R.id.rvQuickActions);
        // Position 5 of the quick-action grid is the sale tile, next to the withdraw tile at 6.
        grid.getLayoutManager().findViewByPosition(5).performClick();
        Intent next = nextStarted();
        assertEquals(MatmSaleDashboard.class.getName(), next.getComponent().getClassName());
        hub = Robolectric.buildActivity(MatmSaleDashboard.class, next).setup().get();
        idle(500);
        return (MPosSaleFragment) hub.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void saleWithCardAndPinShowsTheApprovedReceiptAndRecordsTheSignedUpdate() {
        MposHost.Card card = MposHost.card("4111111111111111", "2812", "1234", 2000);
        MPosSaleFragment form = openSale(card);
        // Set after pairing but before Proceed, so the card dialogue sees two applications and a
        // request for a signature.
        reader.apps = new String[] {"VISA DEBIT", "RUPAY"};
        reader.signature = true;
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, form.amountInput.getInputType()); // whole rupees, as the sale is recorded
        // A five-digit mobile number fails validation, so no mpos-sale request may go out.
        form.mobileInput.setText("12345");
        form.amountInput.setText("500");
        idle(5000);
        form.proceedButton.performClick();
        awaitText(hub, "Please enter valid mobile");
        assertTrue(BackendStub.requests().stream().noneMatch(r -> r.contains("mpos-sale")));

        form.mobileInput.setText("9876543210");
        idle(5000);
        form.proceedButton.performClick();
        idle(300);
        // The application list must appear before the choice. Clicking the second entry is what
        // reader.chosenApp checks later as index 1.
        MatmTest.awaitLong(() -> texts(hub).contains("RUPAY"));
        clickText(form.frameContainer, "RUPAY");
        MatmTest.awaitLong(() -> texts(hub).contains("Signature Required."));
        idle(100);
        // Down, move and up within 100 ms draw one stroke on the pad, so there is a signature when
        // Continue is clicked.
        View pad = find(form.frameContainer, app.payment.SignatureView.class);
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 90, 30, 0));
        clickText(form.frameContainer, "Continue");
        MatmTest.awaitLong(() -> hub.getSupportFragmentManager().findFragmentByTag(MPosSaleFragment.TAG) != null);
        idle(500);
        java.util.List<String> shown = new java.util.ArrayList<>();
        app.ui.ReceiptSheet receipt = (app.ui.ReceiptSheet) hub.getSupportFragmentManager().findFragmentByTag(MPosSaleFragment.TAG);
        MatmTest.collectTexts(receipt.getView(), shown);
        // The receipt's texts are collected depth-first with the MatmTest helper and checked as a
        // whole list, so each failure message shows everything that was on screen.
        assertTrue(shown.toString(), shown.contains("Approved") && shown.contains("500.00"));
        // The host's terminal (TID, its merchant's MID, first batch and invoice) and the chosen application's EMV data.
        assertTrue(shown.toString(), shown.containsAll(java.util.List.of("T1001", "100000000000001", "000001", "0000008000", "6800",
                "A0000005241010", "RUPAY", java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")))));
        // Some text must be a time of day, as two-digit hours, minutes and seconds.
        assertTrue(shown.toString(), shown.stream().anyMatch(x -> x.matches("\\d\\d:\\d\\d:\\d\\d")));
        View invoice = receipt.getView().findViewById(R.id.tvInvoiceNo);
        // The label of the invoice value is the first child of that value's parent row.
        assertEquals("Invoice No", ((android.widget.TextView) ((android.view.ViewGroup) invoice.getParent()).getChildAt(0)).getText().toString());
        receipt.shareButton.performClick();
        // The share button starts a chooser. The intent to share is wrapped in its EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The receipt image is shared as a content URI from the app's provider, under
        // external_cache.
        assertEquals("content://in.evletix.provider/external_cache/transreceipt.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // 2000 less the 500 sale leaves 1500 on the stub card.
        assertEquals(1500.0, card.balance, 0.001);
        assertEquals(1, reader.chosenApp);
        // The ICC tags the SDK asks for go to the reader with the request.
        assertTrue(new java.util.ArrayList<>(reader.received).stream().anyMatch(f -> f[4] == 0x16 && f[5] == 0x61 && (f[7] | f[8]) != 0));
        // The host's record for payment 700001 must carry a non-empty signature.
        assertTrue(MposHost.payments().get("700001").optString("signature").length() > 0);
        // The sale record for 101 may change to success after the receipt appears, so this waits
        // for it.
        waitFor(() -> "success".equals(MposSale.of(101).optJSONObject(0).optString("status")));
        assertEquals("411111XXXXXX1111", MposSale.of(101).optJSONObject(0).optString("card_number"));
    }

    @Test
    public void theSaleShowsInTheSaleHistoryAndTheReportAndAComplaintOnItInTheSupportTickets() {
        // The card holds 900, which covers the 300 sale.
        MPosSaleFragment form = openSale(MposHost.card("5200000000000007", "2901", "1234", 900));
        form.mobileInput.setText("9876543210");
        form.amountInput.setText("300");
        idle(5000);
        form.proceedButton.performClick();
        MatmTest.awaitLong(() -> hub.getSupportFragmentManager().findFragmentByTag(MPosSaleFragment.TAG) != null);
        waitFor(() -> "success".equals(MposSale.of(101).optJSONObject(0).optString("status")));
        // Tab 1 and tab 2 must each list the sale as successful. Only tab 1 is checked for the
        // closing balance line.
        for (int tab : new int[] {1, 2}) {
            hub.tabLayout.getTabAt(tab).select();
            idle(1000);
            MatmTest.awaitLong(() -> texts(hub).stream().anyMatch(t -> t.contains("SALE100001")));
            assertTrue(texts(hub).stream().anyMatch(t -> t.contains("Successful")));
            if (tab == 1) assertTrue(texts(hub).stream().anyMatch(t -> t.endsWith("Closing balance ₹ 2500.75")));
        }
        // Tab 2 was selected last, so the history list is the one now shown. Its first row is
        // waited for before its view holder is read.
        RecyclerView history = BbpsTest.shown(hub, app.ui.TransactionHistoryFragment.class).recyclerView;
        BbpsTest.row(history, 0);
        ((app.adapter.PlanAdapter.ViewHolder) history.findViewHolderForAdapterPosition(0)).complaintButton.performClick();
        // The complaint screen is built from the intent that the complaint button started.
        RaiseComplaintScreen complaint = start(RaiseComplaintScreen.class, awaitStarted());
        // The complaint types and the issue types arrive in either order.
        waitFor(() -> "MATM / SALE".equals(complaint.complaintTypeField.getText().toString()) && complaint.issueTypes.size() > 0);
        assertEquals("SALE100001", complaint.transactionIdField.getText().toString());
        complaint.issueTypeField.performClick();
        idle(100);
        // Picks the first issue type from the dialog's list.
        BbpsTest.tapRow(complaint.issueTypeDialog.recyclerView, 0);
        complaint.commentField.setText("Card charged, customer has no slip");
        complaint.raiseButton.performClick();
        awaitText(complaint, "Your complaint successfully registered with us.");
        // The home button on the success dialog must finish the complaint screen.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnHome).performClick();
        assertTrue(complaint.isFinishing());
        // Tab 3 lists the tickets. The new ticket shows its type and issue, with the sale id on
        // the next line.
        hub.tabLayout.getTabAt(3).select();
        waitFor(() -> texts(hub).stream().anyMatch(t -> t.startsWith("MATM / SALE - Card charged, transaction failed\nSALE100001")));
    }

    @Test
    public void aFrameTheReaderLinkFailsToTakeIsNotAwaited() throws Exception {
        android.bluetooth.BluetoothSocket socket = android.bluetooth.BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(QposReaderStub.ADDRESS).createRfcommSocketToServiceRecord(app.bluetooth.connection.ConnectThread.SPP);
        shadowOf(socket).getOutputStreamSink().close(); // the reader has gone: writing to it fails
        app.bluetooth.BluetoothChannel link = new app.bluetooth.BluetoothChannel();
        // The connected thread wraps the socket whose sink is closed, so the write below must
        // fail.
        link.connectedThread = new app.bluetooth.connection.ConnectedThread(socket, link.listener);
        // A frame is written raw. Only the outcome of the failed write is checked here.
        link.writeRaw(new app.bluetooth.ApduCommandFrame(34, 0, 0, 15).frame.data);
        assertFalse(link.writing); // so the read returns at once instead of polling for a reply that cannot come
        // The link is marked connected only for the read, so readRaw runs as it would on a live
        // link. It is set back afterwards so later tests start disconnected.
        app.bluetooth.connection.ConnectState.state = app.bluetooth.connection.ConnectState.BluetoothConnectState.CONNECTED;
        assertEquals(0, link.readRaw().length);
        app.bluetooth.connection.ConnectState.state = app.bluetooth.connection.ConnectState.BluetoothConnectState.NOCONNECT;
    }

    static View find(View view, Class<?> type) {
        // Returns the view itself when it matches, otherwise the first match depth-first, or null
        // when there is none.
        if (type.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static void clickText(View view, String text) {
        // Clicks every TextView whose text equals the string exactly. It does not stop after the
        // first click.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) view.performClick();
        else if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) clickText(((android.view.ViewGroup) view).getChildAt(i), text);
    }

    @Test
    public void posScreensOpenedByIntentShowTheirForms() {
        // Built without an intent. Each screen must host its form in root_view.
        PosSaleScreen sale = Robolectric.buildActivity(PosSaleScreen.class).setup().get();
        assertTrue(sale.getSupportFragmentManager().findFragmentById(R.id.root_view) instanceof MPosSaleFragment);
        assertTrue(texts(sale).contains("Proceed"));
        PosWithdrawScreen withdraw = Robolectric.buildActivity(PosWithdrawScreen.class).setup().get();
        assertTrue(withdraw.getSupportFragmentManager().findFragmentById(R.id.root_view) instanceof MposWithdrawFragment);
        // The withdraw form must show a 500 text once it is set up.
        assertTrue(texts(withdraw).contains("500"));
    }
}
