/*
 * Drives the BBPS hub under Robolectric from the dashboard's quick-action grid, checking screens,
 * recorded requests and wallet balances held by BackendStub. category opens the hub and a biller
 * category and returns the bill form once its billers load. pickBiller, press and payDirectly
 * build on it, and row, tapRow and shown wait for views or fragments to appear before using them.
 * The tests cover fetch-and-pay with amount chips, pay-mode billers, two hubs open at once,
 * history with status check and complaint, the report tab and its empty state.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.bbps.ui.BillPaymentFragment;
import backend.BackendStub;
import in.evletix.app.bbps.activity.BBPSDashboard;
import in.evletix.app.bbps.activity.BBPSFetchPayBills;
import in.evletix.app.bbps.activity.RaiseComplaintScreen;

/** Bill payment (BBPS): fetch and pay, pay mode, history with status and complaint, report, support list. */
public class BbpsTest extends AppTest {

    /** The dashboard's BBPS tile, then a biller category of the hub's home tab. */
    static BillPaymentFragment category(BBPSDashboard[] hub, int position) {
        // Position 2 of the dashboard grid is the BBPS tile.
        DashboardTest.dashboard().<RecyclerView>findViewById(R.id.rvQuickActions).getLayoutManager().findViewByPosition(2).performClick();
        // The hub is passed out through the one-element array, because the method returns the
        // form.
        hub[0] = start(BBPSDashboard.class, nextStarted());
        tapRow(hub[0].findViewById(R.id.rvQuickActions), position);
        BillPaymentFragment pay = shown(hub[0], BillPaymentFragment.class);
        // The agent's state (27) is chosen from the extras, and its billers load.
        waitFor(() -> pay.billers.size() > 0);
        // Confirms the state was preselected before any biller is picked.
        assertEquals("Maharashtra", pay.stateInput.getText().toString());
        return pay;
    }

    static android.view.View row(RecyclerView list, int position) {
        // Waits until the adapter has bound a view holder at that position, since a row not yet
        // laid out has none.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    static <T extends Fragment> T shown(androidx.fragment.app.FragmentActivity hub, Class<T> type) {
        Fragment[] found = new Fragment[1];
        // Scans every fragment on each poll and keeps the last one that matches, is added and is
        // not detached. When several hubs or tabs leave instances behind, the newest live one
        // wins.
        waitFor(() -> {
            for (Fragment f : hub.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isAdded() && !f.isDetached()) found[0] = f;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Opens the biller sheet and picks a biller. */
    static void pickBiller(BillPaymentFragment pay, int position) {
        pay.billerInput.performClick();
        idle(500);
        List<Fragment> sheets = pay.getChildFragmentManager().getFragments();
        // The biller sheet is taken as the newest child fragment, so an earlier sheet left in the
        // manager is not used.
        tapRow(((app.bbps.ui.OperatorBottomSheet) sheets.get(sheets.size() - 1)).recyclerView, position);
    }

    static void press(BillPaymentFragment pay) {
        idle(5100); // the button's 5 s lockout
        pay.fetchButton.performClick();
    }

    /** Pays a pay-mode biller (Tata Power) 300 for a customer and waits for the receipt. */
    static BBPSDashboard payDirectly() {
        BBPSDashboard[] hub = new BBPSDashboard[1];
        BillPaymentFragment pay = category(hub, 0);
        pickBiller(pay, 1);
        // "Pay" instead of "Fetch" shows this biller skips bill fetching and takes an amount
        // directly.
        assertEquals("Pay", pay.fetchButton.getText().toString());
        pay.customerNumberInput.setText("9000012345");
        pay.amountInput.setText("300");
        press(pay);
        awaitText(hub[0], "Trn ID : BP100001");
        return hub[0];
    }

    @Test
    public void fetchesABillAndPaysAnAmountChip() throws Exception {
        BBPSDashboard[] hub = new BBPSDashboard[1];
        BillPaymentFragment pay = category(hub, 0);
        pickBiller(pay, 0);
        assertEquals("Fetch", pay.fetchButton.getText().toString());
        // The fetch biller has two extra input layouts. The first is the Billing Unit; the
        // optional reference is left empty below.
        assertEquals(2, pay.inputLayouts.size());
        EditText billingUnit = pay.inputLayouts.get(0).getEditText();

        // Five digits is too short for a customer number.
        pay.customerNumberInput.setText("98123");
        press(pay);
        awaitText(hub[0], "Please enter valid customer number");
        pay.customerNumberInput.setText("9812345670");
        press(pay);
        // With a valid number, the empty Billing Unit is the next error.
        awaitText(hub[0], "Please enter valid Billing Unit");
        // Neither refusal reaches the backend.
        assertFalse(BackendStub.requests().contains("POST /api/bbps/bill-fetch-request"));

        // The optional reference stays empty.
        billingUnit.setText("4501");
        pay.customerNumberInput.setText("9812345679");
        press(pay);
        // The backend has no bill for this number, so nothing is started.
        awaitText(hub[0], "No bill found for this customer number");
        assertNull(nextStarted());
        pay.customerNumberInput.setText("9812345670");
        press(pay);
        // A found bill opens BBPSFetchPayBills with the bill in its intent.
        Intent fetched = awaitStarted();
        BBPSFetchPayBills bill = Robolectric.buildActivity(BBPSFetchPayBills.class, fetched).setup().get();
        idle(100);
        List<String> shown = texts(bill);
        // The section headings are two-line texts.
        assertTrue(shown.containsAll(List.of("Consumer\nDetails", "Billing\nDetails", "Payment\nDetails", "Anil Patil")));
        Chip early = bill.billChips.get(1);
        // The chip's tag holds its amount as a string, and the chip text and total are both built
        // from it.
        String amount = (String) early.getTag();
        assertEquals("Early Payment Amount : " + amount, early.getText().toString());
        early.performClick();
        assertEquals("₹ " + amount, bill.totalAmountView.getText().toString());
        // The pay button has the same 5-second lockout as the fetch button.
        idle(5100);
        bill.payButton.performClick();
        waitFor(bill::isFinishing);

        // The bill screen's result is fed back to the hub by hand to trigger the payment.
        shadowOf(hub[0]).receiveResult(fetched, Activity.RESULT_OK, shadowOf(bill).getResultIntent());
        awaitText(hub[0], "Trn ID : BP100001");
        // The receipt prints the amount as a double, for example "450" as "450.0".
        assertTrue(texts(hub[0]).contains(Double.toString(Double.parseDouble(amount))));
        // The wallet of user 101 falls by the chosen amount from 2500.75.
        assertEquals(2500.75 - Double.parseDouble(amount), BackendStub.user("101").getDouble("balance"), 0.001);
    }

    @Test
    public void paysAPayModeBillerDirectly() throws Exception {
        BBPSDashboard hub = payDirectly();
        assertTrue(texts(hub).containsAll(List.of("300.0", "Tata Power Mumbai", "9000012345")));
        // 2500.75 - 300 = 2200.75.
        assertEquals(2200.75, BackendStub.user("101").getDouble("balance"), 0.001);
    }

    @Test
    public void aSecondBbpsScreenLeavesTheFirstFormItsOwnFields() {
        BBPSDashboard[] hub = new BBPSDashboard[1];
        BillPaymentFragment first = category(hub, 0);
        // A second hub and form are opened on top.
        category(new BBPSDashboard[1], 0);
        // The first form's own fields, as the user types into them, still pay.
        first.getView().findViewById(R.id.et_bill_payment_edt_biller).performClick();
        idle(500);
        List<Fragment> sheets = first.getChildFragmentManager().getFragments();
        tapRow(((app.bbps.ui.OperatorBottomSheet) sheets.get(sheets.size() - 1)).recyclerView, 1);
        first.requireView().<EditText>findViewById(R.id.et_bill_payment_edt_customer_number).setText("9000012345");
        first.requireView().<EditText>findViewById(R.id.et_bill_payment_edt_amount).setText("300");
        press(first);
        awaitText(hub[0], "Trn ID : BP100001");
    }

    @Test
    public void historyChecksStatusReportListsThePaymentAndAComplaintShowsInSupport() {
        BBPSDashboard hub = payDirectly();
        ((DialogFragment) hub.getSupportFragmentManager().findFragmentByTag(BillPaymentFragment.class.getSimpleName())).dismiss();

        hub.tabLayout.getTabAt(2).select();
        app.bbps.ui.BbpsTransactionFragment history = shown(hub, app.bbps.ui.BbpsTransactionFragment.class);
        row(history.recyclerView, 0).findViewById(R.id.flCheckStatus).performClick();
        awaitText(hub, "Status : Successful");
        assertTrue(texts(hub).contains("BP100001"));

        hub.tabLayout.getTabAt(1).select();
        app.bbps.ui.AepsReportFragment report = shown(hub, app.bbps.ui.AepsReportFragment.class);
        // The report holds exactly the one payment made above.
        waitFor(() -> report.reportRecycler.getAdapter().getItemCount() == 1);
        awaitText(hub, "BP100001");

        hub.tabLayout.getTabAt(2).select();
        // History is reselected and shown is called again, because switching tabs can replace the
        // fragment instance.
        row(shown(hub, app.bbps.ui.BbpsTransactionFragment.class).recyclerView, 0).findViewById(R.id.flComplain).performClick();
        RaiseComplaintScreen complaint = start(RaiseComplaintScreen.class, awaitStarted());
        waitFor(() -> complaint.issueTypes.size() > 0);
        // The complaint screen arrives filled from the history row's type and transaction id.
        assertEquals("Bill Payment", complaint.complaintTypeInput.getText().toString());
        assertEquals("BP100001", complaint.transactionIdInput.getText().toString());
        complaint.issueTypeInput.performClick();
        idle(100);
        tapRow(complaint.issueTypeDialog.recyclerView, 0);
        complaint.commentsInput.setText("Biller shows the bill unpaid");
        complaint.raiseButton.performClick();
        waitFor(complaint::isFinishing);
        // Only RESULT_OK is checked here; the support tab is checked for the complaint itself.
        assertEquals(Activity.RESULT_OK, shadowOf(complaint).getResultCode());

        hub.tabLayout.getTabAt(3).select();
        // Support lists the complaint under the chosen issue's text.
        awaitText(hub, "Bill paid, not updated by biller");
        assertTrue(texts(hub).contains("BP100001"));
    }

    @Test
    public void reportWithoutPaymentsShowsItsNoDataPanel() {
        // No payment is made before the report opens.
        DashboardTest.dashboard().<RecyclerView>findViewById(R.id.rvQuickActions).getLayoutManager().findViewByPosition(2).performClick();
        BBPSDashboard hub = start(BBPSDashboard.class, nextStarted());
        hub.tabLayout.getTabAt(1).select();
        awaitText(hub, "No data found");
        // The empty state uses the report's errorLayout, not only the text.
        assertEquals(android.view.View.VISIBLE, shown(hub, app.bbps.ui.AepsReportFragment.class).errorLayout.getVisibility());
    }
}
