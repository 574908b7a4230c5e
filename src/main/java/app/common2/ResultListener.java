/*
 * Callbacks through which PaymentHandler reports results, status updates and errors.
 */
package app.common2;

public interface ResultListener
{
    public void onResult(String message);
    public void onStatus(String status);
    public void onError(String error);
}
