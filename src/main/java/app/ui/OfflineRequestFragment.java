/*
 * Offline wallet deposit screen. onViewCreated finds the amount, bank, transfer mode, date and
 * remark fields and wires click listeners to them. Those listeners open the bank sheet, the
 * deposit-mode picker or the date picker. The proceed button goes through a debounced
 * DepositSubmitClickListener. submitDeposit reads the fields and the selected requestModel and
 * accountModel from the fragment it is given and posts the body to the wallet deposit endpoint.
 * DepositResponseHandler receives the reply for that same fragment.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.DebouncedClickListener;
import app.common2.SessionPreferences;
import app.data.model.Contact;
import app.data.model.TransactionData;
import app.listener.DepositModeListener;
import app.listener.ItemListener;
import app.connectivity.NetworkUtils;

import in.evletix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class OfflineRequestFragment extends CallbackFragment {
    public static final String TAG = NetBankingFragment.class.getSimpleName();
    /**
     * Edit fields of this instance's view; submitDeposit reads them from the fragment it is given.
     */
    public TextInputEditText amountEdit, dateTimeEdit, remarkEdit, bankEdit, transferModeEdit;
    public ConstraintLayout rootLayout;
    public TextInputLayout bankLayout, transferModeLayout, dateTimeLayout;
    public Button proceedButton;
    public ProgressBar progressBar;
    public DepositModeListener transferModeListener;
    public ItemListener bankSelectListener;
    /**
     * Read by submitDeposit for its photo value. It is not set here, so it must be filled before
     * submitting. A null value throws inside submitDeposit's try and no request is sent.
     */
    public TransactionData requestModel;
    /**
     * Read by submitDeposit for its phone value. It has the same rule as requestModel: a null
     * value makes submitDeposit fail quietly.
     */
    public Contact accountModel;
    /**
     * Set from getActivity in onCreate. It is used to build the date picker and to make the
     * deposit request.
     */
    public Context context;

    public OfflineRequestFragment() {
        new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_offline_request, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = view.findViewById(R.id.rootConstraintLayout);
        TextInputLayout amountLayout = view.findViewById(R.id.txt_lyt_offline_edt_amount),
                remarkLayout = view.findViewById(R.id.txt_lyt_offline_edt_remark);
        bankLayout = view.findViewById(R.id.txt_lyt_offline_edt_bank);
        transferModeLayout = view.findViewById(R.id.txt_lyt_offline_edt_transfer_mode);
        dateTimeLayout = view.findViewById(R.id.txt_lyt_offline_edt_date_time);

        amountEdit = view.findViewById(R.id.offline_req_edt_amount);
        bankEdit = view.findViewById(R.id.offline_req_edt_bank);
        transferModeEdit = view.findViewById(R.id.offline_req_edt_transfer_mode);
        dateTimeEdit = view.findViewById(R.id.offline_req_edt_date_time);
        remarkEdit = view.findViewById(R.id.offline_req_edt_remark);
        proceedButton = view.findViewById(R.id.btnProceed);
        progressBar = view.findViewById(R.id.pbProgress);

        // Both listeners get this fragment so that a selection can be written back into its
        // fields.
        bankSelectListener = new TransferListenerHolder(this);
        transferModeListener = new SelectionListener(this);
        // The end icon and the whole layout each get a handler, so tapping either part reacts.
        bankLayout.setEndIconOnClickListener(view1 ->
                new WalletBankAccountSheet(bankSelectListener).show(getChildFragmentManager(), TAG));
        bankLayout.setOnClickListener(new OpenDialogClickListener(this));
        transferModeLayout.setEndIconOnClickListener(new ShowDialogClickListener(this));
        transferModeLayout.setOnClickListener(new ShowDepositModeClickListener(this));
        dateTimeLayout.setEndIconOnClickListener(view2 -> showDatePicker());
        dateTimeLayout.setOnClickListener(new RetryClickListener(this));
        // Wrapping in DebouncedClickListener keeps rapid taps from reaching the submit handler one
        // after another.
        proceedButton.setOnClickListener(new DebouncedClickListener(new DepositSubmitClickListener(this)));
    }

    public final void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        // The OK action has an empty body. Its only effect is the button, which lets the user
        // dismiss the snackbar.
        snackbar.setAction("OK", v -> {
        });
        snackbar.show();
    }

    public final void showDatePicker() {
        int day, month, year;
        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // The picker gives a zero-based month, and Calendar.set takes it in that same form, so no
        // adjustment is needed. The result is written as a two-digit day, the full month name and
        // a four-digit year.
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year1, month1, dayOfMonth) -> {
            Calendar now = Calendar.getInstance();
            now.set(year1, month1, dayOfMonth);
            String date = new SimpleDateFormat("dd MMMM, yyyy").format(now.getTime());
            dateTimeEdit.setText(date);
        };
        // The dialog opens on today's year, month and day, taken from calendar.
        DatePickerDialog pickerDialog = new DatePickerDialog(context, dateSetListener, year, month, day);
        // The upper limit is the current moment, so future days cannot be picked.
        pickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        pickerDialog.show();
    }

    /**
     * Static, so the fragment is passed in. Every value is read from that instance's views and
     * fields.
     */
    public static void submitDeposit(OfflineRequestFragment fragment) {
        try {
            SessionPreferences sessionPref = new SessionPreferences(fragment.context);
            HashMap<String, String> headers = new HashMap<>();
            // The bearer token comes from the static SessionPreferences.getUserToken, not from the
            // sessionPref instance created above.
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();
            // An empty or non-numeric amount makes parseInt throw NumberFormatException. The catch
            // below swallows it and no request is made.
            int amountVal = Integer.parseInt(fragment.amountEdit.getText().toString().trim());
            String mRequestBody = NetworkUtils.buildOfflineDepositBody(amountVal, 4, fragment.requestModel.photo,
                    fragment.dateTimeEdit.getText().toString().trim(), fragment.accountModel.phone,
                    fragment.remarkEdit.getText().toString().trim());
            Log.e(TAG, "makeDeposit Body: " + mRequestBody);
            String mURL = ApiUrls.walletDepositUrl;
            Log.e(TAG, "mURL: " + mURL);
            // This is a POST with an empty params map. The response goes to DepositResponseHandler
            // bound to the same fragment.
            ApiClient.request(fragment.context, mURL, Request.Method.POST,
                    mRequestBody, params, headers, new DepositResponseHandler(fragment));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
