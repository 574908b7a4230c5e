/*
 * Stand-in for Razorpay's Custom UI SDK (com.razorpay:customui), which no public registry serves.
 * Only the members the app calls. See Razorpay.java.
 */
package com.razorpay;

public class BaseRazorpay {
    public interface PaymentMethodsCallback {
        void onPaymentMethodsReceived(String result);

        void onError(String error);
    }
}
