/* Stand-in for Razorpay Custom UI's payment result listener (see Razorpay.java). */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String description);
}
