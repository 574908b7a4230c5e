/*
 * Screen for card-terminal cash withdrawal and balance enquiry. onViewCreated binds the form,
 * prefills 500 as the amount, wires the chip group and proceed button, and lists the two
 * transaction types in a RecyclerView. makeTransaction starts a PaymentHandler payment inside
 * frameContainer, taking the type from isCashWithdrawal and the amount from the amount field.
 * submitTransactionResult then posts the outcome, signed with a SHA-512 hash, to the update URL,
 * with UpdateStatusCallback handling the reply. Both static helpers take the fragment explicitly
 * and print and swallow any exception.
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;


import app.adapter.AmountAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.DebouncedClickListener;
import app.common2.PaymentHandler;
import app.common2.SessionPreferences;
import app.data.model.B2BUser;
import app.data.model.Rank;
import app.data.model.TransactionData2;
import app.data.user.UserDao;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MposWithdrawFragment extends CallbackFragment {
    public static final String TAG = MposWithdrawFragment.class.getSimpleName();

    public Context context;
    public LinearLayout loaderLayout;
    public LinearLayout amountLayout;
    public TextView progressLabel;
    public TextInputEditText amountField;
    public TextInputEditText mobileField;
    public TextInputEditText remarkField;
    public RecyclerView recyclerView;
    public AmountAdapter amountAdapter;
    public Button proceedButton;
    public ChipGroup hotAmountChips;
    public ImageView posAnimView;
    public ProgressBar progressBar;
    public FrameLayout frameContainer;

    public int selectedTransactionType = -1;
    /**
     * Starts true, so makeTransaction runs a cash withdrawal unless this flag is cleared first.
     */
    public boolean isCashWithdrawal = true;

    /**
     * Reads fragment.context, so it needs onAttach to have run. The input string is passed
     * unchanged as startPayment's third argument.
     */
    public static void makeTransaction(MposWithdrawFragment fragment, String input) {
        try {
            B2BUser user = new UserDao(fragment.context).getUser();
            new SessionPreferences(fragment.context);
            PaymentHandler paymentHandler = new PaymentHandler(fragment.context);
            Log.e(TAG, "makeTransaction: " + user.userId);
            // The stored user's numeric id, converted to a string, is the first argument to
            // initialize, together with the fixed code "2420" and a BalanceEnquiryListener for
            // this fragment.
            paymentHandler.initialize(String.valueOf(user.userId), "2420", new BalanceEnquiryListener(fragment));
            // A cash withdrawal sends the amount field's text, while a balance enquiry always
            // sends "0" as the amount.
            if (fragment.isCashWithdrawal) {
                paymentHandler.startPayment("CASH WITHDRAWAL", fragment.frameContainer, input, fragment.amountField.getText().toString());
            } else {
                paymentHandler.startPayment("BALANCE ENQUIRY", fragment.frameContainer, input, "0");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Turns a finished terminal transaction into a signed update request. The status flag, the
     * hash and the body are all derived from the same TransactionData2 fields.
     */
    public static void submitTransactionResult(MposWithdrawFragment fragment, TransactionData2 data) {
        try {
            new SessionPreferences(fragment.context);

            Map<String, String> params = new HashMap<>();
            params.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            Map<String, String> headers = new HashMap<>();
            String transactionId = data.transactionId;
            String amount = data.amount;
            String referenceNumber = data.referenceNumber;
            String status;
            // The status is "true" only when responseCode equals "00", ignoring case; any other
            // code, such as "05", gives "false". A null responseCode throws and is caught below,
            // so no request is sent.
            if (data.responseCode.compareToIgnoreCase("00") == 0) {
                status = "true";
            } else {
                status = "false";
            }
            // Hash input: fields joined by '@', followed by the shared salt
            String hashInput = transactionId + "@" + status + "@" + referenceNumber + "@" + amount + "@" + data.cardNumber + "@YOUR_HASH_SALT";
            // For example, transactionId "T1", status "true", reference "R9", amount "500" and
            // card "4321" hash the string "T1@true@R9@500@4321@" followed by the fixed suffix.
            // Changing the field order or the separator changes the hash.
            String hash = AppUtils.sha512Hex(hashInput);
            Log.e(TAG, "onCreateView SHA512 computed");
            // The body receives the same values as the hash, but in a different argument order:
            // reference, card, transaction id, amount, hash, status.
            String requestBody = NetworkUtils.buildMposUpdateBody(data.referenceNumber, data.cardNumber, data.transactionId, data.amount, hash, status);
            Log.e(TAG, "makeRecharge Body built");
            String mURL = ApiUrls.miniAtmUpdateUrl;
            Log.e(TAG, "mURL: " + mURL);
            // Method code 1 carries the body, and the bearer token travels in the map passed after
            // the empty headers map.
            ApiClient.request(fragment.context, mURL, 1, requestBody, headers, params, new UpdateStatusCallback(fragment));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both static helpers read this context, so they must not run before the fragment is
        // attached.
        this.context = context;
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_m_pos_withdraw, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        CoordinatorLayout coordinatorLayout = rootView.findViewById(R.id.rootCoordinatorLayout);
        amountField = rootView.findViewById(R.id.m_pos_edt_amount);
        mobileField = rootView.findViewById(R.id.m_pos_edt_mobile);
        remarkField = rootView.findViewById(R.id.m_pos_edt_remark);
        frameContainer = rootView.findViewById(R.id.frameContainer);
        loaderLayout = rootView.findViewById(R.id.llLoader);
        amountLayout = rootView.findViewById(R.id.llAmount);
        hotAmountChips = rootView.findViewById(R.id.cgHotAmount);
        progressLabel = rootView.findViewById(R.id.tvPosProgress);
        posAnimView = rootView.findViewById(R.id.imgPos);
        proceedButton = rootView.findViewById(R.id.btnProceed);
        progressBar = rootView.findViewById(R.id.pbProgress);
        recyclerView = rootView.findViewById(R.id.rvCategories);

        // The amount starts prefilled as 500.
        amountField.setText("500");
        hotAmountChips.setOnCheckedChangeListener(new ChipSelectionListener(this));
        // The proceed click goes through DebouncedClickListener before reaching
        // RechargeClickListener.
        proceedButton.setOnClickListener(new DebouncedClickListener(new RechargeClickListener(this)));

        // Load animation
        Glide.with(this)
                .load(R.drawable.pos_anim)
                .into(posAnimView);

        // Setup RecyclerView
        Context context = this.context;
        // The two entries are cash withdrawal at position 1 and balance enquiry at position 2.
        // Here the points field carries a drawable resource id for the icon.
        ArrayList<Rank> rankList = new ArrayList<>();
        Rank item1 = new Rank();
        item1.position = 1;
        item1.label = "Cash\nWithdrawal";
        item1.points = R.drawable.ic_cash_withdrawal;

        Rank item2 = new Rank();
        item2.position = 2;
        item2.label = "Balance\nEnquiry";
        item2.points = R.drawable.ic_balance_enquiry;

        rankList.add(item1);
        rankList.add(item2);

        // Handed to the adapter as the click handler for the two transaction-type items.
        LoadingStateListener categoryClickListener = new LoadingStateListener(this);

        amountAdapter = new AmountAdapter(context, rankList, categoryClickListener);
        recyclerView.setAdapter(amountAdapter);
    }

}
