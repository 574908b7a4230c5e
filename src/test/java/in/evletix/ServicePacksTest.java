package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStub;
import in.evletix.activity.AddServiceScreen;
import in.evletix.activity.DashboardScreen;

/** Service packs from the dashboard: the tab each entry opens, buying with money and with coins. */
public class ServicePacksTest extends AppTest {

    /** Opens the row's details and taps one of its buy buttons; answers the dialog that follows. */
    static Dialog buy(AddServiceScreen screen, String name, int button) {
        RecyclerView list = screen.findViewById(R.id.rvProduct);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvProductName)).getText()))
                row.findViewById(R.id.btnViewProduct).performClick();
        }
        idle(100);
        Dialog details = ShadowDialog.getLatestDialog();
        details.findViewById(button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != details);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void buysAServiceWithMoneyAndAComboWithCoinsButNotWithTooFewCoins() throws Exception {
        DashboardScreen dashboard = DashboardTest.dashboard();
        dashboard.findViewById(R.id.btnBookNowBizPocket).performClick();
        AddServiceScreen products = start(AddServiceScreen.class, nextStarted());
        assertEquals(1, products.tabLayout.getSelectedTabPosition());
        awaitText(products, "Biz Pocket");

        ((RecyclerView) dashboard.findViewById(R.id.rvQuickActions)).getLayoutManager().findViewByPosition(7).performClick();
        AddServiceScreen screen = start(AddServiceScreen.class, nextStarted());
        assertEquals(0, screen.tabLayout.getSelectedTabPosition());
        Dialog done = buy(screen, "AEPS Activation", R.id.btnBuyAmount);
        awaitText(screen, "AEPS Activation purchased for Rs 499.0");
        assertEquals(2001.75, BackendStub.user("9876543210").getDouble("balance"), 0.001);
        done.findViewById(R.id.btnHome).performClick();
        waitFor(() -> !texts(screen).contains("AEPS Activation") && texts(screen).contains("DMT Activation"));

        screen.tabLayout.getTabAt(2).select();
        buy(screen, "Starter Combo", R.id.btnBuyCoin).findViewById(R.id.btnHome).performClick();
        assertEquals(2, BackendStub.user("9876543210").getInt("coins"));
        Dialog refused = buy(screen, "Pro Combo", R.id.btnBuyCoin);
        awaitText(screen, "Insufficient coins");
        assertEquals(2, BackendStub.user("9876543210").getInt("coins"));
        refused.findViewById(R.id.btnHome).performClick();
        // Closes the details as its back arrow does, before the next tab.
        ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments().get(0)).dismiss();

        screen.tabLayout.getTabAt(3).select();
        awaitText(screen, "Starter Combo");
        assertTrue(texts(screen).contains("AEPS Activation"));
        assertFalse(texts(screen).contains("Pro Combo"));
    }
}
