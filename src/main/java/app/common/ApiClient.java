/*
 * Sends one HTTP request through Volley with a JSON content type and reports the outcome to a
 * ResultCallback as a string. sendRequest first checks connectivity; when offline it shows a toast
 * and a status dialog and calls onError without queuing anything. Otherwise it builds a
 * StringRequest whose overrides supply a UTF-8 body and fill in the caller's header map. It then
 * sets a 20-second, no-retry policy and adds the request to a static RequestQueue shared by every
 * call. On failure the message comes from the error type, or from the server's reply body when
 * there is one.
 */
package app.common;

import com.android.volley.toolbox.Volley;
import app.connectivity.NetworkUtils;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ApiClient {
    /**
     * Created from the context of the first call that passes the connectivity check, then reused
     * by every later call; null until that first call.
     */
    public static RequestQueue requestQueue;

    /**
     * Nothing is queued when the connectivity check fails; the user gets a toast and an error
     * dialog instead, and the callback's onError is called. The headers map must be non-null, and
     * it is changed in place when the request is sent.
     */
    public static void sendRequest(Context context, String url, int method,
                                   final String requestBody, final Map<String, String> params,
                                   final Map headers, final ResultCallback callback) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            StringRequest request = new StringRequest(method, url, string -> {
                // Any exception thrown by onSuccess is caught and printed here, so a failing
                // callback does not reach the error listener below.
                try {
                    Log.e("API Response : ", string);
                    if (callback != null)
                        callback.onSuccess(string);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                // Starts empty, so an error type not listed below yields an empty message unless
                // the response body supplies one.
                String errorMessage = "";
                if (error instanceof NetworkError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    errorMessage = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errorMessage = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    errorMessage = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e("n", "onErrorResponse: " + errorMessage);
                // A reply body takes precedence: when the error carries one, the category message
                // chosen above is replaced by whatever ResponseParser.getErrorMessage returns for
                // that body, so a ServerError with a body reports the parsed text rather than the
                // fixed sentence.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String json = new String(error.networkResponse.data);
                    Log.e("n", "onErrorResponse: " + json);
                    errorMessage = ResponseParser.getErrorMessage(json);
                }
                if (callback != null)
                    callback.onError(errorMessage);
            }) {
                @Override
                public byte[] getBody() {
                    try {
                        // A null requestBody yields a null body, so the request goes out without
                        // content; otherwise the string is encoded as UTF-8.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.e(
                                "Unsupported Encoding while trying to get the bytes of %s using %s",
                                requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map getHeaders() {
                    // Writes into the caller's map: Authorization is added only when absent, while
                    // Content-Type is overwritten on every call, so a map reused across requests
                    // keeps both entries afterwards.
                    if (!headers.containsKey("Authorization"))
                        headers.put("Authorization", "Bearer  null");
                    headers.put("Content-Type", "application/json");
                    for (Object key : headers.keySet()) {
                        // keep the bearer token out of the log
                        Object o = "Authorization".equals(key) ? "<redacted>" : headers.get(key);
                        Log.e("n", "getHeaders: " + key + " - " + o + " ");
                    }
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // 20000 ms timeout, 0 retries, backoff multiplier 1.0: a request with no reply fails
            // with TimeoutError after about 20 seconds and is never resent.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    1.0f));
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(request);
        } else {
            // AppUtils.showStatusDialog casts context to Activity, so offline calls need an
            // Activity context.
            Toast.makeText(context, "No Internet Connection Found", Toast.LENGTH_SHORT).show();
            AppUtils.showStatusDialog(context, "", "No Internet Connection Found", "error");
            if (callback != null)
                callback.onError("No Internet Connection Found");
        }
    }
}
