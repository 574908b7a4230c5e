/*
 * Reaches the service packs screen from the dashboard's Book Now card and its quick-action tile,
 * checking which tab each opens and that product details survive a re-creation. buy() finds a
 * product row by its visible name, opens its details dialog, presses a buy button and returns
 * whichever dialog replaces the details. A money purchase lowers the agent's balance in
 * BackendStub, coin purchases spend coins until too few are left, and the purchased tab then lists
 * both bought packs in order.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.ui.AlreadyPurchasedFragment;
import backend.BackendStub;
import in.evletix.activity.AddServiceScreen;
import in.evletix.activity.DashboardScreen;

/** Service packs from the dashboard: the tab each entry opens, buying with money and with coins. */
public class ServicePacksTest extends AppTest {

    /** Opens the row's details and taps one of its buy buttons; answers the dialog that follows. */
    static Dialog buy(AddServiceScreen screen, String name, int button) {
        RecyclerView list = screen.findViewById(R.id.rvProduct);
        // Rows exist only once the list is visible and has children. Only rows currently on screen
        // are searched, so the named product must be among them.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvProductName)).getText()))
                row.findViewById(R.id.btnViewProduct).performClick();
        }
        idle(100);
        Dialog details = ShadowDialog.getLatestDialog();
        // The button id chooses the payment: btnBuyAmount pays with money and btnBuyCoin with
        // coins.
        details.findViewById(button).performClick();
        // Returns once a new dialog has replaced the details, which is the purchase's result or
        // its message.
        waitFor(() -> ShadowDialog.getLatestDialog() != details);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void buysAServiceWithMoneyAndAComboWithCoinsButNotWithTooFewCoins() throws Exception {
        DashboardScreen dashboard = DashboardTest.dashboard();
        dashboard.findViewById(R.id.btnBookNowBizPocket).performClick();
        ActivityController<AddServiceScreen> productsScreen = Robolectric.buildActivity(AddServiceScreen.class, nextStarted()).setup();
        AddServiceScreen products = productsScreen.get();
        // NavPos 1 from Book Now selects tab 1.
        assertEquals(1, products.tabLayout.getSelectedTabPosition());
        awaitText(products, "Biz Pocket");
        // A product's details stay open when the screen is re-created, as on rotation.
        ((RecyclerView) products.findViewById(R.id.rvProduct)).getChildAt(0).findViewById(R.id.btnViewProduct).performClick();
        idle(100);
        Dialog beforeRotation = ShadowDialog.getLatestDialog();
        // recreate() destroys and rebuilds the activity as a configuration change does. The
        // details dialog shown afterwards must be a new instance.
        productsScreen.recreate();
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog() != beforeRotation && ShadowDialog.getLatestDialog().isShowing());

        ((RecyclerView) dashboard.findViewById(R.id.rvQuickActions)).getLayoutManager().findViewByPosition(7).performClick();
        AddServiceScreen screen = start(AddServiceScreen.class, nextStarted());
        assertEquals(0, screen.tabLayout.getSelectedTabPosition());
        Dialog done = buy(screen, "AEPS Activation", R.id.btnBuyAmount);
        awaitText(screen, "AEPS Activation purchased for Rs 499.0");
        // The 2500.75 balance shown on the dashboard less the 499 price leaves 2001.75.
        assertEquals(2001.75, BackendStub.user("9876543210").getDouble("balance"), 0.001);
        done.findViewById(R.id.btnHome).performClick();
        // After Home the list loads again without the bought AEPS Activation pack.
        waitFor(() -> !texts(screen).contains("AEPS Activation") && texts(screen).contains("DMT Activation"));

        screen.tabLayout.getTabAt(2).select();
        buy(screen, "Starter Combo", R.id.btnBuyCoin).findViewById(R.id.btnHome).performClick();
        // Starter Combo leaves the agent 2 coins. That is too few for Pro Combo, which is refused
        // without spending any.
        assertEquals(2, BackendStub.user("9876543210").getInt("coins"));
        buy(screen, "Pro Combo", R.id.btnBuyCoin);
        awaitText(screen, "Insufficient coins");
        assertEquals(2, BackendStub.user("9876543210").getInt("coins"));

        // The purchased tab's list as loaded (its shimmer, which gates showing it, runs only 2 s under Robolectric).
        screen.tabLayout.getTabAt(3).select();
        AlreadyPurchasedFragment purchased = (AlreadyPurchasedFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Waits on the fragment's loaded products rather than on rows drawn on screen.
        waitFor(() -> purchased.products.size() == 2);
        assertEquals("AEPS Activation", purchased.products.get(0).name);
        assertEquals("Starter Combo", purchased.products.get(1).name);
    }
}
