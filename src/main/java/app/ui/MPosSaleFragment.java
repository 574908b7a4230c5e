/*
 * Runs a card sale in three calls. makeRecharge registers the sale with the backend and passes its
 * reply to ProceedResponseCallback. makeTransaction starts the card payment on the reader inside
 * frameContainer. makeSignedRecharge posts the reader's result together with a SHA-512 hash. The
 * static helpers read the fragment's context and input fields, which onAttach and onViewCreated
 * must have set before the proceed button can fire.
 */
package app.ui;

import app.connectivity.NetworkUtils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.google.android.material.textfield.TextInputEditText;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.DebouncedClickListener;
import app.common2.PaymentHandler;
import app.common2.SessionPreferences;
import app.data.model.B2BUser;
import app.data.model.TransactionData2;
import app.data.user.UserDao;

import in.evletix.R;

import java.util.HashMap;
import java.util.Map;

/** The mPOS card sale form: mobile, amount and remark, then the card on the reader. */
public class MPosSaleFragment extends CallbackFragment {
    public static final String TAG = MPosSaleFragment.class.getSimpleName();

    public Context context;
    public LinearLayout loaderLayout;
    public TextView progressText;
    public TextInputEditText amountInput;
    public TextInputEditText mobileInput;
    public TextInputEditText remarkInput;
    public Button proceedButton;
    public ImageView posAnimView;
    public ProgressBar progressBar;
    public FrameLayout frameContainer;

    /** Records the sale with the backend; its reference becomes the card payment's order id. */
    public static void makeRecharge(MPosSaleFragment fragment) {
        try {
            new SessionPreferences(fragment.context);
            Map<String, String> params = new HashMap<>();
            params.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            // The amount is parsed as a decimal and then truncated, so "150.75" sends 150. An
            // empty or non-numeric amount throws, and the catch block below restores the button.
            int amount = (int) Double.parseDouble(fragment.amountInput.getText().toString());
            String requestBody = NetworkUtils.buildCashWithdrawalBody(amount, fragment.mobileInput.getText().toString().trim(),
                    fragment.remarkInput.getText().toString().trim(), false);
            ApiClient.request(fragment.context, ApiUrls.mPosSaleInitiateUrl, 1, requestBody, new HashMap<>(), params,
                    new ProceedResponseCallback(fragment));
        } catch (Exception e1) {
            e1.printStackTrace();
            // Undoes the loading state so the user can retry: both loaders are hidden and Proceed
            // gets back its label and enabled state.
            fragment.progressBar.setVisibility(View.GONE);
            fragment.loaderLayout.setVisibility(View.GONE);
            fragment.proceedButton.setText("Proceed");
            fragment.proceedButton.setEnabled(true);
        }
    }

    public static void makeTransaction(MPosSaleFragment fragment, String input) {
        try {
            B2BUser user = new UserDao(fragment.context).getUser();
            PaymentHandler paymentHandler = new PaymentHandler(fragment.context);
            // The user id comes from the locally stored user, and TransactionResultCallback
            // receives the payment outcome.
            paymentHandler.initialize(String.valueOf(user.userId), "2420", new TransactionResultCallback(fragment));
            paymentHandler.startPayment("SALE", fragment.frameContainer, input, fragment.amountInput.getText().toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /** Reports the card result to the backend, signed as the withdrawal's update is. */
    public static void makeSignedRecharge(MPosSaleFragment fragment, TransactionData2 data) {
        try {
            new SessionPreferences(fragment.context);
            Map<String, String> params = new HashMap<>();
            params.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            // Status is "true" only for response code "00", compared ignoring case; any other
            // code, such as "05", reports "false".
            String status = data.responseCode.compareToIgnoreCase("00") == 0 ? "true" : "false";
            // The hash joins transaction id, status, reference number, amount and card number with
            // "@", in that order, plus a fixed trailing segment. Any change to the order or the
            // separators changes the hash that is sent.
            String hash = AppUtils.sha512Hex(data.transactionId + "@" + status + "@" + data.referenceNumber + "@" + data.amount
                    + "@" + data.cardNumber + "@YOUR_HASH_SALT");
            String requestBody = NetworkUtils.buildMposUpdateBody(data.referenceNumber, data.cardNumber, data.transactionId, data.amount, hash, status);
            // UpdateStatusResponseListener handles the backend's answer. A failure before the
            // request is only printed and leaves the view as it is.
            ApiClient.request(fragment.context, ApiUrls.mPosSaleUpdateUrl, 1, requestBody, new HashMap<>(), params,
                    new UpdateStatusResponseListener(fragment));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the static helpers, which use it for preferences, the user store and requests.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_m_pos_sale, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        amountInput = rootView.findViewById(R.id.m_pos_edt_amount);
        mobileInput = rootView.findViewById(R.id.m_pos_edt_mobile);
        remarkInput = rootView.findViewById(R.id.m_pos_edt_remark);
        frameContainer = rootView.findViewById(R.id.frameContainer);
        loaderLayout = rootView.findViewById(R.id.llLoader);
        progressText = rootView.findViewById(R.id.tvPosProgress);
        posAnimView = rootView.findViewById(R.id.imgPos);
        proceedButton = rootView.findViewById(R.id.btnProceed);
        progressBar = rootView.findViewById(R.id.pbProgress);
        // The debounced wrapper keeps quick repeated taps from starting several sales.
        proceedButton.setOnClickListener(new DebouncedClickListener(new PaymentClickListener(this)));
        // Glide loads the pos_anim drawable into the image view, which plays it if it is animated.
        Glide.with(this).load(R.drawable.pos_anim).into(posAnimView);
    }
}
