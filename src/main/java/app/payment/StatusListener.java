/*
 * Single-method callback through which a result is delivered as a string.
 */
package app.payment;

public interface StatusListener {

    void onResult(String result);

}
