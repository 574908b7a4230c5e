/*
 * Stand-in for Razorpay's Custom UI SDK (com.razorpay:customui is not on any public registry).
 * Only the members the app calls. The payment gateway is the backend stand-in's /razorpay
 * endpoints under the system property api.base.url: it lists the payment methods from its gateway
 * settings and answers a submitted payment, which stays unpaid (an error with payment and order id)
 * unless a test has marked the order paid. Card and VPA checks are computed here from the input.
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class Razorpay extends BaseRazorpay {
    private final String key;
    private final String gateway = System.getProperty("api.base.url", "https://api.razorpay.com") + "/razorpay";

    public Razorpay(Activity activity, String key) {
        this.key = key;
    }

    public void getPaymentMethods(PaymentMethodsCallback callback) {
        call("GET", "/methods?key_id=" + key, null, (code, body) -> {
            if (code == 200) callback.onPaymentMethodsReceived(body);
            else callback.onError(body);
        });
    }

    public String getBankLogoUrl(String bankCode) {
        return gateway + "/logos/bank/" + bankCode + ".png";
    }

    public String getWalletLogoUrl(String walletCode) {
        return gateway + "/logos/wallet/" + walletCode + ".png";
    }

    /** Luhn check over 12 to 19 digits. */
    public boolean isValidCardNumber(String number) {
        if (number == null || !number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }

    public String getCardNetwork(String number) {
        if (number == null) return "unknown";
        if (number.startsWith("4")) return "visa";
        if (number.matches("^(5[1-5]|2[2-7]).*")) return "mastercard";
        if (number.matches("^3[47].*")) return "amex";
        if (number.matches("^(60|65|81|82|508).*")) return "rupay";
        return "unknown";
    }

    public int getCardNetworkLength(String number) {
        return "amex".equals(getCardNetwork(number)) ? 15 : 16;
    }

    /** A VPA is handle@provider. */
    public void isValidVpa(String vpa, ValidateVpaCallback callback) {
        // This is checked on the spot against a pattern, and onFailure is never called. The SDK
        // asks Razorpay's servers, so a well-formed VPA that no bank knows passes here.
        callback.onResponse(vpa != null && vpa.matches("[A-Za-z0-9.\\-_]{2,256}@[A-Za-z]{2,64}"));
    }

    /** Sends the payment (order_id, amount, method and its details) to the gateway. */
    public void submit(JSONObject payload, PaymentResultListener listener) {
        // The payment is sent as one POST, whereas the SDK runs it in a WebView set on it.
        call("POST", "/payments?key_id=" + key, payload.toString(), (code, body) -> {
            if (code == 200) listener.onPaymentSuccess(new JSONObject(body).getString("razorpay_payment_id"));
            else listener.onPaymentError(code, body);
        });
    }

    private interface Answer { void on(int code, String body) throws Exception; }

    private void call(String method, String path, String body, Answer answer) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code;
            String text;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(gateway + path).openConnection();
                c.setRequestMethod(method);
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
                }
                code = c.getResponseCode();
                InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                if (in != null) in.transferTo(buf);
                text = buf.toString(StandardCharsets.UTF_8);
            } catch (Exception e) {
                code = 0;
                text = "{\"error\":{\"code\":\"NETWORK_ERROR\",\"description\":\"" + e.getMessage() + "\"}}";
            }
            int finalCode = code;
            String finalText = text;
            main.post(() -> {
                try {
                    answer.on(finalCode, finalText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }).start();
    }
}
