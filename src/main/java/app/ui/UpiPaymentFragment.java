/*
 * Runs the UPI wallet top-up screen. It creates the payment gateway client when a gateway key is
 * stored, binds the amount and UPI id fields, fetches service charges when the view is created,
 * and wires the proceed button to a deposit listener. initiatePayment sends a prepared body with
 * the user's bearer token and locks the button while UpiPaymentCallback waits for the reply. The
 * gateway's outcome arrives in onActivityResult under request code 241. There a success clears
 * both fields, and a failure or cancellation shows a dialog.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.razorpay.Razorpay;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.DebouncedClickListener;
import app.common2.SessionPreferences;
import app.data.model.Payment;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UpiPaymentFragment extends CallbackFragment {

    public static final String TAG = UpiPaymentFragment.class.getSimpleName();
    public TextInputEditText upiIdEdit, amountEdit;
    public ConstraintLayout rootLayout;
    public TextView chargeText, noteText;
    public ProgressBar progressBar;
    public Button proceedButton;
    public ArrayList<Payment> items = new ArrayList<>();
    public Payment selectedItem;
    /**
     * Stays null when the stored gateway key is blank or whitespace only.
     */
    public Razorpay razorpay;
    public Context context;

    public UpiPaymentFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_upi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // The instance is discarded; it is created with the activity before the static
        // getGatewayKey read. If that key were null, trim() would throw.
        new SessionPreferences(getActivity());
        String gateWayKey = SessionPreferences.getGatewayKey();
        if(!gateWayKey.trim().isEmpty()) {
            razorpay = new Razorpay(getActivity(), gateWayKey);
        }

        // context is taken from the same activity after the gateway client is created. Every later
        // request and dialog in this class uses it.
        context = getActivity();
        rootLayout = view.findViewById(R.id.rootConstraintLayout);
        TextInputLayout amountLayout = view.findViewById(R.id.txt_lyt_upi_edt_amount);
        amountEdit = view.findViewById(R.id.upi_edt_amount);
        TextInputLayout upiIdLayout = view.findViewById(R.id.txt_lyt_upi_edt_upi_id);
        upiIdEdit = view.findViewById(R.id.upi_edt_upi_id);
        chargeText = view.findViewById(R.id.upi_txt_charge_per);
        noteText = view.findViewById(R.id._note_1);
        proceedButton = view.findViewById(R.id.btnProceed);
        progressBar = view.findViewById(R.id.pbProgress);

        proceedButton.setOnClickListener(new DebouncedClickListener(new DepositClickListener2(UpiPaymentFragment.this)));

        try {
            new SessionPreferences(context);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer "+SessionPreferences.getUserToken());

            HashMap<String, String> params = new HashMap<>();

            String mURL = ApiUrls.pgChargesUrl;
            Log.e(TAG, "mURL: " + mURL);

            // Sent with 0 and an empty body, unlike initiatePayment's 1 and body.
            // ServiceChargeCallback gets the reply for this fragment. If the call throws, the
            // trace is only printed and no charges arrive.
            ApiClient.request(context, mURL, 0, "", params, headers, new ServiceChargeCallback(UpiPaymentFragment.this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes a body the caller has already built. The same string is also handed to
     * UpiPaymentCallback along with the fragment.
     */
    public static void initiatePayment(UpiPaymentFragment fragment, String mBody) {
        try {
            // Blanking and disabling the button before the request blocks repeat submissions while
            // the reply is pending.
            fragment.proceedButton.setText("");
            fragment.proceedButton.setEnabled(false);
            fragment.progressBar.setVisibility(View.VISIBLE);

            new SessionPreferences(fragment.context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer "+SessionPreferences.getUserToken());

            HashMap<String, String> params = new HashMap<>();

            Log.e(TAG, "initiatePayment Body: " + mBody);

            String mURL = ApiUrls.paymentInitiateUrl;

            Log.e(TAG, "mURL: " + mURL);

            ApiClient.request(fragment.context, mURL, 1, mBody, params, headers, new UpiPaymentCallback(fragment, mBody));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static bridge so code holding only the fragment reference can show a snackbar.
     */
    public static void showMessage(UpiPaymentFragment fragment, String s) {
        fragment.showSnackbar(s);
    }

    public final void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //dont have to do anything if the user taps on "OK" button
            }
        });
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 241 is handled; other codes only reach the super call above.
        if (requestCode == 241) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK the intent is read directly. "result" defaults to false when
                // absent, and "message" may be null.
                boolean result = data.getBooleanExtra("result", false);
                String message = data.getStringExtra("message");
                String msgDetail = "";
                if (result) {
                    amountEdit.setText("");
                    upiIdEdit.setText("");
                    AppUtils.showStatusDialog(context, "Payment Successful", message, 1);
                } else {
                    // Expects the message to be a prefix, a colon, then JSON. A message with no
                    // colon, or a null message, throws inside the try block, so the dialog below
                    // still shows, with no ids.
                    try {
                        // The limit of 2 keeps colons inside the JSON intact. For example, "Error:
                        // {\"error\":{\"metadata\":{\"payment_id\":\"p1\",\"order_id\":\"o1\"}}}"
                        // yields "Payment ID : p1\nOrder ID : o1".
                        String mInput = message.split(":", 2)[1].trim();
                        JSONObject obj = new JSONObject(mInput);
                        if (obj.has("error")) {
                            JSONObject error = obj.getJSONObject("error");

                            if (error.has("metadata")) {
                                JSONObject metaData = error.getJSONObject("metadata");

                                if (metaData.has("payment_id")) {
                                    msgDetail = "Payment ID : " + metaData.getString("payment_id");
                                }
                                if (metaData.has("order_id")) {
                                    // With only order_id present, msgDetail starts with a newline,
                                    // because it begins empty.
                                    msgDetail += "\nOrder ID : " + metaData.getString("order_id");
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AppUtils.showStatusDialog(context, "Payment Failed", msgDetail, 0);
                }
            } else {
                // Any result code other than RESULT_OK, including RESULT_CANCELED, is reported as
                // cancelled by the user.
                AppUtils.showStatusDialog(context, "Payment Failed", "Payment cancelled by you", 0);
            }
        }
    }

}
