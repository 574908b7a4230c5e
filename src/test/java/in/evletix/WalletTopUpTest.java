/*
 * Drives the wallet top-up flow end to end through the dashboard card under Robolectric, with the
 * backend stubbed. hub() opens the top-up screen and waits for its category grid, choose() picks a
 * payment option, and each option's fragment is then filled in and submitted. The gateway routes
 * (card, UPI, net banking, wallet) go through proceed() and runPayment(): they start
 * PaymentsActivity with the order and pass its result back to the hub by hand. The other tests
 * cover a bank deposit and its report, creating a virtual account, and the history tab's status
 * check and complaint. The tests depend on stub state that changes as they run:
 * WalletTopUp.markPaid() marks an order paid, and the deposit count is read from
 * BackendStub.requests().
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.common2.ItemClickSupport;
import app.ui.CardPaymentFragment;
import app.ui.DepositModeBottomSheet;
import app.ui.IssueTypeBottomSheet;
import app.ui.NetBankingFragment;
import app.ui.OfflineRequestFragment;
import app.ui.TransactionHistoryFragment2;
import app.ui.UpiPaymentFragment;
import app.ui.VirtualAccountFragment;
import app.ui.WalletBankAccountSheet;
import app.ui.WalletPaymentFragment;
import backend.BackendStub;
import backend.WalletTopUp;
import in.evletix.activity.BankListScreen;
import in.evletix.activity.RaiseComplaintScreen;
import in.evletix.activity.WalletListScreen;
import in.evletix.activity.WalletTopUpScreen;
import in.evletix.fragment.TopUpCategoriesFragment;
import in.evletix.payment.PaymentsActivity;

/** Wallet top-up from the dashboard card: the gateway routes, bank deposit, virtual account, history. */
public class WalletTopUpTest extends AppTest {

    /** The hub the dashboard's Wallet Top-up card opens, with its payment options loaded. */
    static WalletTopUpScreen hub() {
        // The card's click must start exactly the top-up screen; the started intent is then used
        // to build that screen, so its extras reach the hub.
        DashboardTest.dashboard().findViewById(R.id.cvWalletTopUp).performClick();
        Intent intent = nextStarted();
        assertEquals(WalletTopUpScreen.class.getName(), intent.getComponent().getClassName());
        WalletTopUpScreen hub = start(WalletTopUpScreen.class, intent);
        // The hub is only usable once the categories fragment has an adapter, meaning the payment
        // options have loaded.
        waitFor(() -> shown(hub, TopUpCategoriesFragment.class).categoryAdapter != null);
        // A short idle lets the grid lay out its rows before choose() reads getChildCount().
        idle(100);
        return hub;
    }

    /**
     * The cast is unchecked but guarded by isInstance, so the result is either of type T or null.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(WalletTopUpScreen hub, Class<T> type) {
        // Returns the first fragment of the type that is not detached, or null if none is
        // attached; callers that need the fragment later poll with waitFor until it is non-null.
        for (Fragment f : hub.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && !f.isDetached()) return (T) f;
        return null;
    }

    /** Taps the payment option with this label and Next. */
    static void choose(WalletTopUpScreen hub, String label) {
        TopUpCategoriesFragment categories = shown(hub, TopUpCategoriesFragment.class);
        waitFor(() -> categories.categoriesList.getChildCount() > 0);
        RecyclerView grid = categories.categoriesList;
        // Only laid-out rows are counted, so an option outside the visible grid would not be
        // found. Every row whose label matches is clicked, not just the first.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (label.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.tvLabel)).getText())) grid.getChildAt(i).performClick();
        }
        // Next is pressed even if no label matched, which lets callers reach the "Please select
        // payment option" snackbar path.
        categories.nextButton.performClick();
        idle(100);
    }

    /** Taps a row of a list in a bottom sheet once the list holds it (the sheet's own row listener). */
    static void tapRow(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter().getItemCount() > position);
        // Calls the row listener directly with a null view, so the sheet's selection logic runs
        // without needing a laid-out row view.
        ItemClickSupport.get(list).itemClickListener.onItemClicked(list, position, null);
        idle(100);
    }

    /** Picks the first row of a picker screen started for a result, and hands the result to the hub. */
    static void pick(WalletTopUpScreen hub, Class<? extends Activity> picker) {
        // The picker was started for a result; the same intent is reused as the request when the
        // result is delivered back.
        Intent intent = awaitStarted();
        Activity screen = Robolectric.buildActivity(picker, intent).setup().get();
        idle(500);
        RecyclerView list = screen.findViewById(R.id.myRecycler);
        // Row 0 is the first visible row; the tests then expect the picker's first entry to be
        // chosen.
        list.getChildAt(0).performClick();
        // Robolectric does not return picker results on its own, so the code and data are handed
        // to the hub explicitly.
        shadowOf(hub).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Proceeds to the gateway: unpaid, the failure with payment and order id; once the test marks the order paid, success. */
    static void payThrough(WalletTopUpScreen hub, View proceed, String method) {
        // The first proceed creates an order that is still unpaid, so the gateway reports failure.
        // The dialog text is built from the intent's extras; for a transaction id T it reads
        // "Payment ID : pay_T" then "Order ID : order_T".
        Intent intent = proceed(proceed, method);
        runPayment(hub, intent);
        awaitText(hub, "Payment ID : pay_" + intent.getStringExtra("TransactionID") + "\nOrder ID : " + intent.getStringExtra("OrderID"));
        // A second Proceed creates a new order. Marking it paid before runPayment makes the
        // gateway report success.
        intent = proceed(proceed, method);
        WalletTopUp.markPaid(intent.getStringExtra("OrderID"));
        runPayment(hub, intent);
        awaitText(hub, "Payment Successful");
    }

    /** Taps Proceed (after the 5 s click throttle) and returns the gateway screen it opens with the order. */
    static Intent proceed(View proceed, String method) {
        idle(5000);
        proceed.performClick();
        idle(500);
        Intent intent = awaitStarted();
        assertEquals(PaymentsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(method, intent.getStringExtra("Method"));
        // The order id must be "order_" followed by the transaction id. The failure text checked
        // in payThrough depends on this pairing.
        assertEquals("order_" + intent.getStringExtra("TransactionID"), intent.getStringExtra("OrderID"));
        return intent;
    }

    static long deposits() {
        // Counts each "POST /api/wallet/deposit" entry in the stub's request log; each Proceed
        // that reaches the gateway adds one.
        return BackendStub.requests().stream().filter("POST /api/wallet/deposit"::equals).count();
    }

    /**
     * Builds the gateway screen from the intent, waits until it finishes itself, then forwards its
     * result code and data to the hub, since Robolectric does not deliver them.
     */
    static void runPayment(WalletTopUpScreen hub, Intent intent) {
        PaymentsActivity payment = Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
        waitFor(payment::isFinishing);
        shadowOf(hub).receiveResult(intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        idle(100);
    }

    @Test
    public void cardUpiNetBankingAndWalletPayThroughTheGateway() {
        WalletTopUpScreen hub = hub();
        // The starting balance is saved so the final check only depends on the amounts paid here:
        // 1000 + 500 + 2000 + 300 = 3800.
        double balance = BackendStub.user("9876543210").optDouble("balance");
        shown(hub, TopUpCategoriesFragment.class).nextButton.performClick();
        awaitSnackbar(hub, "Please select payment option");

        choose(hub, "Credit Card");
        CardPaymentFragment card = shown(hub, CardPaymentFragment.class);
        waitFor(() -> card.selectedItem != null);
        card.cardNumberField.setText("41111111");
        // The card number is checked when the field loses focus. Firing the listener by hand with
        // an 8-digit number sets the field error.
        card.cardNumberField.getOnFocusChangeListener().onFocusChange(card.cardNumberField, false);
        assertEquals("Please enter a valid number", card.cardNumberField.getError().toString());
        // This 16-digit number passes the length check but is still rejected on Proceed. The count
        // of 0 shows no deposit request was sent.
        card.cardNumberField.setText("4111111111111112");
        card.nameField.setText("Ravi Kumar");
        card.expiryField.setText("12/30");
        card.cvvField.setText("123");
        card.amountField.setText("1000");
        card.proceedButton.performClick();
        awaitSnackbar(hub, "Please enter valid Card Number");
        assertEquals(0, deposits());
        card.cardNumberField.setText("4111111111111111");
        // payThrough proceeds twice (unpaid, then paid), so the deposit count becomes 2.
        payThrough(hub, card.proceedButton, "card");

        // Back returns from the option's fragment to the category grid, so choose() can find the
        // next option.
        hub.onBackPressed();
        choose(hub, "UPI");
        UpiPaymentFragment upi = shown(hub, UpiPaymentFragment.class);
        waitFor(() -> upi.selectedItem != null);
        upi.amountEdit.setText("500");
        upi.upiIdEdit.setText("ravi");
        upi.proceedButton.performClick();
        awaitText(hub, "UPI ID not valid");
        // Still 2: an invalid UPI id stops the top-up before any deposit request is posted.
        assertEquals(2, deposits());
        upi.upiIdEdit.setText("ravi@upi");
        payThrough(hub, upi.proceedButton, "upi");

        hub.onBackPressed();
        choose(hub, "Internet Banking");
        NetBankingFragment bank = shown(hub, NetBankingFragment.class);
        waitFor(() -> bank.item != null);
        bank.bankInput.performClick();
        // The bank field is filled from the picker result, which is why the name is checked right
        // after pick().
        pick(hub, BankListScreen.class);
        assertEquals("HDFC Bank", bank.bankInput.getText().toString());
        bank.amountInput.setText("2000");
        payThrough(hub, bank.proceedButton, "netbanking");

        hub.onBackPressed();
        choose(hub, "Wallet");
        WalletPaymentFragment wallet = shown(hub, WalletPaymentFragment.class);
        waitFor(() -> wallet.paymentItem != null);
        wallet.walletInput.performClick();
        pick(hub, WalletListScreen.class);
        wallet.amountInput.setText("300");
        payThrough(hub, wallet.proceedButton, "wallet");

        // Only the four paid second attempts add to the balance, for a total increase of 3800; the
        // failed first attempts add nothing.
        assertEquals(balance + 3800, BackendStub.user("9876543210").optDouble("balance"), 0.001);
    }

    @Test
    public void bankDepositIsRecordedAndShowsInTheDepositReport() {
        WalletTopUpScreen hub = hub();
        choose(hub, "Bank Deposit");
        OfflineRequestFragment deposit = shown(hub, OfflineRequestFragment.class);
        deposit.bankLayout.performClick();
        idle(500);
        // Both the bank sheet and the transfer-mode sheet are found under the same
        // OfflineRequestFragment.TAG in the child fragment manager, one at a time.
        WalletBankAccountSheet banks = (WalletBankAccountSheet) deposit.getChildFragmentManager().findFragmentByTag(OfflineRequestFragment.TAG);
        // Position 1 is the second account row; its name and account number are then copied into
        // bankEdit.
        tapRow(banks.recyclerView, 1);
        assertEquals("ICICI Bank 012305001234", deposit.bankEdit.getText().toString());
        idle(500);
        deposit.transferModeLayout.performClick();
        idle(500);
        DepositModeBottomSheet modes = (DepositModeBottomSheet) deposit.getChildFragmentManager().findFragmentByTag(OfflineRequestFragment.TAG);
        tapRow(modes.recyclerView, 1);
        // Confirming the date dialog with its positive button accepts the preset date. The text
        // that lands in the field is then read back to build the expected report row.
        deposit.dateTimeLayout.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        String date = deposit.dateTimeEdit.getText().toString();
        deposit.amountEdit.setText("5000");
        deposit.remarkEdit.setText("Cash deposited at branch");
        deposit.proceedButton.performClick();
        awaitText(hub, "Deposit request submitted successfully. Request id DR5001");

        // Tab 1 is the deposit report. Its row joins the request id, date, mode, bank, status and
        // amount, with the amount shown as a double (5000.0).
        hub.tabLayout.getTabAt(1).select();
        awaitText(hub, "DR5001  " + date + "\nIMPS ICICI Bank\nPending  \u20b95000.0");
    }

    @Test
    public void virtualAccountIsCreatedWithACodeAndThenShown() {
        WalletTopUpScreen hub = hub();
        choose(hub, "Virtual Account");
        // The virtual-account fragment is polled for, because it may not be attached yet when
        // choose() returns.
        waitFor(() -> shown(hub, VirtualAccountFragment.class) != null);
        VirtualAccountFragment create = shown(hub, VirtualAccountFragment.class);
        create.accountCodeInput.setText("RAVI000101");
        create.createButton.performClick();
        awaitText(hub, "Virtual account created successfully");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkay).performClick();
        // Pressing Okay on the success dialog finishes the hub, so a new hub is opened to see the
        // created account.
        assertTrue(hub.isFinishing());

        WalletTopUpScreen again = hub();
        choose(again, "Virtual Account");
        // The account is shown with the entered code plus a prefix, so the stub has kept the code
        // between the two hubs.
        awaitText(again, "EVLXRAVI000101");
        assertTrue(texts(again).containsAll(java.util.Arrays.asList("Ravi Kumar", "YESB0CMSNOC", "Yes Bank")));
    }

    @Test
    public void historyListsDepositsChecksTheirStatusAndRaisesAComplaint() {
        WalletTopUpScreen hub = hub();
        choose(hub, "UPI");
        UpiPaymentFragment upi = shown(hub, UpiPaymentFragment.class);
        waitFor(() -> upi.selectedItem != null);
        upi.amountEdit.setText("800");
        upi.upiIdEdit.setText("ravi@upi");
        // The order is never marked paid, so the gateway reports failure and the top-up stays
        // pending in the history.
        runPayment(hub, proceed(upi.proceedButton, "upi"));
        awaitText(hub, "Payment Failed");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnHome).performClick();

        // Tab 2 is the transaction history. Its first row is the top-up that was just attempted.
        hub.tabLayout.getTabAt(2).select();
        awaitText(hub, "TXN100001");
        TransactionHistoryFragment2 history = shown(hub, TransactionHistoryFragment2.class);
        assertTrue(texts(hub).contains("Pending"));
        history.recyclerView.getChildAt(0).findViewById(R.id.flCheckStatus).performClick();
        awaitText(hub, "Status : Transaction pending");

        history.recyclerView.getChildAt(0).findViewById(R.id.flComplain).performClick();
        Intent intent = nextStarted();
        // "5" is the complaint type the history row sends for a top-up complaint; the complaint
        // screen shows it as "Wallet Top-up".
        assertEquals("5", intent.getStringExtra("complaintType"));
        RaiseComplaintScreen complaint = start(RaiseComplaintScreen.class, intent);
        awaitText(complaint, "Wallet Top-up");
        complaint.issueTypeField.performClick();
        idle(500);
        // The issue-type sheet is found under RaiseComplaintScreen.logTag in the activity's
        // fragment manager.
        IssueTypeBottomSheet issues = (IssueTypeBottomSheet) complaint.getSupportFragmentManager().findFragmentByTag(RaiseComplaintScreen.logTag);
        tapRow(issues.recyclerView, 0);
        complaint.commentField.setText("Paid by UPI, wallet not credited");
        complaint.raiseButton.performClick();
        awaitText(complaint, "Your complaint successfully registered with us.");
        assertTrue(BackendStub.requests().contains("POST /api/Complain/complain-raise"));
    }
}
