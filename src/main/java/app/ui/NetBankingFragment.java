/*
 * Net banking payment screen. The bank list arrives through the fragment arguments, the user picks
 * a bank in BankListScreen and enters an amount, and charges are requested as soon as the view is
 * created. The bank picker and the payment result both report back through onActivityResult, told
 * apart by request code. The payment result path clears the form on success or shows a failure
 * dialog built by parseErrorMessage. initiatePayment sends a prepared body to the payment
 * initiation endpoint and leaves the reply to PaymentResponseCallback.
 */
package app.ui;

import static android.app.Activity.RESULT_OK;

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

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.DebouncedClickListener;
import app.common2.SessionPreferences;
import app.data.model.Bank;
import app.data.model.Payment;

import in.evletix.R;
import in.evletix.activity.BankListScreen;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.helpers.ViewUtils;

/**
 * <p>
 * Net banking page: the user selects a bank from the list and enters an amount to pay.
 * </p>
 */
public class NetBankingFragment extends CallbackFragment {
    public static final String TAG = NetBankingFragment.class.getSimpleName();

    public ArrayList<Payment> items = new ArrayList<>();
    /**
     * Replaced in onCreate by the BankList argument when present, otherwise stays empty; sent as
     * DataList to BankListScreen.
     */
    public ArrayList<Bank> banks = new ArrayList<>();
    /**
     * Request code used when the end icon starts BankListScreen; onActivityResult matches it to
     * read the SelBank extra.
     */
    public int bankRequestCode = 234;

    /**
     * Set from the SelBank extra of the picker result and cleared after a successful payment.
     */
    public Bank selectedBank;
    public Context context;
    public Button proceedButton;
    public TextInputLayout bankLayout;
    public TextView chargeText;
    public TextView noteText;
    public ConstraintLayout rootLayout;
    public ProgressBar progressBar;
    /**
     * Input fields of this instance's view; onDestroyView clears them if they still belong to
     * that view.
     */
    public TextInputEditText bankInput;
    public TextInputEditText amountInput;
    public Payment item;

    /**
     * The body string is both sent as the request body and handed to PaymentResponseCallback with
     * the fragment. The token is read from SessionPreferences just before the call; an exception
     * while preparing the request is only printed.
     */
    public static void initiatePayment(NetBankingFragment fragment, String body) {
        try {
            new SessionPreferences(fragment.context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();
            Log.e(TAG, "initiatePayment Body: " + body);
            String mURL = ApiUrls.paymentInitiateUrl;
            Log.e(TAG, "mURL: " + mURL);
            ApiClient.request(fragment.context, mURL, 1, body, params, headers, new PaymentResponseCallback(fragment, body));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The OK action has no handler of its own; tapping it just dismisses the snackbar, which
     * otherwise stays for LENGTH_LONG.
     */
    public final void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setAction("OK", view -> {
        });
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e(TAG, "onActivityResult: NB");
        // Two request codes are handled: bankRequestCode for the bank picker and 241 for the
        // payment result; any other code is ignored after the super call.
        if (requestCode == bankRequestCode) {
            if (resultCode == RESULT_OK) {
                // The intent is read only on RESULT_OK, so a cancelled picker leaves selectedBank
                // and the field unchanged.
                selectedBank = intent.getParcelableExtra("SelBank");
                bankInput.setText(selectedBank.name);
            }
        } else if (requestCode == 241) {
            if (resultCode == RESULT_OK) {
                boolean result = intent.getBooleanExtra("result", false);
                String message = intent.getStringExtra("message");
                ViewUtils.logErrorConcat("onActivityResult: ", message, TAG);
                // On success the selected bank and both inputs are reset before the dialog shows
                // the returned message.
                if (result) {
                    selectedBank = null;
                    bankInput.setText("");
                    amountInput.setText("");
                    AppUtils.showStatusDialog(context, "Payment Successful", message, 1);
                } else {
                    try {
                        // The limit of 2 splits only at the first colon, so colons in the rest
                        // survive: "code:{a:1}" gives "code" and "{a:1}".
                        String[] errorResponse = message.split(":", 2);
                        // A message with no colon makes index 1 throw; the catch below then shows
                        // the raw message.
                        String responseString = errorResponse[1].trim();
                        // parseErrorMessage catches its own errors and returns an empty string
                        // when the text lacks error.metadata, so the dialog can show an empty
                        // message.
                        String response = parseErrorMessage(responseString);
                        Log.e(TAG, "onActivityResult: " + response);
                        AppUtils.showStatusDialog(context, "Payment Failed", response, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reached when message is null or has no colon; a null message is shown as
                        // an empty string.
                        AppUtils.showStatusDialog(context, "Payment Failed", message != null ? message : "", 0);
                    }
                }
            } else {
                // Any non-OK result for the payment request, including backing out, is reported as
                // a cancellation.
                AppUtils.showStatusDialog(context, "Payment Failed", "Payment cancelled by you", 0);
            }
        }
    }

    /**
     * Builds up to two lines from error.metadata: with payment_id "p1" and order_id "o1" the
     * result is "Payment ID : p1\nOrder ID : o1", and with only order_id it starts with a newline.
     * Text that is not valid JSON returns "".
     */
    public final String parseErrorMessage(String response) {
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("error")) {
                JSONObject error = json.getJSONObject("error");
                if (error.has("metadata")) {
                    JSONObject metadata = error.getJSONObject("metadata");
                    if (metadata.has("payment_id")) {
                        message = "Payment ID : " + metadata.getString("payment_id");
                    }
                    if (metadata.has("order_id")) {
                        message += "\n" + "Order ID : " + metadata.getString("order_id");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context for requests, dialogs and the picker intent; it is
        // set here, before any view callback uses it.
        context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("BankList")) {
                // Replaces the default empty list; without a BankList argument the picker receives
                // an empty list.
                banks = bundle.getParcelableArrayList("BankList");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_net_banking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = view.findViewById(R.id.rootConstraintLayout);
        bankLayout = view.findViewById(R.id.txt_lyt_net_banking_select_bank);
        TextInputLayout amountLayout = view.findViewById(R.id.txt_lyt_net_banking_edt_amount);
        bankInput = view.findViewById(R.id.net_banking_edt_select_bank);
        amountInput = view.findViewById(R.id.net_banking_edt_amount);
        chargeText = view.findViewById(R.id.net_banking_txt_charge_rs);
        noteText = view.findViewById(R.id._note_1);
        proceedButton = view.findViewById(R.id.btnProceed);
        progressBar = view.findViewById(R.id.pbProgress);

        // Opening the picker passes the current banks as DataList and waits on bankRequestCode, so
        // the choice returns through onActivityResult.
        bankLayout.setEndIconOnClickListener(v -> {
            Intent intent = new Intent(context, BankListScreen.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("DataList", banks);
            intent.putExtras(bundle);
            startActivityForResult(intent, bankRequestCode);
        });
        bankInput.setOnClickListener(new BankListClickListener2(this));
        // The proceed click goes through DebouncedClickListener before DepositClickListener3
        // receives it.
        proceedButton.setOnClickListener(new DebouncedClickListener(new DepositClickListener3(this)));
        try {
            new SessionPreferences(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> body = new HashMap<>();
            String mURL = ApiUrls.pgChargesUrl;
            Log.e(TAG, "mURL: " + mURL);
            // Charges are requested on every view creation; ChargeCallback receives the reply
            // along with this fragment.
            ApiClient.request(context, mURL, 0, "", body, headers, new ChargeCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // getView() still returns the view being torn down here, so the inputs can be compared
        // with the views it contains.
        View view = getView();
        if (view != null) {
            // Only drop the inputs if they still belong to this instance's view tree.
            if (bankInput != null && bankInput == view.findViewById(R.id.net_banking_edt_select_bank)) {
                bankInput = null;
            }
            if (amountInput != null && amountInput == view.findViewById(R.id.net_banking_edt_amount)) {
                amountInput = null;
            }
        }
        super.onDestroyView();
    }
}
