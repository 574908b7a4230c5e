/*
 * Declares the operations a payment component exposes: starting a transaction, reporting its
 * outcome, formatting amounts, looking up saved name, password and error text, and checking
 * readiness and connectivity.
 */
package app.payment;

import org.json.JSONObject;

/**
 * The payment SDK's facade as the app calls it.
 */
public interface OfflineListener {
    void showResult(String serviceName, Boolean success, String responseCode, String message, String transactionId, String amount, JSONObject body);

    void processTransaction(String orderId, Double amount, Double cashback, String shipperId, String countryCode);

    boolean isReady();

    String formatAmount(Double amount);

    String getSavedPassword();

    String getSavedName();

    String getErrorText(String errorCode);

    boolean isOnline();
}
