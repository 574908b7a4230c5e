/*
 * Lets the user pay an amount into a wallet chosen from a list passed in the arguments. onCreate
 * keeps that list. Tapping the wallet field's end icon opens WalletListScreen for a result with
 * walletRequestCode, and its reply sets selectedWallet. When the view is created, the fragment
 * also fetches charges, handing the reply to ChargeResponseCallback, and the proceed button goes
 * through DebouncedClickListener to DepositClickListener. initiatePayment posts a payment body
 * whose reply goes to WalletPaymentCallback. Results arriving with request code 241 end in a
 * success or failure status dialog.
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

import app.api.ApiUrls;
import app.data.model.Payment;
import app.data.model.WalletInfo;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.DebouncedClickListener;
import app.common2.SessionPreferences;

import in.evletix.R;
import in.evletix.activity.WalletListScreen;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WalletPaymentFragment extends CallbackFragment {

    public static final String logTag = WalletPaymentFragment.class.getSimpleName();
    public Context context;

    /**
     * Anchor for showSnackbar, so snackbars can be shown only after onViewCreated has set it.
     */
    public ConstraintLayout rootLayout;
    /**
     * Input fields of this instance's view.
     */
    public TextInputEditText walletInput, amountInput;
    public TextInputLayout walletLayout;
    public Button proceedButton;
    public TextView chargeText, noteText;
    public ProgressBar progressBar;

    public ArrayList<Payment> paymentItems = new ArrayList<>();
    /**
     * Starts empty and is replaced by the "WalletList" argument when present. It is the list
     * passed to WalletListScreen as "DataList".
     */
    public ArrayList<WalletInfo> walletList = new ArrayList<>();
    public WalletInfo selectedWallet;
    public Payment paymentItem;

    /**
     * Request code that onActivityResult matches to recognise the wallet picker's reply.
     */
    public int walletRequestCode = 235;

    /**
     * The same paymentRequest string is sent as the body and is also given, with this fragment, to
     * WalletPaymentCallback. Exceptions while setting up the call are only printed.
     */
    public static void initiatePayment(WalletPaymentFragment fragment, String paymentRequest) {
        try {
            SessionPreferences sessionPreferences = new SessionPreferences(fragment.context);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> paramMap = new HashMap<>();

            Log.e(logTag, "initiatePayment Body: " + paymentRequest);
            String mURL = ApiUrls.paymentInitiateUrl;
            Log.e(logTag, "mURL: " + mURL);

            ApiClient.request(fragment.context, mURL, 1, paymentRequest, paramMap, headerMap, new WalletPaymentCallback(fragment, paymentRequest));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        // The OK action has an empty handler; tapping it still dismisses the snackbar, as Snackbar
        // actions do.
        snackbar.setAction("OK", view -> {
        });
        snackbar.show();
    }

    /**
     * Pulls payment_id and order_id out of error.metadata, so
     * {"error":{"metadata":{"payment_id":"p1","order_id":"o1"}}} gives "Payment ID : p1\nOrder ID
     * : o1". With only order_id, the result starts with a newline. Missing keys or invalid JSON
     * give an empty string.
     */
    public final String parsePaymentError(String response) {
        String result = "";
        try {
            JSONObject mainObject = new JSONObject(response);
            if (mainObject.has("error")) {
                JSONObject errorObject = mainObject.getJSONObject("error");
                if (errorObject.has("metadata")) {
                    JSONObject detailsObject = errorObject.getJSONObject("metadata");

                    if (detailsObject.has("payment_id")) {
                        result += "Payment ID : " + detailsObject.getString("payment_id");
                    }

                    if (detailsObject.has("order_id")) {
                        result += "\nOrder ID : " + detailsObject.getString("order_id");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Two replies are handled: walletRequestCode from the wallet picker, and 241 carrying the
        // outcome in "result" and "message". Other codes are ignored.
        if (requestCode == walletRequestCode) {
            if (resultCode == Activity.RESULT_OK) {

                // The picked wallet comes back as the "SelWallet" parcelable, and its name fills
                // the wallet field. A pick that is not RESULT_OK changes nothing.
                selectedWallet = data.getParcelableExtra("SelWallet");
                walletInput.setText(selectedWallet.name);
            }
        } else if (requestCode == 241) {

            if (resultCode == Activity.RESULT_OK) {
                boolean isSuccess = data.getBooleanExtra("result", false);
                String result = data.getStringExtra("message");

                if (isSuccess) {
                    // A successful payment clears the chosen wallet and both inputs so the form
                    // starts fresh.
                    selectedWallet = null;
                    walletInput.setText("");
                    amountInput.setText("");

                    AppUtils.showStatusDialog(context, "Payment Successful", result, 1);
                } else {
                    try {
                        // The message carries a prefix before the JSON error body
                        String[] errorObject = result.split(":", 2);
                        // The split above uses limit 2, so it cuts only at the first colon and
                        // colons inside the JSON stay in the second part: "Error: {"a":1}" gives
                        // "Error" and " {"a":1}". A message without a colon, or a null message,
                        // throws here. The catch then shows the raw message, or an empty one for
                        // null.
                        String desc = errorObject[1];
                        String errorText = parsePaymentError(desc.trim());
                        Log.e(logTag, "onActivityResult: " + errorText);
                        AppUtils.showStatusDialog(context, "Payment Failed", errorText, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showStatusDialog(context, "Payment Failed", result != null ? result : "", 0);
                    }
                }
            } else {
                // Any result other than RESULT_OK for code 241 is shown as a cancellation.
                AppUtils.showStatusDialog(context, "Payment Failed", "Payment cancelled by you", 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context for requests, dialogs and intents.
        context = getActivity();
        Bundle bundle = getArguments();

        if (bundle != null && bundle.containsKey("WalletList")) {
            walletList = bundle.getParcelableArrayList("WalletList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_payment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = view.findViewById(R.id.rootConstraintLayout);
        TextInputLayout etMobileLyt = view.findViewById(R.id.txt_lyt_wallet_edt_amount);
        walletLayout = view.findViewById(R.id.txt_lyt_wallet_select_wallet);
        walletInput = view.findViewById(R.id.wallet_edt_select_wallet);
        amountInput = view.findViewById(R.id.wallet_edt_amount);
        chargeText = view.findViewById(R.id.net_banking_txt_charge_rs);
        noteText = view.findViewById(R.id._note_1);
        proceedButton = view.findViewById(R.id.btnProceed);
        progressBar = view.findViewById(R.id.pbProgress);

        walletLayout.setEndIconOnClickListener(v -> {
            Intent walletIntent = new Intent(context, WalletListScreen.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("DataList", walletList);
            walletIntent.putExtras(bundle);
            startActivityForResult(walletIntent, walletRequestCode);
        });

        walletInput.setOnClickListener(new WalletListClickListener(this));
        proceedButton.setOnClickListener(new DebouncedClickListener(new DepositClickListener(this)));

        try {
            SessionPreferences sessionPreferences = new SessionPreferences(context);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> paramMap = new HashMap<>();

            String mURL = ApiUrls.pgChargesUrl;
            Log.e(logTag, "mURL: " + mURL);

            // Charges are requested on every view creation with an empty body, and the reply goes
            // to ChargeResponseCallback along with this fragment.
            ApiClient.request(context, mURL, 0, "", paramMap, headerMap, new ChargeResponseCallback(this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
