/* Stand-in for Razorpay Custom UI's VPA check callback (see Razorpay.java). */
package com.razorpay;

public interface ValidateVpaCallback {
    void onResponse(boolean valid);

    void onFailure();
}
