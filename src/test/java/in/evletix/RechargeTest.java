/*
 * Drives the recharge hubs end to end from the dashboard. hub() logs in through DashboardTest,
 * taps a grid tile and builds whichever MobileRechargeDashboard subclass the tile's intent names,
 * and tab() switches between that hub's fragments. Each test fills a form, checks its validation
 * messages and picks operators or plans from bottom sheets. It then compares the balance and the
 * request log kept by BackendStub against what the screens show. The static dashboard field is
 * reassigned on each hub() call, so a test can go back to the current dashboard and check its
 * refreshed balance.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.data.user.UserDao;
import app.ui.AepsSupportFragment;
import app.ui.DthRechargeFragment;
import app.ui.DthReportFragment;
import app.ui.DthTransactionFragment;
import app.ui.IssueTypeBottomSheet;
import app.ui.ComplaintTypeSheet;
import app.ui.MobileRechargeFragment;
import app.ui.MobileReportFragment;
import app.ui.OperatorSheet;
import app.ui.PlanBottomSheetFragment;
import app.ui.PlanListFragment;
import app.ui.TransactionHistoryFragment3;
import backend.BackendStub;
import in.evletix.activity.DashboardScreen;
import in.evletix.activity.MobileRechargeDashboard;
import in.evletix.activity.RaiseComplaintScreen;

/** Mobile and DTH recharge from the dashboard's tiles: the forms, plans, reports, histories and complaints. */
public class RechargeTest extends AppTest {

    /**
     * Assigned by hub() and read at the end of the mobile test, after the dashboard is paused and
     * resumed, to see the debited balance.
     */
    static DashboardScreen dashboard;

    /** Logs in, taps the dashboard's grid tile (0 mobile, 1 DTH) and starts the hub it opens. */
    static MobileRechargeDashboard hub(int tile) throws Exception {
        dashboard = DashboardTest.dashboard();
        RecyclerView grid = dashboard.findViewById(R.id.rvQuickActions);
        // findViewByPosition returns null for a tile that is not laid out, so this relies on the
        // grid having rendered the tile at that position.
        grid.getLayoutManager().findViewByPosition(tile).performClick();
        Intent next = nextStarted();
        // The concrete class comes from the started intent rather than being fixed, so the two
        // tiles may open different subclasses; asSubclass throws ClassCastException if the tile
        // opened anything else.
        Class<? extends MobileRechargeDashboard> type = Class.forName(next.getComponent().getClassName()).asSubclass(MobileRechargeDashboard.class);
        // The dashboard's intent is passed on so the hub gets its extras, and setup() runs it
        // through create, start and resume.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The fragment the hub shows after selecting the tab. */
    static Fragment tab(MobileRechargeDashboard hub, int index) {
        hub.tabLayout.getTabAt(index).select();
        // Selecting a tab replaces the fragment in content_frame; without this idle the lookup can
        // still return the previous tab's fragment.
        idle(500);
        return hub.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a button past the 5 s click throttle and lets its 400 ms delay run. */
    static void tap(View button) {
        // Idling before the click, not only after, keeps consecutive taps in one test at least 5 s
        // apart on the test clock.
        idle(5000);
        button.performClick();
        idle(500);
    }

    static double balance() {
        // Reads the balance from BackendStub's record for user 9876543210, so assertions check the
        // debit on the server side rather than on screen; optDouble yields NaN if the key is
        // absent.
        return BackendStub.user("9876543210").optDouble("balance");
    }

    @Test
    public void mobileRechargeFillsOperatorAndPlanDebitsTheBalanceAndRefusesBadInput() throws Exception {
        MobileRechargeDashboard hub = hub(0);
        MobileRechargeFragment form = (MobileRechargeFragment) tab(hub, 0);
        View recharge = form.btnRecharge;

        // Five digits fail the mobile check before any recharge is attempted.
        form.etMobile.setText("98765");
        tap(recharge);
        awaitSnackbar(hub, "Please enter valid mobile");
        form.etMobile.setText("9000000000");
        // Waiting for the operator-circle request makes sure the lookup for this number has
        // finished before the tap, which then stops at the operator check.
        waitFor(() -> BackendStub.requests().contains("GET /api/Recharge/mobile-operator-circle-get/9000000000"));
        tap(recharge);
        awaitText(hub, "Select operator");
        // This number's lookup fills both operator and circle, which the rest of the test depends
        // on.
        form.etMobile.setText("9876500001");
        waitFor(() -> "Airtel".equals(form.etOperator.getText().toString()));
        assertEquals("Delhi NCR", form.etCircle.getText().toString());
        // Zero is refused here and a value too large for an int just below; the assertion after
        // them confirms neither reached the save endpoint.
        form.etAmount.setText("0");
        tap(recharge);
        awaitSnackbar(hub, "Please enter valid amount");
        form.etAmount.setText("99999999999"); // more than an int holds
        tap(recharge);
        awaitText(hub, "Please enter valid amount");
        assertFalse(BackendStub.requests().contains("POST /api/Recharge/recharge-details-save"));

        form.etAmount.setText("5000");
        tap(recharge);
        // 5000 is more than the starting balance of 2500.75, so the recharge is refused and the
        // balance stays where it was.
        awaitText(hub, "Insufficient wallet balance");
        assertEquals(2500.75, balance(), 0.001);

        form.getView().findViewById(R.id.btn_browse_plan).performClick();
        idle(100);
        // The plan sheet lives in the form's child fragment manager under the form's TAG, not in
        // the activity's manager.
        PlanBottomSheetFragment sheet = (PlanBottomSheetFragment) form.getChildFragmentManager().findFragmentByTag(MobileRechargeFragment.TAG);
        waitFor(() -> sheet.tabLayout.getTabCount() == 3);
        assertEquals("Unlimited", ((TextView) sheet.tabLayout.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Talktime", ((TextView) sheet.tabLayout.getTabAt(2).getCustomView()).getText().toString());
        // Lets the pager create its first page so the plan list inside it exists before it is
        // read.
        idle(500);
        RecyclerView plans = ((PlanListFragment) sheet.pagerAdapter.fragments.get(0)).recyclerView;
        // Tapping the second plan of the first tab copies that plan's price into the amount field.
        plans.getLayoutManager().findViewByPosition(1).performClick();
        idle(500);
        assertEquals("719", form.etAmount.getText().toString());

        tap(recharge);
        awaitText(hub, "Recharge Successful");
        // 2500.75 − 719 = 1781.75, checked both in BackendStub and in the user row UserDao keeps
        // on the device.
        assertEquals(1781.75, balance(), 0.001);
        assertEquals(1781.75, new UserDao(hub).getUser().balance, 0.001);
        assertEquals("", form.etMobile.getText().toString());
        assertEquals("", form.etAmount.getText().toString());
        // The dashboard is only expected to show the new balance after it goes through a pause and
        // resume.
        DashboardTest.controller.pause().resume();
        awaitText(dashboard, "1781.75");
    }

    @Test
    public void dthRechargeRefusesAShortSubscriberIdAndDebitsThePickedPlan() throws Exception {
        MobileRechargeDashboard hub = hub(1);
        DthRechargeFragment form = (DthRechargeFragment) tab(hub, 0);
        // Seven digits are too short for a subscriber id; the twelve-digit id below passes.
        form.subscriberEdit.setText("1234567");
        tap(form.proceedButton);
        awaitText(hub, "Please enter valid subscriber id");

        form.subscriberEdit.setText("301234567890");
        form.operatorEdit.performClick();
        idle(100);
        // The operator sheet is found the same way as the plan sheet, in the form's child manager
        // under DthRechargeFragment.TAG.
        OperatorSheet operators = (OperatorSheet) form.getChildFragmentManager().findFragmentByTag(DthRechargeFragment.TAG);
        waitFor(() -> operators.operatorAdapter.getItemCount() == 3);
        // Typing "dish" filters three operators down to one; clearing the field restores the full
        // list before the first row is tapped.
        operators.searchField.setText("dish");
        idle(500);
        assertEquals(1, operators.operatorAdapter.getItemCount());
        operators.searchField.setText("");
        idle(500);
        operators.operatorList.getLayoutManager().findViewByPosition(0).performClick();
        idle(500);
        assertEquals("Tata Play", form.operatorEdit.getText().toString());

        form.getView().findViewById(R.id.btn_browse_plan).performClick();
        idle(100);
        PlanBottomSheetFragment plans = (PlanBottomSheetFragment) form.getChildFragmentManager().findFragmentByTag(DthRechargeFragment.TAG);
        waitFor(() -> plans.tabLayout.getTabCount() == 2);
        idle(500);
        ((PlanListFragment) plans.pagerAdapter.fragments.get(0)).recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        idle(500);
        assertEquals("250", form.amountEdit.getText().toString());

        tap(form.proceedButton);
        awaitText(hub, "Recharge Successful");
        // 2500.75 − 250 = 2250.75, and the subscriber field is cleared after success.
        assertEquals(2250.75, balance(), 0.001);
        assertEquals("", form.subscriberEdit.getText().toString());

        // The DTH report and history list DTH recharges (service 11); the support list raises DTH complaints.
        DthReportFragment report = (DthReportFragment) tab(hub, 1);
        waitFor(() -> report.reports.size() == 1);
        DthTransactionFragment history = (DthTransactionFragment) tab(hub, 2);
        waitFor(() -> history.filteredTransactions.size() == 1);
        // The history row's author holds the subscriber id rather than a phone number.
        assertEquals("301234567890", history.filteredTransactions.get(0).author);
        ((AepsSupportFragment) tab(hub, 3)).raiseComplaintButton.performClick();
        // The support tab's button starts the complaint screen with the DTH service code as its
        // complaintType extra.
        assertEquals("11", nextStarted().getStringExtra("complaintType"));
    }

    /** Recharges a number for an amount through the mobile form (its lookup fills operator and circle). */
    static void recharge(MobileRechargeFragment form, String number, String amount) {
        form.etMobile.setText(number);
        // Waits until the number lookup has set the static selectedCircle before the amount is
        // entered.
        waitFor(() -> MobileRechargeFragment.selectedCircle != null);
        form.etAmount.setText(amount);
        // The request count taken before the tap lets the wait tell a new request from earlier
        // ones; the cleared mobile field marks the form's success path.
        int sent = BackendStub.requests().size();
        tap(form.btnRecharge);
        waitFor(() -> form.etMobile.getText().length() == 0 && BackendStub.requests().size() > sent);
    }

    @Test
    public void rechargesShowInTheReportByStatusAndInTheHistoryAndItsSearch() throws Exception {
        MobileRechargeDashboard hub = hub(0);
        MobileRechargeFragment form = (MobileRechargeFragment) tab(hub, 0);
        // Two recharges are made; the first shows under the report's default chip and the second
        // only under the pending chip.
        recharge(form, "9876500001", "100");
        recharge(form, "9444012345", "50");

        MobileReportFragment report = (MobileReportFragment) tab(hub, 1);
        waitFor(() -> report.items.size() == 1);
        assertEquals("9876500001", report.items.get(0).customer);
        report.chipGroup.check(R.id.aeps_report_chip_pending);
        waitFor(() -> report.items.size() == 1 && report.items.get(0).customer.equals("9444012345"));
        assertEquals("Pending", report.items.get(0).status);

        TransactionHistoryFragment3 history = (TransactionHistoryFragment3) tab(hub, 2);
        waitFor(() -> history.filteredItems.size() == 2);
        // The search runs on the IME search action, not on each keystroke, so the editor action is
        // sent explicitly.
        history.searchView.setText("94440");
        history.searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> history.filteredItems.size() == 1);
        assertEquals("9444012345", history.filteredItems.get(0).author);
    }

    @Test
    public void complaintFromAHistoryRowIsRaisedShownOnTheHubAndListed() throws Exception {
        MobileRechargeDashboard hub = hub(0);
        recharge((MobileRechargeFragment) tab(hub, 0), "9876500001", "100");
        TransactionHistoryFragment3 history = (TransactionHistoryFragment3) tab(hub, 2);
        waitFor(() -> history.filteredItems.size() == 1);
        // Each history row has its own raise-complaint button; row 0 is the only recharge made in
        // this test.
        history.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.btnRaiseComplaint).performClick();
        Intent intent = nextStarted();
        RaiseComplaintScreen screen = Robolectric.buildActivity(RaiseComplaintScreen.class, intent).setup().get();
        // The screen prefills the complaint type and the row's transaction id, and loads issue
        // types for that type.
        waitFor(() -> "Mobile Recharge".equals(screen.complaintTypeField.getText().toString()) && !screen.issueTypes.isEmpty());
        assertEquals("RCH1001", screen.transactionIdField.getText().toString());

        // Clearing the prefilled type makes the raise button stop with an error on the type
        // layout.
        screen.complaintTypeField.setText("");
        screen.raiseButton.performClick();
        assertEquals("Select valid Complaint type", screen.complaintTypeLayout.getError().toString());
        screen.complaintTypeField.performClick();
        idle(500);
        // Both sheets are shown under RaiseComplaintScreen.logTag, so each lookup returns
        // whichever sheet is open at that moment.
        ComplaintTypeSheet types = (ComplaintTypeSheet) screen.getSupportFragmentManager().findFragmentByTag(RaiseComplaintScreen.logTag);
        types.complaintList.getLayoutManager().findViewByPosition(3).performClick();
        idle(500);
        screen.issueTypeField.performClick();
        idle(500);
        IssueTypeBottomSheet issues = (IssueTypeBottomSheet) screen.getSupportFragmentManager().findFragmentByTag(RaiseComplaintScreen.logTag);
        assertEquals(2, issues.adapter.getItemCount());
        // The chosen complaint type offers two issues; the second one is picked.
        issues.recyclerView.getLayoutManager().findViewByPosition(1).performClick();
        idle(500);
        assertEquals("Recharge failed, amount debited", screen.issueTypeField.getText().toString());
        screen.raiseButton.performClick();
        // With type and issue set, an empty comment is the next field refused.
        assertEquals("Comments are mandatory", screen.commentLayout.getError().toString());

        screen.commentField.setText("Balance debited twice");
        screen.raiseButton.performClick();
        waitFor(() -> texts(screen).contains("Your complaint successfully registered with us."));
        // The dialog's home button finishes the screen with RESULT_OK; Robolectric does not pass
        // results between activities, so the test hands the result to the hub itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnHome).performClick();
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Shadows.shadowOf(hub).receiveResult(intent, Activity.RESULT_OK, result);
        awaitText(hub, "Complaint raised successfully. Complaint id 1001");

        AepsSupportFragment support = (AepsSupportFragment) tab(hub, 3);
        // The support tab then lists the one complaint just raised.
        waitFor(() -> support.items.size() == 1);
        assertTrue(texts(hub).contains("Complaint id 1001"));
    }
}
