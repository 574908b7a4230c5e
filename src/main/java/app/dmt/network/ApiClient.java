/*
 * Sends one Volley string request with a JSON body and delivers the outcome to a StatusListener as
 * a string. Before queuing, it checks connectivity through NetworkUtils. On success the raw
 * response goes to onSuccess. On failure, a user-facing message is picked from the Volley error
 * type, replaced by ResponseParser's message when the server sent a body, and passed to onError. A
 * single static RequestQueue is created on first use and reused by later calls.
 */
package app.dmt.network;

import com.android.volley.toolbox.Volley;

import app.connectivity.NetworkUtils;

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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ApiClient {

    public static RequestQueue requestQueue;

    public static String TAG = ApiClient.class.getSimpleName();

    /**
     * type is a Volley Request.Method constant and jsonRequest becomes the raw body. map is the
     * caller's own header map, which getHeaders modifies in place.
     */
    public static void sendRequest(Context cxt, final String url, int type, final String jsonRequest, final Map<String, String> params, Map map,
            final StatusListener listener ) {

        // When this check fails nothing is queued; a short toast is shown and the listener is
        // told of the error.
        if (NetworkUtils.isNetworkAvailable(cxt)) {
            Request<String> request = new StringRequest(type, url,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Exceptions thrown by the listener are caught and printed here rather
                            // than reaching Volley.
                            try {
                                Log.e("API Response : ", response);
                                if (listener != null)
                                    listener.onSuccess(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The message stays empty if the error matches none of the types
                            // below. The checks run in order and the first match wins.
                            String response = "";

                            if (error instanceof NetworkError)
                                response = "Cannot connect to Internet...Please check your connection!";
                            else if (error instanceof ServerError)
                                response = "The server could not be found. Please try again after some time!!";
                            else if (error instanceof AuthFailureError)
                                response = "Cannot connect to Internet...Please check your connection!";
                            else if (error instanceof ParseError)
                                response = "Parsing error! Please try again after some time!!";
                            else if (error instanceof NoConnectionError)
                                response = "Cannot connect to Internet...Please check your connection!";
                            else if (error instanceof TimeoutError)
                                response = "Connection TimeOut! Please check your internet connection.";

                            Log.e(TAG, "onErrorResponse: " + response);
                            NetworkResponse networkResponse = error.networkResponse;
                            // When the server replied with a body, the parsed message replaces the
                            // type-based text. For example, a ServerError carrying a body reports
                            // what ResponseParser extracts instead of the generic server message.
                            if (networkResponse != null && networkResponse.data != null) {
                                // The bytes are decoded with the platform default charset, not any
                                // charset the response declares.
                                String data = new String(error.networkResponse.data);
                                Log.e(TAG, "onErrorResponse: " + data);
                                response = ResponseParser.getErrorMessage(data);
                            }
                            if (listener != null)
                                listener.onError(response);
                        }
                    }) {

                @Override
                public byte[] getBody() {
                    try {
                        // A null jsonRequest sends no body; otherwise the string is encoded as
                        // UTF-8 bytes.
                        return jsonRequest == null ? null : jsonRequest.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", jsonRequest, "utf-8");
                        return null;
                    }
                }

                @Override
                public Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map getHeaders() {
                    // An Authorization header supplied by the caller is kept, and only a missing
                    // one is filled in.
                    if (!map.containsKey("Authorization")) {

                        map.put("Authorization", "Bearer " + "null");

                    }

                    // Both headers are written on every call and overwrite any caller values under
                    // these names; the first comes from a stored preference.
                    map.put("x-data-enc-cred", PrefsHelper.prefs.getString("user_random", ""));
                    map.put("Content-Type", "application/json");

                    // Only header names are logged; values may carry credentials
                    for (Object s : map.keySet()) {

                        Log.e(TAG, "getHeaders: " + s + " ");


                    }
                    return map;
                }

                @Override
                public String getBodyContentType() {
                    // Declares the body type that matches the UTF-8 encoding in getBody.
                    return "application/json; charset=utf-8";
                }


            };
            // Sets a 40000 ms timeout with 0 retries, so the request is tried once and fails with
            // a TimeoutError after about 40 seconds without a response.
            request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The queue is created from the first Context seen, and later calls reuse it whatever
            // Context they pass.
            if(requestQueue==null)
            requestQueue = Volley.newRequestQueue(cxt);
            requestQueue.add(request);

        } else {
            Toast.makeText(cxt, "No Internet Connection Found", Toast.LENGTH_SHORT).show();
            // If the listener is null, the toast is the only signal of the failure.
            if (listener != null)
                listener.onError("No Internet Connection Found");
        }
    }

}
