/*
 * Drives the money-transfer screens under Robolectric from the dashboard's quick-action grid,
 * checking results against BackendStub and the sender, OTP and limit data read through Dmt. open
 * starts DMTDashboard; shown and dialog wait for a fragment of a given type in the content frame
 * or anywhere in the manager, and tapDialog presses a button on the latest dialog. registerSender,
 * sender and confirmCharge chain these into registering a sender, looking one up and accepting the
 * service charge. The tests cover sender registration with and without OTP, new and saved
 * beneficiaries, limits, send more, history, report and support.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.dmt.resources.AppIds;
import app.dmt.ui.BeneficiaryRegistrationFragment;
import app.dmt.ui.DmtTransferFragment;
import app.dmt.ui.IssueTypeBottomSheet;
import app.dmt.ui.SupportReportsFragment;
import app.dmt.ui.TransactionHistoryFragment;
import app.dmt.ui.TransactionReportFragment;
import in.evletix.app.dmt.activity.RaiseComplaintScreen;
import app.dmt.ui.SenderDashboardFragment;
import app.dmt.ui.TransactionReceiptFragment;
import in.evletix.app.dmt.activity.BankListScreen;
import app.dmt.ui.SenderNumberFragment;
import app.dmt.ui.SenderRegistrationFragment;
import app.dmt.ui.VerifyMobileDialog;
import backend.BackendStub;
import backend.Dmt;
import in.evletix.app.dmt.activity.DMTDashboard;

/** Money transfer: senders, beneficiaries, transfers, receipt and send more, history, report, support. */
public class DmtTest extends AppTest {

    /** Logs in, taps the dashboard's DMT tile and starts the screen it opens. */
    static DMTDashboard open() {
        RecyclerView grid = DashboardTest.dashboard().findViewById(R.id.rvQuickActions);
        // Position 3 of the dashboard grid is the DMT tile.
        grid.getLayoutManager().findViewByPosition(3).performClick();
        return start(DMTDashboard.class, nextStarted());
    }

    /** Waits until the current tab shows a fragment of the type. */
    static <T extends Fragment> T shown(DMTDashboard dmt, Class<T> type) {
        // Only the fragment in content_frame counts, so a dialog of the same type elsewhere does
        // not end the wait.
        waitFor(() -> type.isInstance(dmt.getSupportFragmentManager().findFragmentById(AppIds.content_frame)));
        return type.cast(dmt.getSupportFragmentManager().findFragmentById(AppIds.content_frame));
    }

    static <T extends Fragment> T dialog(DMTDashboard dmt, Class<T> type) {
        waitFor(() -> dmt.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        // Returns the first fragment of the type anywhere in the activity's manager, dialogs
        // included.
        return type.cast(dmt.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    static void tapDialog(int button) {
        // ShadowDialog gives the most recently shown dialog, so a dialog still open underneath is
        // ignored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle(100);
    }

    /**
     * Sets text on any view with the id through its TextView type, so EditText fields work too.
     */
    static void text(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    @Test
    public void newSenderRegistersWithOtpAndOpensTheSenderDashboard() {
        DMTDashboard dmt = open();
        SenderNumberFragment home = shown(dmt, SenderNumberFragment.class);
        // Two channels are listed; the first is used unless another is tapped.
        waitFor(() -> home.channelList.getAdapter() != null && home.channelList.getAdapter().getItemCount() == 2);
        text(home.getView(), AppIds.dmt_reg_edt_mobile, "12345");
        home.registerButton.performClick();
        idle(100);
        // A five-digit number is refused before any lookup request is sent.
        assertTrue(texts(dmt).contains("Please enter valid mobile"));
        assertFalse(BackendStub.requests().stream().anyMatch(r -> r.contains("is-sender-registered")));

        registerSender(dmt, home, "9123400000", "Kiran", "Rao", "4 Lake View Road");
        VerifyMobileDialog otp = dialog(dmt, VerifyMobileDialog.class);
        // A sender registration's OTP has no beneficiary, hence null; the transfer later passes
        // "B2".
        otp.otpInput.setText(Dmt.otp("9123400000", "Channel 1", null));
        otp.verifyButton.performClick();
        idle(500);
        // The sender dashboard loads the new sender and goes on to the first beneficiary, with the channel's limit.
        BeneficiaryRegistrationFragment add = shown(dmt, BeneficiaryRegistrationFragment.class);
        assertEquals("REGISTERED", Dmt.sender("9123400000", "Channel 1").optString("status"));
        // After registration the sender's balance is requested for this number.
        assertTrue(BackendStub.requests().contains("POST /api/remittance/sender-balance/9123400000"));
        // The new sender gets the channel's full limit of 25000.0.
        assertEquals("25000.0", add.txtUserLimit.getText().toString());
    }

    @Test
    public void aSenderOnTheChannelTappedInTheListRegistersWithoutOtpWhereTheChannelAsksNone() {
        DMTDashboard dmt = open();
        SenderNumberFragment home = shown(dmt, SenderNumberFragment.class);
        waitFor(() -> home.channelList.getAdapter() != null && home.channelList.getAdapter().getItemCount() == 2);
        idle(100);
        DashboardTest.tap(home.channelList, 1);
        idle(100);
        // The tapped card is drawn in a different colour from the first, showing which channel is
        // selected.
        assertNotEquals(cardColour(home.channelList.getChildAt(0)), cardColour(home.channelList.getChildAt(1)));
        registerSender(dmt, home, "9123400001", "Asha", "Iyer", "9 Hill Road");
        // No OTP dialog is answered here; the form leads straight on to adding a beneficiary.
        shown(dmt, BeneficiaryRegistrationFragment.class);
        assertEquals("REGISTERED", Dmt.sender("9123400001", "Channel 2").optString("status"));
        // The sender exists only on Channel 2, the one tapped.
        assertNull(Dmt.sender("9123400001", "Channel 1"));
    }

    /** Enters a new sender's number on the home tab, accepts the offer to register, and sends the registration form. */
    private static void registerSender(DMTDashboard dmt, SenderNumberFragment home, String mobile, String firstName, String lastName, String address) {
        text(home.getView(), AppIds.dmt_reg_edt_mobile, mobile);
        home.registerButton.performClick();
        // An unknown number brings up a dialog offering registration, and its OK button opens the
        // form.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tapDialog(AppIds.btnOkay);
        SenderRegistrationFragment form = shown(dmt, SenderRegistrationFragment.class);
        text(form.getView(), AppIds.dth_new_reg_edt_first_name, firstName);
        text(form.getView(), AppIds.dth_new_reg_edt_name, lastName);
        text(form.getView(), AppIds.dth_new_reg_edt_address, address);
        form.getView().findViewById(AppIds.btnDmtNewRegistration).performClick();
    }

    private static int cardColour(View card) {
        // Reads the colour for the card's current drawable state, so the selected and plain cards
        // can be compared; 0 is the fallback.
        return ((com.google.android.material.card.MaterialCardView) card).getCardBackgroundColor().getColorForState(card.getDrawableState(), 0);
    }

    /** Looks the sender up on the home tab (first channel) and waits for the sender dashboard. */
    static SenderDashboardFragment sender(DMTDashboard dmt, String mobile) {
        SenderNumberFragment home = shown(dmt, SenderNumberFragment.class);
        waitFor(() -> home.channelList.getAdapter() != null && home.channelList.getAdapter().getItemCount() == 2);
        text(home.getView(), AppIds.dmt_reg_edt_mobile, mobile);
        home.registerButton.performClick();
        // A number that is already registered goes straight to the sender dashboard, with no offer
        // dialog.
        return shown(dmt, SenderDashboardFragment.class);
    }

    /** Waits for the service charge to be shown and confirms it. */
    static void confirmCharge(DMTDashboard dmt) {
        // The service charge is shown in a dialog whose text mentions it, and OK accepts it.
        waitFor(() -> texts(dmt).stream().anyMatch(t -> t.contains("service charge")));
        tapDialog(AppIds.btnOkay);
    }

    @Test
    public void registerAndSendPicksTheBankValidatesAndPaysTheNewBeneficiary() {
        DMTDashboard dmt = open();
        SenderDashboardFragment sender = sender(dmt, "9812345671");
        awaitText(dmt, "Hello, Sunita Patil");
        sender.getView().findViewById(AppIds.btn_add_new).performClick();
        BeneficiaryRegistrationFragment add = shown(dmt, BeneficiaryRegistrationFragment.class);
        add.etBank.performClick();
        Intent pick = nextStarted();
        BankListScreen banks = start(BankListScreen.class, pick);
        // Three banks load; row 1 fills the IFSC field below.
        waitFor(() -> banks.recyclerView.getAdapter() != null && banks.recyclerView.getAdapter().getItemCount() == 3);
        idle(100);
        DashboardTest.tap(banks.recyclerView, 1);
        idle(100);
        shadowOf(dmt).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("HDFC0004321", add.etIfsc.getText().toString());
        add.etAccountNo.setText("987654321098");
        add.btnValidate.performClick();
        // Validating fetches the account holder's name into the form.
        waitFor(() -> add.etAccountHolderName.getText().toString().equals("Rahul Gupta"));
        add.etMobileNumber.setText("9898989898");
        add.etAmount.setText("1200");
        add.btnSubmit.performClick();
        confirmCharge(dmt);
        VerifyMobileDialog otp = dialog(dmt, VerifyMobileDialog.class);
        // The transfer OTP is tied to the sender, channel and the new beneficiary "B2".
        otp.otpInput.setText(Dmt.otp("9812345671", "Channel 1", "B2"));
        otp.verifyButton.performClick();
        TransactionReceiptFragment receipt = dialog(dmt, TransactionReceiptFragment.class);
        waitFor(() -> receipt.amountView.getText().toString().equals("1200.0"));
        assertEquals("Your transaction was successful", receipt.subtitleView.getText().toString());
        // Waits for the receipt's detail rows, which load after the amount.
        waitFor(() -> receipt.billDetailsList.getChildCount() > 0);
        View row = receipt.billDetailsList.getChildAt(0);
        // Label and value stand apart, each in half of the row.
        assertTrue(row.getWidth() > 0);
        // Each value starts within 20 pixels of the row's middle.
        assertEquals(row.getWidth() / 2, row.findViewById(R.id.tvValue).getLeft(), 20);
        // The wallet pays the amount plus the charge: 2500.75 - 1200 - 12 = 1288.75.
        assertEquals(2500.75 - 1200 - 12, BackendStub.user("101").optDouble("balance"), 0.001);
        // The sender's used amount grows by the transfer, without the charge.
        assertEquals(1200, Dmt.sender("9812345671", "Channel 1").optDouble("used"), 0.001);
    }

    @Test
    public void payingASavedBeneficiaryKeepsToTheLimitAndSendsMoreOnTheNextChannel() {
        DMTDashboard dmt = open();
        SenderDashboardFragment sender = sender(dmt, "9812345670");
        waitFor(() -> sender.beneficiaryView.getAdapter() != null && sender.beneficiaryView.getAdapter().getItemCount() == 1);
        // This sender has 200.0 left on the first channel.
        assertEquals("200.0", sender.userLimitText.getText().toString());
        waitFor(() -> sender.beneficiaryView.getLayoutManager().findViewByPosition(0) != null);
        sender.beneficiaryView.getLayoutManager().findViewByPosition(0).findViewById(AppIds.btnPayBeneficiary).performClick();
        DmtTransferFragment pay = shown(dmt, DmtTransferFragment.class);
        // 99 is below the minimum and 250 is above the 200.0 left. Each is refused with the same
        // message, btnHome closes it, and a 5-second idle period waits out the send button's
        // throttle.
        for (String refused : new String[]{"99", "250"}) {
            pay.amountInput.setText(refused);
            pay.sendButton.performClick();
            awaitText(dmt, "Transfer amount should be more than 100 and less than available limit 200.0");
            tapDialog(AppIds.btnHome);
            idle(5000);
        }
        // Refused amounts never ask for a service charge.
        assertFalse(BackendStub.requests().stream().anyMatch(r -> r.contains("get-service-charge")));
        pay.amountInput.setText("150");
        pay.sendButton.performClick();
        confirmCharge(dmt);
        TransactionReceiptFragment receipt = dialog(dmt, TransactionReceiptFragment.class);
        // The amount and "Send more" come from two answers, in either order.
        waitFor(() -> receipt.sendMoreContainer.getVisibility() == View.VISIBLE && receipt.amountView.length() > 0);
        assertEquals("150.0", receipt.amountView.getText().toString());
        // 2500.75 - 150 - 10 = 2340.75.
        assertEquals(2500.75 - 150 - 10, BackendStub.user("101").optDouble("balance"), 0.001);

        receipt.sendMoreText.performClick();
        SenderDashboardFragment next = shown(dmt, SenderDashboardFragment.class);
        // "Send more" moves the sender to the next channel, where the full 25000.0 limit applies.
        assertEquals("Channel 2", next.channel.channelName);
        waitFor(() -> next.beneficiaryView.getAdapter() != null && next.beneficiaryView.getAdapter().getItemCount() == 1);
        assertEquals("25000.0", next.userLimitText.getText().toString());
    }

    @Test
    public void historyFindsTheTransferChecksItsStatusAndItsComplaintShowsInReportAndSupport() {
        DMTDashboard dmt = open();
        dmt.tabLayout.getTabAt(2).select();
        TransactionHistoryFragment history = shown(dmt, TransactionHistoryFragment.class);
        // History starts with two transfers.
        waitFor(() -> history.recyclerView.getAdapter() != null && history.recyclerView.getAdapter().getItemCount() == 2);
        history.searchView.setText("DMT1002");
        // The search runs on the keyboard's search action, sending a lookup by transaction id.
        history.searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> BackendStub.requests().contains("GET /api/remittance/get-agent-transaction/DMT1002/DMT"));
        waitFor(() -> history.recyclerView.getAdapter().getItemCount() == 1);
        idle(100);
        View row = history.recyclerView.getLayoutManager().findViewByPosition(0);
        row.findViewById(R.id.flCheckStatus).performClick();
        // This transfer stays Pending when its status is checked, and the dialog is closed with
        // btnHome.
        awaitText(dmt, "Status : Pending");
        tapDialog(AppIds.btnHome);

        row.findViewById(R.id.flComplain).performClick();
        Intent complain = nextStarted();
        RaiseComplaintScreen screen = start(RaiseComplaintScreen.class, complain);
        // The complaint screen loads its type and issues before the issue sheet can be opened.
        waitFor(() -> screen.complaintTypeInput.getText().toString().equals("Money Transfer") && !screen.issues.isEmpty());
        assertEquals("DMT1002", screen.transactionIdInput.getText().toString());
        screen.issueTypeInput.performClick();
        idle(100);
        // The issue sheet is taken as the first fragment of the screen's manager.
        IssueTypeBottomSheet issues = (IssueTypeBottomSheet) screen.getSupportFragmentManager().getFragments().get(0);
        DashboardTest.tap(issues.issueRecyclerView, 0);
        idle(100);
        screen.commentInput.setText("Beneficiary has not received the money");
        screen.raiseComplaintButton.performClick();
        waitFor(screen::isFinishing);
        // The complaint's result is handed back by hand, and the hub then shows the complaint id.
        shadowOf(dmt).receiveResult(complain, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        awaitText(dmt, "Complaint raised successfully. Complaint id 1001");
        tapDialog(AppIds.btnHome);

        dmt.tabLayout.getTabAt(1).select();
        TransactionReportFragment report = shown(dmt, TransactionReportFragment.class);
        // Setting the from date refreshes the report, which then lists two entries.
        report.fromDateInput.setText("01 Jan 2025");
        waitFor(() -> report.reportList.getAdapter().getItemCount() == 2);

        dmt.tabLayout.getTabAt(3).select();
        SupportReportsFragment support = shown(dmt, SupportReportsFragment.class);
        // Support lists the single complaint, identified by its transaction id.
        waitFor(() -> support.rvComplaints.getAdapter() != null && support.rvComplaints.getAdapter().getItemCount() == 1);
        idle(100);
        awaitText(dmt, "DMT1002");
    }
}
