/*
 * Tests wallet withdrawal under Robolectric, starting from the dashboard card: first add a bank
 * account, then withdraw to it. The steps are account validation, a withdrawal that must update
 * both the stubbed backend balance and the local user store, a rejected amount, and then the
 * report, history and a complaint raised from a history row. tab() switches the bottom tabs and
 * returns whatever fragment now fills content_frame. tap() waits out the click throttle before
 * each Proceed.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.data.user.UserDao;
import app.ui.AddBankFragment;
import app.ui.IssueTypeBottomSheet;
import app.ui.WalletAccountDetailsFragment;
import app.ui.WalletAccountListFragment;
import app.ui.WithdrawHistoryFragment;
import backend.BackendStub;
import in.evletix.activity.BankListScreen;
import in.evletix.activity.RaiseComplaintScreen;
import in.evletix.activity.WalletWithdrawScreen;

/** Wallet withdraw from the dashboard's card: a bank account, a transfer, its report, history and complaint. */
public class WithdrawTest extends AppTest {

    /**
     * The fragment is looked up again after each switch because the tab replaces the content_frame
     * fragment.
     */
    static Fragment tab(WalletWithdrawScreen screen, int index) {
        screen.bottomTabLayout.getTabAt(index).select();
        idle(500);
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a button past the 5 s click throttle and lets its 400 ms delay run. */
    static void tap(View button) {
        idle(5000);
        button.performClick();
        idle(500);
    }

    @Test
    public void addsAnAccountWithdrawsToItAndRaisesAComplaintFromTheHistory() throws Exception {
        DashboardTest.dashboard().findViewById(R.id.cvWalletWithdraw).performClick();
        WalletWithdrawScreen screen = start(WalletWithdrawScreen.class, nextStarted());
        WalletAccountListFragment list = (WalletAccountListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The stub starts with no saved account, so the list shows its empty text before one is
        // added.
        awaitText(screen, "No Data Found");

        list.addNewButton.performClick();
        idle(100);
        // The add-account sheet is a child of the list fragment, found under the list's TAG.
        AddBankFragment add = (AddBankFragment) list.getChildFragmentManager().findFragmentByTag(WalletAccountListFragment.TAG);
        // The bank picker can only be opened once the sheet's bank list has loaded.
        waitFor(() -> !add.bankList.isEmpty());
        add.bankNameInput.performClick();
        Intent pick = nextStarted();
        BankListScreen banks = start(BankListScreen.class, pick);
        idle(500);
        banks.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        // The picker's result is delivered with RESULT_OK by hand. The first bank's IFSC then
        // fills the field.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        assertEquals("SBIN0001234", add.ifscInput.getText().toString());
        add.accountNumberInput.setText("3001234");
        add.accountHolderInput.setText("Ravi Kumar");
        add.submitButton.performClick();
        // A 7-digit account number is rejected; the 11-digit one below is accepted.
        awaitText(screen, "Please enter valid Account Number");
        add.accountNumberInput.setText("30012345678");
        add.submitButton.performClick();
        awaitText(screen, "Bank account added successfully");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnHome).performClick();
        // The sheet is dismissed and the list refreshed by hand, because the new account only
        // shows after a reload.
        add.dismiss();
        list.onRefresh();
        awaitText(screen, "State Bank of India");

        list.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        idle(100);
        WalletAccountDetailsFragment details = (WalletAccountDetailsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Waits for both the pending-request data and the starting limit of 2500.75 to appear
        // before testing amounts.
        waitFor(() -> details.pendingRequest != null && "2500.75".contentEquals(details.limitText.getText()));
        tap(details.proceedButton); // no amount yet
        awaitSnackbar(screen, "Amount must be 500 to 200000");
        details.amountInput.setText("1000");
        // The charge text updates as the amount is typed: 1000 + 10 charge = 1010.
        assertEquals("Charges ₹10.0. Total ₹1010.0", details.chargeText.getText().toString());
        tap(details.proceedButton);
        // The 1010 total is deducted: 2500.75 - 1010 = 1490.75. The backend balance and the
        // locally stored user balance must both show this.
        waitFor(() -> "1490.75".contentEquals(details.limitText.getText()));
        assertEquals(1490.75, BackendStub.user("9876543210").getDouble("balance"), 0.001);
        assertEquals(1490.75, new UserDao(screen).getUser().balance, 0.001);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnHome).performClick();

        details.amountInput.setText("1485");
        tap(details.proceedButton);
        // 1490.75 - 1485 = 5.75, which is under the required 10-rupee margin, so the request is
        // refused and the balance stays the same.
        awaitSnackbar(screen, "The amount field should be at least Rs.10 less than the Available Balance");
        assertEquals(1490.75, BackendStub.user("9876543210").getDouble("balance"), 0.001);

        tab(screen, 1);
        // Tab 1 is the withdrawal report, which names the transfer and the bank.
        awaitText(screen, "Wallet to bank State Bank of India");
        WithdrawHistoryFragment history = (WithdrawHistoryFragment) tab(screen, 2);
        awaitText(screen, "WD100001");
        history.historyList.getLayoutManager().findViewByPosition(0).findViewById(R.id.flComplain).performClick();
        Intent intent = nextStarted();
        // "3" is the complaint type for a withdrawal; the screen shows it as "Wallet Withdraw" and
        // fills in the transaction id from the row.
        assertEquals("3", intent.getStringExtra("complaintType"));
        RaiseComplaintScreen complaint = Robolectric.buildActivity(RaiseComplaintScreen.class, intent).setup().get();
        waitFor(() -> "Wallet Withdraw".equals(complaint.complaintTypeField.getText().toString()));
        assertEquals("WD100001", complaint.transactionIdField.getText().toString());
        complaint.issueTypeField.performClick();
        idle(500);
        IssueTypeBottomSheet issues = (IssueTypeBottomSheet) complaint.getSupportFragmentManager().findFragmentByTag(RaiseComplaintScreen.logTag);
        issues.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        idle(500);
        complaint.commentField.setText("Amount not received in the bank");
        complaint.raiseButton.performClick();
        waitFor(() -> texts(complaint).contains("Your complaint successfully registered with us."));
        assertTrue(BackendStub.requests().contains("POST /api/Complain/complain-raise"));
    }
}
