/*
 * Shows a full-screen dialog form for adding a bank account. When the view is created, it wires up
 * the toolbar, the inputs and the click listeners. It also requests the bank list, passing 0 and
 * an empty body, and hands the reply to SubmitResponseListener. A bank is picked in
 * BankListScreen, which is started for a result; onActivityResult copies the chosen bank's name
 * and IFSC into the form. submitAddBank sends selectedBank together with the trimmed form text as
 * a built body, passing 1, and its reply goes to FormResponseListener. clearForm and showSnackbar
 * reset the inputs and show a message on the root layout.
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.api.ApiUrls;
import app.data.model.Bank;
import app.common2.ApiClient;
import app.common2.SessionPreferences;

import app.connectivity.NetworkUtils;

import in.evletix.R;
import in.evletix.activity.BankListScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class AddBankFragment extends DialogFragment {
    /**
     * Launching BankListScreen and checking the result both use this value (234), so results that
     * carry any other request code are ignored.
     */
    public int requestCode=234;
    public static final String TAG = NetBankingFragment.class.getSimpleName();
    public MaterialToolbar toolbar;
    public Context context;
    public ProgressBar progressBar;
    public CoordinatorLayout rootLayout;
    /**
     * Input fields of this instance's view; submitAddBank reads them from the fragment it is given.
     */
    public TextInputEditText accountNumberInput, ifscInput, accountHolderInput, bankNameInput;
    public Button submitButton;
    public TextInputLayout bankLayout;
    /**
     * This is set only from the "SelBank" extra of a BankListScreen result. submitAddBank reads
     * its code and name, and clearForm sets it to null unless the bank is kept.
     */
    public Bank selectedBank;
    /**
     * The whole list is put into the BankListScreen intent under "DataList" each time the end icon
     * is tapped.
     */
    public ArrayList<Bank> bankList = new ArrayList<>();
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If there is no data, the request code is different, or the result was cancelled, the
        // form stays as it was.
        if (data == null || requestCode != this.requestCode ||
                resultCode != Activity.RESULT_OK) {
            return;
        }
        // The key "SelBank" must match the extra that BankListScreen puts on its result intent.
        selectedBank = data.getParcelableExtra("SelBank");
        Log.e(TAG, "onActivityResult: "+ selectedBank.name);
        bankNameInput.setText(selectedBank.name);
        ifscInput.setText(selectedBank.ifsc);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen theme is set here. onStart then also stretches the dialog window to
        // MATCH_PARENT in both directions.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_wallet_add_bank, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns null when the fragment is used embedded instead of as a dialog. In
        // that case the window sizing and animation are skipped.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> dismiss());

        // The host activity serves as the context for the picker intent, the session preferences
        // and every request this class sends.
        context = getActivity();
        rootLayout = view.findViewById(R.id.rootCoordinatorLayout);
        TextInputLayout accountNumberLayout = view.findViewById(R.id.txt_lyt_wallet_account_number);
        bankLayout = view.findViewById(R.id.txt_lyt_wallet_select_bank);
        TextInputLayout accountHolderLayout = view.findViewById(R.id.txt_lyt_wallet_account_name);
        TextInputLayout ifscLayout = view.findViewById(R.id.txt_lyt_wallet_ifsc_code);
        accountNumberInput = view.findViewById(R.id.m_wallet_edt_account_number);
        bankNameInput = view.findViewById(R.id.m_wallet_edt_select_bank);
        accountHolderInput = view.findViewById(R.id.m_wallet_edt_account_name);
        ifscInput = view.findViewById(R.id.m_wallet_edt_ifsc_code);
        submitButton = view.findViewById(R.id.btnSubmit);
        Button ifscInfoButton = view.findViewById(R.id.btn_dont_know_ifsc);
        progressBar = view.findViewById(R.id.pbProgress);
        // Tapping the end icon opens the picker with the current bankList. Tapping the bank name
        // field is handled separately by BankListClickListener.
        bankLayout.setEndIconOnClickListener(v -> {
            Intent intent = new Intent(context, BankListScreen.class);
            Bundle args = new Bundle();
            args.putParcelableArrayList("DataList", bankList);
            intent.putExtras(args);
            startActivityForResult(intent, requestCode);
        });
        bankNameInput.setOnClickListener(new BankListClickListener(this));
        submitButton.setOnClickListener(new BankFormSubmitListener(this));

        // The bank list is fetched again each time the view is created. Exceptions are only
        // printed, so the form is still shown without data.
        try {
            SessionPreferences sessionManager = new SessionPreferences(context);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<String, String>();
            String mURL = ApiUrls.banksUrl;
            Log.e(TAG, "mURL: " + mURL);
            ApiClient.request(context, mURL, 0, "", params, headers, new SubmitResponseListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is static and works on the fragment it is given. If no bank has been picked,
     * selectedBank.code throws, the catch prints the exception, and no request is sent.
     */
    public static void submitAddBank(AddBankFragment fragment) {
        try {
            SessionPreferences sessionManager = new SessionPreferences(fragment.context);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<String, String>();
            String ifscCode = fragment.ifscInput.getText().toString().trim();
            String number = fragment.accountNumberInput.getText().toString().trim();
            String name = fragment.accountHolderInput.getText().toString().trim();
            String requestBody = NetworkUtils.buildAddBankBody(fragment.selectedBank.code, fragment.selectedBank.name,
                    ifscCode, number, name);

            // Only the body length is logged, not the body itself.
            Log.e(TAG, "Body length: " + requestBody.length());
            String mURL = ApiUrls.addBankSaveUrl;
            Log.e(TAG, "mURL: " + mURL);
            ApiClient.request(fragment.context, mURL, 1, requestBody, params, headers, new FormResponseListener(fragment));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the form after an account is saved; the flags keep the picked bank (with its IFSC)
     * and the holder name.
     */
    public void clearForm(boolean keepBank, boolean keepHolder) {
        // For example, clearForm(true, false) keeps the bank name and IFSC but empties the account
        // number and the holder name.
        if (!keepBank) {
            selectedBank = null;
            bankNameInput.setText("");
            ifscInput.setText("");
        }
        accountNumberInput.setText("");
        if (!keepHolder)
            accountHolderInput.setText("");
    }

    /**
     * The OK action has an empty handler, so tapping it only dismisses the bar.
     */
    public final void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setAction("OK", view -> {
        });
        snackbar.show();
    }
}
