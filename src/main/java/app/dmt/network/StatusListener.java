/*
 * Receives either a response string on success or an error message.
 */
package app.dmt.network;

public interface StatusListener {
    void onSuccess(String response);
    void onError(String message);


}
