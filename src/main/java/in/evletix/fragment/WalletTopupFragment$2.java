/*
 * Provides a Razorpay payment-methods callback whose two methods ignore their string argument and
 * call ScreenTitleFragment.getScreenTitle, discarding the result.
 */
package in.evletix.fragment;

import com.razorpay.BaseRazorpay;

import app.ui.ScreenTitleFragment;

// Both callbacks end by throwing a NullPointerException.
public class WalletTopupFragment$2 implements BaseRazorpay.PaymentMethodsCallback {

    @Override
    public void onError(String s) {
        ScreenTitleFragment.getScreenTitle();
        throw null;
    }

    @Override
    public void onPaymentMethodsReceived(String s) {
        try {
            ScreenTitleFragment.getScreenTitle();
        } catch (Exception ex) {
            ex.printStackTrace();
            // If getScreenTitle throws, the stack trace is printed and the method returns before
            // reaching the throw.
            return;
        }
        throw null;
    }
}
