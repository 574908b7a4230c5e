/*
 * Sends one HTTP request through a single Volley queue shared by all callers, then hands the
 * response text or an error message to a ResultCallback. When the connectivity check fails,
 * nothing is queued and the callback gets a fixed message instead. Each request sends the JSON
 * text as a UTF-8 body, and its headers are built by adding entries to the caller's map. On
 * failure a message is first chosen by error type, then replaced by whatever ResponseParser
 * extracts from the server's body, if one came back.
 */
package app.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

public class ApiClient {

    /**
     * Static and shared by every call; it stays null until the first request made with a
     * connection, and this class never resets it.
     */
    public static RequestQueue requestQueue;
    public static String logTag = "m";

    /**
     * mapHeader must be non-null and writable, because getHeaders adds entries to it directly; the
     * caller's map is changed, and a reused map keeps earlier entries. jsonParams may be null,
     * giving no body. callback may be null, in which case results are dropped.
     */
    public static void sendRequest(Context context, final String url, final int method,
                         final String jsonParams, final Map<String, String> params, Map mapHeader, final ResultCallback callback) {
        // only send when a network connection is available
        if (app.connectivity.NetworkUtils.isNetworkAvailable(context)) {
            // Exceptions thrown by callback.onResult are caught and printed here, so they never
            // reach Volley.
            Request<String> strReq = new StringRequest(method, url, j -> {
                try {
                    Log.e("API Response : ", j);
                    if (callback != null) {
                        callback.onResult(j);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                // Starts empty, so an error of a type not listed below reaches onError as an empty
                // string unless the server sent a body. NoConnectionError is tested before
                // NetworkError because in Volley it is a subclass of NetworkError.
                String errorMessage = "";
                if (error instanceof NoConnectionError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    errorMessage = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errorMessage = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NetworkError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    errorMessage = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e(logTag, "onErrorResponse: " + errorMessage);

                // A server body, when present, overrides the type-based message, so the callback
                // gets whatever ResponseParser.parseErrorMessage extracts, even for a ServerError.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    // Decodes with the platform default charset, which need not be UTF-8.
                    String json = new String(response.data);
                    Log.e("m", "onErrorResponse: " + json );
                    errorMessage = ResponseParser.parseErrorMessage(json);
                }
                if (callback != null) {
                    callback.onError(errorMessage);
                }
            }) {

                @Override
                public byte[] getBody() {
                    byte[] body = null;
                    try {
                        // A null jsonParams yields a null body. UTF-8 is a standard charset on
                        // Java, so the catch branch is not expected to run.
                        body = jsonParams == null ? null : jsonParams.getBytes("utf-8");
                    } catch (final UnsupportedEncodingException uee) {
                        VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s",
                                jsonParams, "utf-8");
                    }
                    return body;
                }

                @Override
                public Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map getHeaders() {
                    Map headers = mapHeader;
                    if (!headers.containsKey("Authorization")) {
                        String token = "null";
                        headers.put("Authorization", "Bearer " + token);
                    }
                    // PreferenceStore.prefs must be set before any request is sent; a missing
                    // "user_random" entry sends an empty header value. Content-Type is then forced
                    // to JSON, replacing any value the caller supplied.
                    headers.put("x-data-enc-cred", PreferenceStore.prefs.getString("user_random", ""));
                    headers.put("Content-Type", "application/json");

                    // Only header names are logged, not their values.
                    Set<String> headers2 = headers.keySet();
                    for (Object key : headers2) {
                        Log.e(logTag, "getHeaders: " + key);
                    }
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            // One attempt of up to 40000 ms: zero retries and a backoff multiplier of 1.0, so a
            // slow server ends the request after 40 seconds.
            int timeoutInMillis = 40000;
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    timeoutInMillis,
                    0,
                    1.0f));

            // the request queue is created once and reused
            if (requestQueue == null) {
                requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
            }
            // Without a connection no request is queued; a toast is shown and the callback is
            // told of the error.
            requestQueue.add(strReq);
        } else {
            // onError receives the same text the toast shows.
            Toast.makeText(context, "No Internet Connection Found", Toast.LENGTH_SHORT).show();
            if (callback != null) callback.onError("No Internet Connection Found");
        }
    }
}
