/*
 * Builds one payment JSON from the intent extras and submits it to the Razorpay SDK with the
 * session's gateway key. This activity is the SDK's result listener. onPaymentSuccess and
 * onPaymentError both end in finishWith, and so do exceptions raised while building or submitting
 * the payment.
 */
package in.evletix.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.razorpay.PaymentResultListener;
import com.razorpay.Razorpay;

import app.common2.SessionPreferences;

import org.json.JSONObject;

/**
 * Pays a top-up order through the gateway (Razorpay Custom UI) with the details the route sends:
 * OrderID, TransactionID, Amount (rupees), Method ("card", "upi", "netbanking" or "wallet") and the
 * card, VPA, bank or wallet. Returns RESULT_OK with "result" (paid or not) and "message": the
 * payment id, or "code: error JSON" when the gateway refuses the payment.
 */
public class PaymentsActivity extends AppCompatActivity implements PaymentResultListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        try {
            // An instance is created with this context before the static gateway key read below.
            new SessionPreferences(this);
            // Rupees become paise. For example, "149.50" gives 14950, and Math.round turns 0.29 *
            // 100 = 28.999999999999996 into 29. A missing or non-numeric Amount throws, and the
            // catch reports it.
            JSONObject payment = new JSONObject()
                    .put("amount", Math.round(Double.parseDouble(extras.getString("Amount")) * 100))
                    .put("currency", "INR")
                    .put("order_id", extras.getString("OrderID"))
                    .put("method", extras.getString("Method"))
                    .put("notes", new JSONObject().put("transaction_id", extras.getString("TransactionID")));
            // A null Method throws here and is reported through the catch. A method not listed
            // adds no extra fields.
            switch (extras.getString("Method")) {
                case "card":
                    payment.put("card[name]", extras.getString("CardName"))
                            .put("card[number]", extras.getString("CardNumber"))
                            .put("card[expiry_month]", extras.getString("CardExpiryMonth"))
                            .put("card[expiry_year]", extras.getString("CardExpiryYear"))
                            .put("card[cvv]", extras.getString("CardCVV"));
                    break;
                case "upi":
                    payment.put("vpa", extras.getString("VPA"));
                    break;
                case "netbanking":
                    payment.put("bank", extras.getString("Bank"));
                    break;
                case "wallet":
                    payment.put("wallet", extras.getString("Wallet"));
                    break;
            }
            // The SDK reports the outcome through this activity's onPaymentSuccess or
            // onPaymentError.
            new Razorpay(this, SessionPreferences.getGatewayKey()).submit(payment, this);
        } catch (Exception e) {
            // Local failures use code 0 and wrap the exception message in the same error JSON
            // shape the gateway uses.
            onPaymentError(0, "{\"error\":{\"description\":\"" + e.getMessage() + "\"}}");
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        finishWith(true, "Payment id " + razorpayPaymentId);
    }

    @Override
    public void onPaymentError(int code, String description) {
        finishWith(false, code + ": " + description);
    }

    /**
     * Both outcomes finish with RESULT_OK, so the caller must read "result" to tell success from
     * failure.
     */
    private void finishWith(boolean result, String message) {
        Intent data = new Intent();
        data.putExtra("result", result);
        data.putExtra("message", message);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
