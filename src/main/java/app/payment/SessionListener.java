package app.payment;

import org.json.JSONObject;

/**
 * Receives the host's answer to each step of the payment flow.
 */
public interface SessionListener {
    void handleSuccess(JSONObject response, PosApp.TransactionType type);

    void handleFailure(JSONObject response, PosApp.TransactionType type);
}
