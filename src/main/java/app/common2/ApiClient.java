package app.common2;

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
import com.android.volley.toolbox.Volley;

import app.connectivity.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Map;

/**
 * The main app's Volley client: every screen sends its requests through here and gets the answer
 * back on its ResponseCallback.
 */
public class ApiClient {
    public static RequestQueue requestQueue;

    /**
     * Nothing is queued when the connectivity check fails; the user gets a toast and an error
     * dialog instead, and the callback's onError is called. The headers map must be non-null, and
     * it is changed in place when the request is sent.
     */
    public static void request(Context context, String url, int method,
                               final String requestBody, final Map<String, String> params,
                               final Map<String, String> headers, final ResponseCallback callback) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            StringRequest request = new StringRequest(method, url, string -> {
                try {
                    Log.e("API Response : ", string);
                    if (callback != null)
                        callback.onSuccess(string);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                String errorMessage = "";
                if (error instanceof NoConnectionError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof NetworkError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    errorMessage = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errorMessage = "Parsing error! Please try again after some time!!";
                } else if (error instanceof TimeoutError) {
                    errorMessage = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e("n", "onErrorResponse: " + errorMessage);
                // When the server sent a body, the message parsed from it replaces the generic
                // text chosen above.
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
                public Map<String, String> getHeaders() {
                    if (!headers.containsKey("Authorization"))
                        headers.put("Authorization", "Bearer  null");
                    headers.put("Content-Type", "application/json");
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    1.0f));
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            requestQueue.add(request);
        } else {
            Toast.makeText(context, "No Internet Connection Found", Toast.LENGTH_SHORT).show();
            AppUtils.showStatusDialogByType(context, "", "No Internet Connection Found", "error");
            if (callback != null)
                callback.onError("No Internet Connection Found");
        }
    }

    /**
     * Sends one file as a multipart/form-data POST under fieldName (the KYC image and video
     * uploads). It uses the queue the screen's earlier requests made; the answer comes back on the
     * main thread like request's.
     */
    public void upload(String url, File file, long totalSize, String fieldName,
                       final Map<String, String> headers, final ResponseCallback callback) {
        final String boundary = "----evletix" + System.currentTimeMillis();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("utf-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                body.write(buffer, 0, length);
            }
            in.close();
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onError("Could not read the file");
            return;
        }
        Log.e("API Upload : ", url + " (" + totalSize + " bytes)");
        if (requestQueue == null) {
            if (callback != null)
                callback.onError("Cannot connect to Internet...Please check your connection!");
            return;
        }
        StringRequest request = new StringRequest(1, url, string -> {
            Log.e("API Response : ", string);
            if (callback != null)
                callback.onSuccess(string);
        }, error -> {
            String errorMessage = "The server could not be found. Please try again after some time!!";
            if (error.networkResponse != null && error.networkResponse.data != null) {
                errorMessage = ResponseParser.getErrorMessage(new String(error.networkResponse.data));
            }
            if (callback != null)
                callback.onError(errorMessage);
        }) {
            @Override
            public byte[] getBody() {
                return body.toByteArray();
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(request);
    }
}
