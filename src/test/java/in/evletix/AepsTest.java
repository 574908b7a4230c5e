/*
 * Drives the AEPS screens end to end under Robolectric, starting from the dashboard's quick-action
 * grid and checking what they show against the state kept by BackendStub. aeps logs in and taps
 * the tile, keeping the started intent in opened; reopen replays that intent for a fresh
 * AepsActivity, so aeps must run before reopen in each test. fillOnly and fill complete the form,
 * capture chooses a scanner and lets RdService answer the fingerprint screen, and dashboardStarted
 * waits for the return to the dashboard. The tests cover withdrawal, mini statement, balance
 * enquiry, bank search, QR fill, report, history, status check and complaints.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.SourceData;

import aeps.ui.AepsMainFragment;
import aeps.ui.AepsTransactionsFragment;
import aeps.ui.BankListBottomSheet;
import aeps.ui.IssueTypeDialogFragment;
import aeps.ui.ScannerTypeFragment;
import app.res.IdRes;
import backend.BackendStub;
import in.evletix.activity.DashboardScreen;
import in.evletix.app.aeps.activity.AepsActivity;
import in.evletix.app.aeps.activity.BankListActivity;
import in.evletix.app.aeps.activity.RaiseComplaintActivity;
import in.evletix.app.aeps.zxing.CustomScannerActivity;
import in.evletix.app.aeps.scanner.FingerPrintScreen;
import rdservice.RdService;

/** AEPS from the dashboard's tile: withdrawal, mini statement, balance, bank list and QR, report, history and support. */
public class AepsTest extends AppTest {
    /**
     * The Aadhaar number the form accepts. The withdrawal test shows that a number differing only
     * in its last digit, 234123412345, is refused, so the check is more than a length test.
     */
    static final String AADHAAR = "234123412346";
    /** The intent the dashboard's AEPS tile started. */
    static Intent opened;

    @Before
    public void resetAeps() {
        // Registers this RD service package as installed before each test, so capture can find a
        // scanner whose app is present.
        RdService.install("com.precision.pb510.rdservice");
    }

    /** Logs in, opens AEPS from the dashboard's grid and waits for the form's top banks. */
    static AepsActivity aeps() {
        DashboardScreen screen = DashboardTest.dashboard();
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((RecyclerView) screen.findViewById(R.id.rvQuickActions)).getLayoutManager().findViewByPosition(4).performClick();
        // Kept in the static so reopen can start AEPS again without another login.
        opened = nextStarted();
        return reopen();
    }

    /** Opens AEPS again as the dashboard did and waits for the form's top banks. */
    static AepsActivity reopen() {
        // opened must already be set by aeps; otherwise the activity starts from a null intent.
        AepsActivity aeps = start(AepsActivity.class, opened);
        // Waits until bankList has loaded, so callers can open the top-banks sheet at once.
        waitFor(() -> !form(aeps).bankList.isEmpty());
        return aeps;
    }

    static AepsMainFragment form(AepsActivity aeps) {
        // The cast fails with ClassCastException once Next has replaced the form, for example with
        // the scanner list.
        return (AepsMainFragment) top(aeps);
    }

    static Fragment top(AepsActivity aeps) {
        return aeps.getSupportFragmentManager().findFragmentById(IdRes.aeps_container_body);
    }

    /** Fills the form (bank from the top-banks sheet) and taps Next. */
    static void fill(AepsActivity aeps, String aadhaar, String amount, boolean consent) {
        // tap waits out the button's throttle first, so back-to-back fill calls in one test each
        // reach the form's checks.
        tap(fillOnly(aeps, aadhaar, amount, consent).nextButton);
    }

    static AepsMainFragment fillOnly(AepsActivity aeps, String aadhaar, String amount, boolean consent) {
        AepsMainFragment form = form(aeps);
        form.aadhaarInput.setText(aadhaar);
        // Every fill uses this same valid contact number, so only the Aadhaar, amount and consent
        // decide the outcome.
        form.contactInput.setText("9123456789");
        form.bankNameInput.performClick();
        // Gives the bottom sheet time to be added before it is looked up by tag.
        idle(300);
        BankListBottomSheet sheet = (BankListBottomSheet) form.getChildFragmentManager().findFragmentByTag(AepsMainFragment.TAG);
        // Row 0 is a top bank. The withdrawal receipt then shows "State Bank of India"; row 3
        // instead opens the full bank list.
        sheet.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        form.amountInput.setText(amount);
        form.consentCheckbox.setChecked(consent);
        // Returns without tapping Next, so a caller can press another button such as
        // balanceEnquiryButton.
        return form;
    }

    /** Waits for the app to go back to the dashboard (the RD service's intents aside), and returns that intent. */
    static Intent dashboardStarted() {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent, so non-dashboard ones such as the RD service's
        // are skipped and lost.
        waitFor(() -> (next[0] = nextStarted()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(DashboardScreen.class.getName()));
        return next[0];
    }

    /** Taps a button once its click throttle has let go. */
    static void tap(View button) {
        // Five seconds of idle time release the click throttle before the click, and 100 ms
        // afterwards let the click's posted work run.
        idle(5000);
        button.performClick();
        idle(100);
    }

    /** Picks the scanner whose app is installed, captures through the RD stand-in and returns the screen. */
    static FingerPrintScreen capture(AepsActivity aeps) {
        ScannerTypeFragment scanners = (ScannerTypeFragment) top(aeps);
        // Position 1 is the scanner whose package was installed in resetAeps; the default one
        // leads to its store page instead.
        scanners.recyclerView.getLayoutManager().findViewByPosition(1).findViewById(IdRes.cardScanner).performClick();
        tap(scanners.proceedButton);
        // The fingerprint screen is started from the intent the proceed tap produced.
        FingerPrintScreen screen = start(FingerPrintScreen.class, nextStarted());
        RdService.answer(screen);
        RdService.answer(screen);
        return screen;
    }

    @Test
    public void withdrawalShowsTheReceiptAndRefusesBadInputAndCaptureErrors() throws Exception {
        AepsActivity aeps = aeps();
        // This Aadhaar is one digit off AADHAAR and is refused before any later check.
        fill(aeps, "234123412345", "500", true);
        assertEquals("Please enter a valid number", form(aeps).aadhaarLayout.getError().toString());
        fill(aeps, AADHAAR, "50", true);
        // 50 is below the minimum of 100.
        assertEquals("Amount must be at least 100", form(aeps).amountLayout.getError().toString());
        fill(aeps, AADHAAR, "500", false);
        // Without consent, a message is shown and the form stays on top.
        assertTrue(texts(aeps).contains("Please accept the consent to continue"));
        assertTrue(top(aeps) instanceof AepsMainFragment);

        fill(aeps, AADHAAR, "500", true);
        // The default scanner's app is not installed: its store page opens.
        ((ScannerTypeFragment) top(aeps)).proceedButton.performClick();
        assertEquals("market://details?id=com.secugen.rdservice", nextStarted().getDataString());
        FingerPrintScreen screen = capture(aeps);
        awaitText(screen, "Trn ID : AEPS100001");
        assertTrue(texts(screen).contains("State Bank of India"));
        // The agent's wallet goes up by the withdrawn amount: 2500.75 + 500 = 3000.75.
        assertEquals(2500.75 + 500, BackendStub.user("9876543210").getDouble("balance"), 0.001);

        // From here RdService reports this error, so the capture fails and the dashboard receives
        // the error text in its Message extra.
        RdService.error = "Device not ready";
        aeps = reopen();
        fill(aeps, AADHAAR, "500", true);
        capture(aeps);
        assertEquals("Device not ready", dashboardStarted().getStringExtra("Message"));
    }

    @Test
    public void miniStatementListsTheEntriesAndBalanceEnquiryShowsTheBalanceOnTheDashboard() {
        AepsActivity aeps = aeps();
        // After this card, Next with an empty amount leads to a mini statement receipt whose
        // entries are checked below.
        form(aeps).balanceEnqCard.performClick();
        // An empty amount passes here, unlike the withdrawal's minimum of 100.
        fill(aeps, AADHAAR, "", true);
        FingerPrintScreen screen = capture(aeps);
        awaitText(screen, "SALARY JAN");
        assertTrue(texts(screen).contains("ATM WDL"));
        // Shared, the receipt opens the chooser last (on top), over the fresh dashboard task.
        ((aeps.ui.MiniStatementReceiptDialog) screen.getSupportFragmentManager().findFragmentByTag("FingerPrintScreen")).shareButton.performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        // The dashboard intent follows the chooser; dashboardStarted discards anything in between.
        dashboardStarted();

        aeps = reopen();
        // fillOnly leaves Next untapped, so the balance-enquiry button starts this flow instead.
        tap(fillOnly(aeps, AADHAAR, "", true).balanceEnquiryButton);
        capture(aeps);
        DashboardScreen dashboard = start(DashboardScreen.class, dashboardStarted());
        // The balance reaches the dashboard through the intent it is started with.
        assertTrue(texts(dashboard).contains("Your Current Balance is 15000.00"));
    }

    @Test
    public void moreBanksListsAllSearchNarrowsAndThePickFillsTheFormAndTheQrFillsTheAadhaar() {
        AepsActivity aeps = aeps();
        AepsMainFragment form = form(aeps);
        form.bankNameInput.performClick();
        idle(300);
        BankListBottomSheet sheet = (BankListBottomSheet) form.getChildFragmentManager().findFragmentByTag(AepsMainFragment.TAG);
        // Row 3 of the top-banks sheet opens BankListActivity for a result instead of picking a
        // bank.
        sheet.recyclerView.getLayoutManager().findViewByPosition(3).performClick();
        ShadowActivity.IntentForResult request = shadowOf(aeps).getNextStartedActivityForResult();
        BankListActivity banks = start(BankListActivity.class, request.intent);
        // Six banks load before the search narrows them.
        waitFor(() -> banks.bankAdapter != null && banks.bankAdapter.getItemCount() == 6);
        banks.searchView.setQuery("hdfc", false);
        // The query "hdfc" leaves exactly one row.
        waitFor(() -> banks.bankAdapter.getItemCount() == 1);
        waitFor(() -> banks.recyclerView.findViewHolderForAdapterPosition(0) != null);
        banks.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric does not route the result between separately started activities, so it is
        // handed back to AEPS by hand.
        shadowOf(aeps).receiveResult(request.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("HDFC Bank", form.bankNameInput.getText().toString());
        // The pick also sets the static selectedBankId, which is kept apart from the visible bank
        // name.
        assertEquals("5", AepsMainFragment.selectedBankId);

        // The Aadhaar field's end icon starts the QR scanner for a result.
        form.aadhaarLayout.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        request = shadowOf(aeps).getNextStartedActivityForResult();
        CustomScannerActivity scanner = start(CustomScannerActivity.class, request.intent);
        // An NV21 frame needs width × height × 3 / 2 bytes, so 4 × 4 needs 24.
        SourceData frame = new SourceData(new byte[24], 4, 4, ImageFormat.NV21, 0);
        frame.setCropRect(new Rect(0, 0, 4, 4));
        // The QR text is XML whose uid attribute carries AADHAAR; only that number is checked on
        // the form.
        scanner.captureManager.returnResult(new BarcodeResult(new Result("<?xml version=\"1.0\"?><PrintLetterBarcodeData uid=\""
                + AADHAAR + "\" name=\"Mohan Lal\"/>", null, null, BarcodeFormat.QR_CODE), frame));
        shadowOf(aeps).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The form shows the 12 digits in groups of four: 234123412346 becomes 2341-2341-2346.
        assertEquals("2341-2341-2346", form.aadhaarInput.getText().toString());
    }

    @Test
    public void withdrawalIsInReportAndHistoryItsStatusCheckSettlesItAndItsComplaintIsInSupport() {
        AepsActivity aeps = aeps();
        fill(aeps, AADHAAR, "500", true);
        awaitText(capture(aeps), "Trn ID : AEPS100001");

        aeps = reopen();
        // Tab 1 is the report, tab 2 the history and tab 3 support.
        aeps.bottomTabLayout.getTabAt(1).select();
        awaitText(aeps, "AEPS100001");
        aeps.bottomTabLayout.getTabAt(2).select();
        // The new withdrawal first appears in history as Pending.
        awaitText(aeps, "Pending");
        RecyclerView history = ((AepsTransactionsFragment) top(aeps)).recyclerView;
        // A status check on the first row settles it as Successful.
        history.getLayoutManager().findViewByPosition(0).findViewById(IdRes.flCheckStatus).performClick();
        awaitText(aeps, "Status : Successful");

        history.getLayoutManager().findViewByPosition(0).findViewById(IdRes.flComplain).performClick();
        ShadowActivity.IntentForResult request = shadowOf(aeps).getNextStartedActivityForResult();
        RaiseComplaintActivity complaint = start(RaiseComplaintActivity.class, request.intent);
        // Raising a complaint needs both lists loaded, because the dialog and form read from them.
        waitFor(() -> complaint.issueTypes.size() > 0 && complaint.complaintTypes.size() > 0);
        complaint.issueTypeEdit.performClick();
        idle(300);
        IssueTypeDialogFragment issues = (IssueTypeDialogFragment) complaint.getSupportFragmentManager().findFragmentByTag(RaiseComplaintActivity.TAG);
        ((RecyclerView) issues.getView().findViewById(app.aeps.module.core.R.id.rv_bottom_sheet_mobile_operator))
                .getLayoutManager().findViewByPosition(0).performClick();
        complaint.transactionIdEdit.setText("AEPS100001");
        complaint.commentsEdit.setText("Customer says the cash was not paid");
        complaint.raiseButton.performClick();
        waitFor(complaint::isFinishing);
        // The complaint's result is handed back by hand, and AEPS then shows the complaint id.
        shadowOf(aeps).receiveResult(request.intent, shadowOf(complaint).getResultCode(), shadowOf(complaint).getResultIntent());
        assertTrue(texts(aeps).contains("Your Complaint Id is : 1001"));

        aeps.bottomTabLayout.getTabAt(3).select();
        // The support tab lists the complaint by its chosen issue text.
        awaitText(aeps, "Amount debited from customer, not paid");
    }
}
