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

    static DashboardScreen dashboard;

    /** Logs in, taps the dashboard's grid tile (0 mobile, 1 DTH) and starts the hub it opens. */
    static MobileRechargeDashboard hub(int tile) throws Exception {
        dashboard = DashboardTest.dashboard();
        RecyclerView grid = dashboard.findViewById(R.id.rvQuickActions);
        grid.getLayoutManager().findViewByPosition(tile).performClick();
        Intent next = nextStarted();
        Class<? extends MobileRechargeDashboard> type = Class.forName(next.getComponent().getClassName()).asSubclass(MobileRechargeDashboard.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The fragment the hub shows after selecting the tab. */
    static Fragment tab(MobileRechargeDashboard hub, int index) {
        hub.tabLayout.getTabAt(index).select();
        idle(500);
        return hub.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a button past the 5 s click throttle and lets its 400 ms delay run. */
    static void tap(View button) {
        idle(5000);
        button.performClick();
        idle(500);
    }

    static double balance() {
        return BackendStub.user("9876543210").optDouble("balance");
    }

    @Test
    public void mobileRechargeFillsOperatorAndPlanDebitsTheBalanceAndRefusesBadInput() throws Exception {
        MobileRechargeDashboard hub = hub(0);
        MobileRechargeFragment form = (MobileRechargeFragment) tab(hub, 0);
        View recharge = form.btnRecharge;

        form.etMobile.setText("98765");
        tap(recharge);
        awaitText(hub, "Please enter valid mobile");
        form.etMobile.setText("9000000000");
        waitFor(() -> BackendStub.requests().contains("GET /api/Recharge/mobile-operator-circle-get/9000000000"));
        tap(recharge);
        awaitText(hub, "Select operator");
        form.etMobile.setText("9876500001");
        waitFor(() -> "Airtel".equals(MobileRechargeFragment.etOperator.getText().toString()));
        assertEquals("Delhi NCR", MobileRechargeFragment.etCircle.getText().toString());
        MobileRechargeFragment.etAmount.setText("0");
        tap(recharge);
        awaitText(hub, "Please enter valid amount");
        assertFalse(BackendStub.requests().contains("POST /api/Recharge/recharge-details-save"));

        MobileRechargeFragment.etAmount.setText("5000");
        tap(recharge);
        awaitText(hub, "Insufficient wallet balance");
        assertEquals(2500.75, balance(), 0.001);

        form.getView().findViewById(R.id.btn_browse_plan).performClick();
        idle(100);
        PlanBottomSheetFragment sheet = (PlanBottomSheetFragment) form.getChildFragmentManager().findFragmentByTag(MobileRechargeFragment.TAG);
        waitFor(() -> sheet.tabLayout.getTabCount() == 3);
        assertEquals("Unlimited", ((TextView) sheet.tabLayout.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Talktime", ((TextView) sheet.tabLayout.getTabAt(2).getCustomView()).getText().toString());
        idle(500);
        RecyclerView plans = ((PlanListFragment) sheet.pagerAdapter.fragments.get(0)).recyclerView;
        plans.getLayoutManager().findViewByPosition(1).performClick();
        idle(500);
        assertEquals("719", MobileRechargeFragment.etAmount.getText().toString());

        tap(recharge);
        awaitText(hub, "Recharge Successful");
        assertEquals(1781.75, balance(), 0.001);
        assertEquals(1781.75, new UserDao(hub).getUser().balance, 0.001);
        assertEquals("", form.etMobile.getText().toString());
        assertEquals("", MobileRechargeFragment.etAmount.getText().toString());
        DashboardTest.controller.pause().resume();
        awaitText(dashboard, "1781.75");
    }
}
