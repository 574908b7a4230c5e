/*
 * Delivers either a JSON string result or an error message.
 */
package app.util;

public interface ResultCallback {
    public void onResult(String jsonString);
    public void onError(String errorMessage);
}
