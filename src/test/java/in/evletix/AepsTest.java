package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import aeps.ui.AepsMainFragment;
import aeps.ui.BankListBottomSheet;
import aeps.ui.ScannerTypeFragment;
import app.common.ApiClient;
import app.res.IdRes;
import backend.BackendStub;
import in.evletix.activity.DashboardScreen;
import in.evletix.app.aeps.activity.AepsActivity;
import in.evletix.app.aeps.scanner.FingerPrintScreen;
import rdservice.RdService;

/** AEPS from the dashboard's tile: withdrawal, mini statement, balance, bank list and QR, report, history and support. */
public class AepsTest extends AppTest {
    static final String AADHAAR = "234123412346";
    /** The intent the dashboard's AEPS tile started. */
    static Intent opened;

    @Before
    public void resetAeps() {
        ApiClient.requestQueue = null;
        RdService.install("com.precision.pb510.rdservice");
    }

    /** Logs in, opens AEPS from the dashboard's grid and waits for the form's top banks. */
    static AepsActivity aeps() {
        DashboardScreen screen = DashboardTest.dashboard();
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((RecyclerView) screen.findViewById(R.id.rvQuickActions)).getLayoutManager().findViewByPosition(4).performClick();
        opened = nextStarted();
        return reopen();
    }

    /** Opens AEPS again as the dashboard did and waits for the form's top banks. */
    static AepsActivity reopen() {
        AepsActivity aeps = start(AepsActivity.class, opened);
        waitFor(() -> !form(aeps).bankList.isEmpty());
        return aeps;
    }

    static AepsMainFragment form(AepsActivity aeps) {
        return (AepsMainFragment) top(aeps);
    }

    static Fragment top(AepsActivity aeps) {
        return aeps.getSupportFragmentManager().findFragmentById(IdRes.aeps_container_body);
    }

    /** Fills the form (bank from the top-banks sheet) and taps Next after the click throttle. */
    static void fill(AepsActivity aeps, String aadhaar, String amount, boolean consent) {
        AepsMainFragment form = form(aeps);
        form.aadhaarInput.setText(aadhaar);
        form.contactInput.setText("9123456789");
        form.bankNameInput.performClick();
        idle(300);
        BankListBottomSheet sheet = (BankListBottomSheet) form.getChildFragmentManager().findFragmentByTag(AepsMainFragment.TAG);
        sheet.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        form.amountInput.setText(amount);
        form.consentCheckbox.setChecked(consent);
        idle(5000);
        form.nextButton.performClick();
        idle(100);
    }

    /** Picks the scanner whose app is installed, captures through the RD stand-in and returns the screen. */
    static FingerPrintScreen capture(AepsActivity aeps) {
        ScannerTypeFragment scanners = (ScannerTypeFragment) top(aeps);
        scanners.recyclerView.getLayoutManager().findViewByPosition(1).findViewById(IdRes.cardScanner).performClick();
        scanners.proceedButton.performClick();
        FingerPrintScreen screen = start(FingerPrintScreen.class, nextStarted());
        RdService.answer(screen);
        RdService.answer(screen);
        return screen;
    }

    @Test
    public void withdrawalShowsTheReceiptAndRefusesBadInputAndCaptureErrors() throws Exception {
        AepsActivity aeps = aeps();
        fill(aeps, "234123412345", "500", true);
        assertEquals("Please enter a valid Aadhaar number", form(aeps).aadhaarLayout.getError().toString());
        fill(aeps, AADHAAR, "50", true);
        assertEquals("Amount must be at least 100", form(aeps).amountLayout.getError().toString());
        fill(aeps, AADHAAR, "500", false);
        assertTrue(texts(aeps).contains("Please accept the consent to continue"));
        assertTrue(top(aeps) instanceof AepsMainFragment);

        fill(aeps, AADHAAR, "500", true);
        FingerPrintScreen screen = capture(aeps);
        awaitText(screen, "Trn ID : AEPS100001");
        assertTrue(texts(screen).contains("State Bank of India"));
        assertEquals(2500.75 + 500, BackendStub.user("9876543210").getDouble("balance"), 0.001);

        RdService.error = "Device not ready";
        aeps = reopen();
        fill(aeps, AADHAAR, "500", true);
        capture(aeps);
        Intent dashboard = nextStarted();
        assertEquals(DashboardScreen.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("Device not ready", dashboard.getStringExtra("Message"));
    }
}
