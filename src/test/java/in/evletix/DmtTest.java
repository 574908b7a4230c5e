package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.dmt.resources.AppIds;
import app.dmt.ui.BeneficiaryRegistrationFragment;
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
        grid.getLayoutManager().findViewByPosition(3).performClick();
        return start(DMTDashboard.class, nextStarted());
    }

    /** Waits until the current tab shows a fragment of the type. */
    static <T extends Fragment> T shown(DMTDashboard dmt, Class<T> type) {
        waitFor(() -> type.isInstance(dmt.getSupportFragmentManager().findFragmentById(AppIds.content_frame)));
        return type.cast(dmt.getSupportFragmentManager().findFragmentById(AppIds.content_frame));
    }

    static <T extends Fragment> T dialog(DMTDashboard dmt, Class<T> type) {
        waitFor(() -> dmt.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(dmt.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    static void tapDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle(100);
    }

    static void text(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    @Test
    public void newSenderRegistersWithOtpAndOpensTheSenderDashboard() {
        DMTDashboard dmt = open();
        SenderNumberFragment home = shown(dmt, SenderNumberFragment.class);
        waitFor(() -> home.channelList.getAdapter() != null && home.channelList.getAdapter().getItemCount() == 2);
        text(home.getView(), AppIds.dmt_reg_edt_mobile, "12345");
        home.registerButton.performClick();
        idle(100);
        assertTrue(texts(dmt).contains("Please enter valid mobile"));
        assertFalse(BackendStub.requests().stream().anyMatch(r -> r.contains("is-sender-registered")));

        text(home.getView(), AppIds.dmt_reg_edt_mobile, "9123400000");
        home.registerButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tapDialog(AppIds.btnOkay);
        SenderRegistrationFragment form = shown(dmt, SenderRegistrationFragment.class);
        text(form.getView(), AppIds.dth_new_reg_edt_first_name, "Kiran");
        text(form.getView(), AppIds.dth_new_reg_edt_name, "Rao");
        text(form.getView(), AppIds.dth_new_reg_edt_address, "4 Lake View Road");
        form.getView().findViewById(AppIds.btnDmtNewRegistration).performClick();
        VerifyMobileDialog otp = dialog(dmt, VerifyMobileDialog.class);
        otp.otpInput.setText(Dmt.otp("9123400000", "Channel 1", null));
        otp.verifyButton.performClick();
        idle(500);
        // The sender dashboard loads the new sender and goes on to the first beneficiary, with the channel's limit.
        BeneficiaryRegistrationFragment add = shown(dmt, BeneficiaryRegistrationFragment.class);
        assertEquals("REGISTERED", Dmt.sender("9123400000", "Channel 1").optString("status"));
        assertTrue(BackendStub.requests().contains("POST /api/remittance/sender-balance/9123400000"));
        assertEquals("25000.0", add.txtUserLimit.getText().toString());
    }

    /** Looks the sender up on the home tab (first channel) and waits for the sender dashboard. */
    static SenderDashboardFragment sender(DMTDashboard dmt, String mobile) {
        SenderNumberFragment home = shown(dmt, SenderNumberFragment.class);
        waitFor(() -> home.channelList.getAdapter() != null && home.channelList.getAdapter().getItemCount() == 2);
        text(home.getView(), AppIds.dmt_reg_edt_mobile, mobile);
        home.registerButton.performClick();
        return shown(dmt, SenderDashboardFragment.class);
    }

    /** Waits for the service charge to be shown and confirms it. */
    static void confirmCharge(DMTDashboard dmt) {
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
        waitFor(() -> banks.recyclerView.getAdapter() != null && banks.recyclerView.getAdapter().getItemCount() == 3);
        idle(100);
        DashboardTest.tap(banks.recyclerView, 1);
        idle(100);
        shadowOf(dmt).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("HDFC0004321", add.etIfsc.getText().toString());
        add.etAccountNo.setText("987654321098");
        add.btnValidate.performClick();
        waitFor(() -> add.etAccountHolderName.getText().toString().equals("Rahul Gupta"));
        add.etMobileNumber.setText("9898989898");
        add.etAmount.setText("1200");
        add.btnSubmit.performClick();
        confirmCharge(dmt);
        VerifyMobileDialog otp = dialog(dmt, VerifyMobileDialog.class);
        otp.otpInput.setText(Dmt.otp("9812345671", "Channel 1", "B2"));
        otp.verifyButton.performClick();
        TransactionReceiptFragment receipt = dialog(dmt, TransactionReceiptFragment.class);
        waitFor(() -> receipt.amountView.getText().toString().equals("1200.0"));
        assertEquals("Your transaction was successful", receipt.subtitleView.getText().toString());
        assertEquals(2500.75 - 1200 - 12, BackendStub.user("101").optDouble("balance"), 0.001);
        assertEquals(1200, Dmt.sender("9812345671", "Channel 1").optDouble("used"), 0.001);
    }
}
