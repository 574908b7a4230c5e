package app.common2;

/**
 * Receives the outcome of a request made through ApiClient: the response body, or an error message.
 */
public interface ResponseCallback {

    /**
     * The text is the whole response body, in the form the ResponseParser helpers take.
     */
    public void onSuccess(String response);

    public void onError(String message);

}
