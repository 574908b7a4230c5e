/*
 * Reports the outcome of an operation as a success or error string.
 */
package app.common;

public interface ResultCallback {

    public void onSuccess(String result);

    public void onError(String result);

}
