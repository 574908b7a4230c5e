/*
 * Shows the top-up payment options and opens the flow for the one the user picks. If
 * SessionPreferences holds a gateway key, a Razorpay client is created and initViews runs at once.
 * Otherwise onViewCreated sends a payment-initiate request and hands the fragment and its view to
 * PaymentKeyCallback. initViews wires the Next button and asks Razorpay for the available payment
 * methods. The reply sets the enabled flags and fills bankList and walletList, and
 * buildPaymentOptions then builds the rows shown. Next maps the chosen Rank's position (1 to 7) to
 * a request or to a new fragment shown through navigator.
 */
package in.evletix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.razorpay.BaseRazorpay;
import com.razorpay.Razorpay;

import app.adapter.CategoryAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;
import app.data.model.Bank;
import app.data.model.Rank;
import app.data.model.WalletInfo;
import app.ui.CallbackFragment;
import app.ui.CardPaymentFragment;
import app.ui.NetBankingFragment;
import app.ui.OfflineRequestFragment;
import app.ui.PaymentKeyCallback;
import app.ui.TopUpCategoryCallback;
import app.ui.WalletPaymentFragment;
import app.ui.UpiPaymentFragment;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class TopUpCategoriesFragment extends CallbackFragment {
    public static final String TAG = TopUpCategoriesFragment.class.getSimpleName();

    public RecyclerView categoriesList;
    public Button nextButton;
    public CategoryAdapter categoryAdapter;
    public Rank selectedCategory;
    /**
     * Set in onAttach and set again from getActivity() in onCreateView.
     */
    public Context context;
    public ConstraintLayout rootLayout;
    public ProgressBar progressBar;
    public Razorpay razorpay;

    /**
     * These flags stay false unless the payment-methods reply turns them on. They decide which
     * optional rows buildPaymentOptions adds.
     */
    public boolean upiEnabled = false;
    public boolean netBankingEnabled = false;
    public boolean debitCardEnabled = false;
    public boolean creditCardEnabled = false;
    public boolean walletEnabled = false;

    /**
     * Filled only by the payment-methods reply. They are passed as arguments to the net-banking
     * and wallet screens.
     */
    public ArrayList<Bank> bankList = new ArrayList<>();
    public ArrayList<WalletInfo> walletList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_top_up_categories, container, false);
        context = this.getActivity();
        SessionPreferences hSession = new SessionPreferences(getActivity());
        String key = hSession.getGatewayKey();
        // A key that is blank after trimming leaves razorpay null. onViewCreated treats null as
        // the sign to send the initiate request instead of building the views.
        if (!key.trim().isEmpty()) {
            razorpay = new Razorpay(getActivity(), key);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (razorpay != null) {
            initViews(view);
        } else {
            try {
                SessionPreferences hSession = new SessionPreferences(context);

                HashMap<String, String> headers = new HashMap<>();
                // The bearer token comes from the static SessionPreferences.getUserToken. hSession
                // is built only to be passed to the callback.
                headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

                HashMap<String, String> urlParams = new HashMap<>();

                // A fixed JSON body: amount "99", payment_mode [1], product_info "deposit-pg", and
                // null udf and org fields.
                String body = "{\"transaction_id\":\"abcde\",\"vendor\":\"Razorpay\",\"amount\":\"99\",\"payment_mode\":[1]," +
                        "\"product_info\":\"deposit-pg\",\"udf1\":null,\"udf2\":null,\"udf3\":null,\"org_name\":null,\"org_image\":null}";
                Log.e(TAG, "initiatePayment Body: " + body);

                // showoptions=true is added as a query parameter to the initiate URL.
                String mURL = ApiUrls.paymentInitiateUrl + "?showoptions=true";
                Log.e(TAG, "mURL: " + mURL);
                ApiClient.request(context, mURL, 1, body, urlParams, headers,
                        new PaymentKeyCallback(this, hSession, view));

            } catch (Exception ex) {
                // On failure the stack trace is only printed; no request goes out and initViews is
                // not reached here.
                ex.printStackTrace();
            }
        }

    }

    /**
     * Requires a non-null razorpay, because getPaymentMethods is called at the end. The Next
     * listener is attached before any payment methods arrive.
     */
    public final void initViews(View v) {
        rootLayout = v.findViewById(R.id.rootConstraintLayout);
        categoriesList = v.findViewById(R.id.rvTopupCategories);
        nextButton = v.findViewById(R.id.btnNext);
        progressBar = v.findViewById(R.id.pbProgress);

        nextButton.setOnClickListener(view -> {
            // categoryAdapter exists only after payment methods arrive; tapping Next earlier
            // leaves no selection.
            selectedCategory = categoryAdapter != null && categoryAdapter.selectedPosition != -1
                    ? categoryAdapter.items.get(categoryAdapter.selectedPosition) : null;
            if (selectedCategory != null) {

                Fragment nextFragment = null;

                // position is the fixed id set in buildPaymentOptions, not the row index, so this
                // switch stays correct when optional rows are missing. For example, with only UPI
                // enabled, row 2 has position 3 and opens UpiPaymentFragment.
                switch (selectedCategory.position){
                    case 1:
                        // Virtual Account opens no fragment directly. It sends a request whose
                        // result goes to TopUpCategoryCallback, and since nextFragment stays null,
                        // navigator is skipped.
                        try{

                            SessionPreferences hSession = new SessionPreferences(context);

                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

                            HashMap<String, String> urlParams = new HashMap<>();

                            String mURL = ApiUrls.cdmGetAccodeUrl;
                            Log.e(TAG, "mURL: "+mURL);
                            // Inside this lambda, this is the fragment itself, not the click
                            // listener.
                            ApiClient.request(context, mURL, 0, "", urlParams, headers, new TopUpCategoryCallback(this));

                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 2:
                        nextFragment = new OfflineRequestFragment();
                        break;
                    case 3:
                        nextFragment = new UpiPaymentFragment();
                        break;
                    case 4:
                        // Position 4 is Credit Card, so isDebit is false; position 5 is Debit
                        // Card, so isDebit is true.
                        nextFragment = new CardPaymentFragment();
                        Bundle arg = new Bundle();
                        arg.putBoolean("isDebit",false);
                        nextFragment.setArguments(arg);
                        break;
                    case 5:
                        nextFragment = new CardPaymentFragment();
                        Bundle b1 = new Bundle();
                        b1.putBoolean("isDebit",true);
                        nextFragment.setArguments(b1);
                        break;
                    case 6:
                        nextFragment = new NetBankingFragment();
                        Bundle b2 = new Bundle();
                        b2.putParcelableArrayList("BankList", bankList);
                        nextFragment.setArguments(b2);
                        break;
                    case 7:
                        nextFragment = new WalletPaymentFragment();
                        Bundle b3 = new Bundle();
                        b3.putParcelableArrayList("WalletList", walletList);
                        nextFragment.setArguments(b3);
                        break;
                }

                // navigator is inherited from CallbackFragment.
                if(nextFragment != null)
                    navigator.show(nextFragment);

            }else{
                // The snackbar is anchored to rootLayout. Its OK action has an empty handler, so
                // tapping it only dismisses the snackbar.
                Snackbar snack = Snackbar.make(rootLayout, "Please select payment option", Snackbar.LENGTH_LONG);
                snack.setAction("OK", view1 -> {

                });
                snack.show();
            }
        });

        // The callback runs later, once the gateway answers. Until then categoryAdapter is null
        // and the list is empty.
        razorpay.getPaymentMethods(new BaseRazorpay.PaymentMethodsCallback() {
            @Override
            public void onPaymentMethodsReceived(String s) {
                try{
                    Log.e(TAG, "onPaymentMethodsReceived: ");
                    JSONObject pmObject = new JSONObject(s);

                    if (pmObject.has("upi") && !pmObject.isNull("upi")) {
                        // upi is read as a boolean value. The other methods count as enabled just
                        // by being present and non-null.
                        upiEnabled = pmObject.getBoolean("upi");
                    }

                    if (pmObject.has("netbanking") && !pmObject.isNull("netbanking")) {
                        netBankingEnabled = true;
                        // netbanking is read as an object that maps each bank code to a bank name;
                        // each pair becomes one Bank whose logo URL Razorpay builds from the code.
                        // If the value is not an object, getJSONObject throws, and the catch below
                        // skips building the list.
                        JSONObject nbObject = pmObject.getJSONObject("netbanking");
                        if (nbObject != null) {
                            Iterator iter = nbObject.keys();
                            while (iter.hasNext()) {
                                String code = (String) iter.next();
                                String name = nbObject.getString(code);
                                Log.e(TAG, "NB: " + code + " - " + name);
                                String logoUrl = razorpay.getBankLogoUrl(code);
                                Bank bank = new Bank();
                                bank.code = code;
                                bank.name = name;
                                bank.logoUrl = logoUrl;
                                bankList.add(bank);
                            }
                            Log.e(TAG, "NB BankList: " + bankList.size());
                        }
                    }

                    if (pmObject.has("debit_card") && !pmObject.isNull("debit_card")) {
                        debitCardEnabled = true;
                    }

                    if (pmObject.has("credit_card") && !pmObject.isNull("credit_card")) {
                        creditCardEnabled = true;
                    }

                    if (pmObject.has("wallet") && !pmObject.isNull("wallet")) {
                        walletEnabled = true;
                        // Wallets are read the same way as banks, one WalletInfo per key, with the
                        // logo URL built from the code.
                        JSONObject walletObject = pmObject.getJSONObject("wallet");
                        if (walletObject != null) {
                            Iterator iter = walletObject.keys();
                            while (iter.hasNext()) {
                                String code = (String) iter.next();
                                String name = walletObject.getString(code);
                                String logoUrl = razorpay.getWalletLogoUrl(code);
                                WalletInfo walletInfo = new WalletInfo();
                                walletInfo.code = code;
                                walletInfo.name = code;
                                walletInfo.logoUrl = logoUrl;
                                walletList.add(walletInfo);
                            }
                        }
                    }

                    // The adapter is built only after every flag has been read, so
                    // buildPaymentOptions sees the final values.
                    categoryAdapter = new CategoryAdapter(context, buildPaymentOptions());
                    categoriesList.setAdapter(categoryAdapter);

                    // Takes the adapter's initial selection, if there is one. The Next listener
                    // reads the selection again when it is tapped.
                    selectedCategory = categoryAdapter.selectedPosition != -1
                            ? categoryAdapter.items.get(categoryAdapter.selectedPosition) : null;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                Log.e(TAG, "onError: " + s);
                // After an error no adapter is ever set, so every tap on Next shows the snackbar.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Virtual Account and Bank Deposit are always included. The other rows follow the flags, added
     * in the order UPI, credit, debit, wallet, net banking, so Wallet (7) appears above Internet
     * Banking (6). The points field holds a drawable id for the row icon.
     */
    public ArrayList<Rank> buildPaymentOptions() {

        ArrayList<Rank> options = new ArrayList<>();

        Rank virtualAccount = new Rank();
        virtualAccount.position = 1;
        virtualAccount.label = "Virtual Account";
        virtualAccount.points = R.drawable.ic_virtual_account;

        Rank bankDeposit = new Rank();
        bankDeposit.position = 2;
        bankDeposit.label = "Bank Deposit";
        bankDeposit.points = R.drawable.ic_bank_deposit;

        Rank upi = new Rank();
        upi.position = 3;
        upi.label = "UPI";
        upi.points = R.drawable.ic_upi;

        Rank creditCard = new Rank();
        creditCard.position = 4;
        creditCard.label = "Credit Card";
        creditCard.points = R.drawable.ic_cards;

        Rank debitCard = new Rank();
        debitCard.position = 5;
        debitCard.label = "Debit Card";
        debitCard.points = R.drawable.ic_cards;

        Rank netBanking = new Rank();
        netBanking.position = 6;
        netBanking.label = "Internet Banking";
        netBanking.points = R.drawable.ic_internet_banking;

        Rank wallet = new Rank();
        wallet.position = 7;
        wallet.label = "Wallet";
        wallet.points = R.drawable.ic_wallet;

        options.add(virtualAccount);
        options.add(bankDeposit);
        if (upiEnabled) {
            options.add(upi);
        }

        if (creditCardEnabled) {
            options.add(creditCard);
        }

        if (debitCardEnabled) {
            options.add(debitCard);
        }

        if (walletEnabled) {
            options.add(wallet);
        }

        if (netBankingEnabled) {
            options.add(netBanking);
        }

        return options;
    }

}
