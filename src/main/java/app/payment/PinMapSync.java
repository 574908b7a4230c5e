package app.payment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.common2.Permissions;

/**
 * The payment SDK's entry for the app: one PaymentFlow on the shared controller, with the
 * permissions a card transaction needs and the reader check.
 */
public class PinMapSync {
    public Context context;
    public PaymentFlow paymentFlow;
    public String deviceAddress;
    public String userName;
    public String communicationMode;
    public String[] requiredPermissions = Permissions.devicePermissions;

    /**
     * Each new instance replaces the static activeFlow and the session's listener, so only the
     * newest flow receives session events.
     */
    public PinMapSync(Context context) {
        this.context = context;
        paymentFlow = new PaymentFlow(context);
        PaymentFlow.activeFlow = paymentFlow;
        PaymentFlow.session = PosApplication.getInstance(context);
        PaymentFlow.session.sessionListener = paymentFlow;
    }

    /** Bluetooth must be on for the reader; otherwise MD16 is reported. */
    public boolean verifyDevice() {
        // getDefaultAdapter returns null on devices without Bluetooth. That case counts as off and
        // also reports MD16.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            return true;
        }
        paymentFlow.showResult("verifyDevice", false, "MD16", paymentFlow.getErrorText("MD16"), "", "", null);
        return false;
    }
}
