/*
 * Card payment screen. On view creation it reads the gateway key, adds checks to the card number
 * and expiry fields, and requests charge rates through CardChargeCallback. initiatePayment
 * disables the proceed button and sends the prepared body. PaymentResponseCallback2 re-enables the
 * button and, on success, starts PaymentsActivity with request code 241. That activity's result
 * comes back to onActivityResult, which either clears the inputs or shows the failure ids.
 * findItemByCode searches items by status code.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.razorpay.Razorpay;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.DebouncedClickListener;
import app.common2.SessionPreferences;
import app.data.model.Address2;
import app.data.model.Payment;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class CardPaymentFragment extends CallbackFragment {
    public String logTag = CardPaymentFragment.class.getSimpleName();
    public Context context;
    public ConstraintLayout rootLayout;

    /**
     * PaymentResponseCallback2 reads the card extras from this field, so it must be non-null
     * before a successful initiate reply arrives.
     */
    public Address2 wallet;
    public Payment selectedItem;
    /**
     * Starts empty; findItemByCode searches it.
     */
    public ArrayList<Payment> items = new ArrayList<>();

    /**
     * Stays null when the stored gateway key is blank or only spaces.
     */
    public Razorpay razorpay;
    public TextView chargeText;
    public Button proceedButton;
    public ProgressBar progressBar;
    public MaterialTextView titleText;

    /**
     * Boxed flag that defaults to false. onCreate replaces it from the "isDebit" argument, and
     * onViewCreated reads it to choose the title.
     */
    public Boolean isDebit = false;

    public TextView noteText;

    /**
     * Input fields of this instance's view; onActivityResult clears them through these references.
     */
    public TextInputEditText cardNumberField;
    public TextInputEditText nameField;
    public TextInputEditText expiryField;
    public TextInputEditText cvvField;
    public TextInputEditText amountField;

    public CardPaymentFragment() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 241 is the request code that PaymentResponseCallback2 uses to start PaymentsActivity, so
        // only that activity's result is handled here.
        if (requestCode == 241) {
            if (resultCode == Activity.RESULT_OK) {
                // The "result" extra decides success and defaults to false when absent. The
                // "message" extra is shown as is on success and parsed on failure.
                boolean carryOn = data.getBooleanExtra("result", false);
                String message = data.getStringExtra("message");
                // Stays empty unless the failure JSON carries metadata ids, so a failure without
                // ids still opens the dialog with an empty body.
                String msg1 = "";
                if (carryOn) {
                    cardNumberField.setText("");
                    nameField.setText("");
                    expiryField.setText("");
                    cvvField.setText("");
                    amountField.setText("");

                    AppUtils.showStatusDialog(context, "Payment Successful", message, 1);
                } else {
                    // The failure message is expected to contain a ':' followed by JSON. A message
                    // without ':' throws inside the try block, so the dialog below has no body.
                    try {
                        // The limit of 2 keeps any later ':' inside the JSON part. A null message
                        // also throws here and lands in the catch.
                        String msg = message.split(":", 2)[1].trim();
                        JSONObject jsonObject = new JSONObject(msg);
                        if (jsonObject.has("error")) {
                            JSONObject error = jsonObject.getJSONObject("error");
                            if (error.has("metadata")) {
                                JSONObject metadata = error.getJSONObject("metadata");
                                // For a JSON part shaped like
                                // {"error":{"metadata":{"payment_id":"p1","order_id":"o1"}}}, the
                                // text becomes "Payment ID : p1", a newline, then "Order ID : o1".
                                // With only order_id present, the text starts with that newline.
                                if (metadata.has("payment_id")) {
                                    msg1 = "Payment ID : " + metadata.getString("payment_id");
                                }
                                if (metadata.has("order_id")) {
                                    msg1 = msg1 + "\nOrder ID : " + metadata.getString("order_id");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppUtils.showStatusDialog(context, "Payment Failed", msg1, 0);
                }
            } else {
                // Any result code other than RESULT_OK, such as backing out of the payment screen,
                // is reported as a cancellation.
                AppUtils.showStatusDialog(context, "Payment Failed", "Payment cancelled by you", 0);
            }
        }
    }

    /**
     * Anchored on rootLayout, so onViewCreated must have run first. The OK action has an empty
     * body, so tapping it only dismisses the snackbar.
     */
    public final void showSnackbar(String message) {
        Snackbar snackbar;
        snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setAction("OK", view -> {
        });
        snackbar.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set here and set again in onViewCreated, both times from getActivity.
        context = getActivity();

        Bundle arg = getArguments();
        if (arg != null && arg.containsKey("isDebit")) {
            isDebit = arg.getBoolean("isDebit");
        }
    }

    /**
     * Static entry that takes the fragment explicitly. It blanks and disables the proceed button
     * and shows the progress bar; PaymentResponseCallback2 undoes all three on both success and
     * error.
     */
    public static void initiatePayment(CardPaymentFragment fragment, String body) {
        try {
            fragment.proceedButton.setText("");
            fragment.proceedButton.setEnabled(false);
            fragment.progressBar.setVisibility(View.VISIBLE);
            new SessionPreferences(fragment.context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> params = new HashMap<>();
            Log.e(fragment.logTag, "initiatePayment " + "Body: " + body);
            String url = ApiUrls.paymentInitiateUrl;
            Log.e(fragment.logTag, "mURL: " + url);

            // Sent with method code 1 to paymentInitiateUrl. The callback also receives the body
            // so it can read the transaction id and amount back from it.
            ApiClient.request(fragment.context, url, 1, body,
                    params, headers, new PaymentResponseCallback2(fragment, body));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_payment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        new SessionPreferences(getActivity());
        String razorKey = SessionPreferences.getGatewayKey();
        if (!razorKey.trim().isEmpty()) {
            razorpay = new Razorpay(getActivity(), razorKey);
        }

        context = getActivity();
        rootLayout = v.findViewById(R.id.rootConstraintLayout);
        titleText = v.findViewById(R.id.tvTitle);

        TextInputLayout amntTxtLayout = v.findViewById(R.id.txt_lyt_card_edt_amount);
        TextInputLayout cardNumberLayout = v.findViewById(R.id.txt_lyt_card_edt_card_number);
        TextInputLayout nameLayout = v.findViewById(R.id.txt_lyt_card_edt_name);
        TextInputLayout expiryTxtLayout = v.findViewById(R.id.txt_lyt_card_edt_expiry);
        TextInputLayout cvvTxtLayout = v.findViewById(R.id.txt_lyt_card_edt_cvv);

        cardNumberField = v.findViewById(R.id.cardEdtCardNumber);
        nameField = v.findViewById(R.id.card_edt_name);
        expiryField = v.findViewById(R.id.card_edt_expiry);
        cvvField = v.findViewById(R.id.card_edt_cvv);
        amountField = v.findViewById(R.id.card_edt_amount);
        chargeText = v.findViewById(R.id.card_txt_charge_per);
        noteText = v.findViewById(R.id._note_1);

        proceedButton = v.findViewById(R.id.btnProceed);
        progressBar = v.findViewById(R.id.pbProgress);

        if (isDebit) {
            titleText.setText("Debit Card");
        } else {
            titleText.setText("Credit Card");
        }

        cardNumberField.addTextChangedListener(new CardNumberWatcher(this));

        cardNumberField.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                // Spaces are removed before counting. "4111 1111 1111 1111" has 19 characters but
                // counts as 16, which clears the error; any other length sets it.
                String cardNo = cardNumberField.getText().toString().trim().replace(" ", "");
                if (cardNo.length() == 16) {
                    cardNumberField.setError(null);
                } else {
                    cardNumberField.setError(getText(R.string.aadhaarError));
                }
            }
        });

        expiryField.addTextChangedListener(new DateInputWatcher(this));

        expiryField.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                // Only '/' is removed, so two digits, a slash and two digits count as 4 and clear
                // the error. Other lengths leave the current error untouched, since this branch
                // never sets one.
                String expiry = expiryField.getText().toString().trim().replace("/", "");
                if (expiry.length() == 4) {
                    expiryField.setError(null);
                }
            }
        });

        proceedButton.setOnClickListener(new DebouncedClickListener(new CardPaymentClickListener(this)));

        try {
            new SessionPreferences(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> params = new HashMap<>();
            String url = ApiUrls.pgChargesUrl;
            Log.e(logTag, "mURL: " + url);

            // Charge rates are fetched once per view creation, with method code 0 and an empty
            // body; CardChargeCallback handles the reply.
            ApiClient.request(context, url, 0, "",
                    params, headers, new CardChargeCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search that returns the first item whose status equals code, or null when nothing
     * matches or items is empty. For example, statuses 3, 5, 5 with code 5 return the second item.
     */
    public static Payment findItemByCode(CardPaymentFragment fragment, int code) {
        Payment gateway = null;
        for (int i = 0; i < fragment.items.size(); i++) {
            if (fragment.items.get(i).status == code) {
                gateway = fragment.items.get(i);
                break;
            }
        }
        return gateway;
    }


}
