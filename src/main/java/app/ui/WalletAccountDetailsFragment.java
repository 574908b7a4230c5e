/*
 * Shows one bank account passed in the arguments and lets the user send a wallet amount to it.
 * onViewCreated binds the views, fills the account text, attaches ChargeTextWatcher to the amount
 * field and a debounced AmountClickListener to Proceed, then starts the charge and balance
 * requests. proceedWalletPayment posts the amount and the account id as JSON and hands the reply
 * to OtpVerifyCallback2. Every request reads context, which is set at the start of onViewCreated,
 * so none of them can run usefully before that point.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.DebouncedClickListener;
import app.common2.ResponseCallback;
import app.common2.SessionPreferences;
import app.data.model.Coordinates;
import app.data.model.TransactionData;
import app.data.user.UserDao;

import in.evletix.R;

import java.util.HashMap;

import org.json.JSONObject;

public class WalletAccountDetailsFragment extends Fragment {

	public static final String TAG = WalletAccountDetailsFragment.class.getSimpleName();

	/**
	 * The host activity, taken in onViewCreated; each request method uses it for the session token
	 * and the call.
	 */
	public Context context;
	/**
	 * Parcelable account taken from the BankAccount argument; it stays null when that key is
	 * absent.
	 */
	public TransactionData bankAccount;

	public ConstraintLayout rootLayout;

	public TextView accountNumberText;
	public TextView accountNameText;
	public TextView bankNameText;
	public TextView noteText;
	public TextView chargeText;
	public TextView limitText;

	public EditText amountInput;
	public Button proceedButton;
	public ProgressBar progressBar;

	public double chargeRate;

	public Coordinates pendingRequest = null;

	/**
	 * Balance comes from the user details endpoint keyed by the stored email, with each space
	 * replaced by %20. BalanceResponseHandler handles the reply, and exceptions are only printed.
	 */
	private static void fetchUserBalance(WalletAccountDetailsFragment fragment) {
		try {
			String userEmail = new UserDao(fragment.context).getUser().email.replace(" ", "%20");

			HashMap<String, String> mHeaderPart = new HashMap<>();
			SessionPreferences speFile = new SessionPreferences(fragment.context);
			mHeaderPart.put("Authorization", "Bearer " + speFile.getUserToken());

			HashMap<String, String> mBodyPart = new HashMap<>();

			String mURL = ApiUrls.userDetailsUrl + userEmail;
			Log.e(TAG, "mURL: " + mURL);

			ResponseCallback mCallback = new BalanceResponseHandler(fragment);
			ApiClient.request(fragment.context,
					mURL,
					0,
					"",
					mBodyPart,
					mHeaderPart,
					mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * DetailsResponseListener receives the charges reply; an exception here is printed and nothing
	 * changes on screen.
	 */
	private static void fetchChargeValues(WalletAccountDetailsFragment fragment) {
		try {
			HashMap<String, String> mHeaderPart = new HashMap<>();
			SessionPreferences speFile = new SessionPreferences(fragment.context);
			mHeaderPart.put("Authorization", "Bearer " + speFile.getUserToken());

			HashMap<String, String> mBodyPart = new HashMap<>();

			String mURL = ApiUrls.withdrawChargesUrl;
			Log.e(TAG, "mURL: " + mURL);

			ResponseCallback mCallback = new DetailsResponseListener(fragment);
			ApiClient.request(fragment.context,
					mURL,
					0,
					"",
					mBodyPart,
					mHeaderPart,
					mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the transfer with an OTP-verifying callback. An exception before the request, such as
	 * from parsing, is printed and no request is sent.
	 */
	public static void proceedWalletPayment(WalletAccountDetailsFragment fragment) {
		try {
			HashMap<String, String> mHeaderPart = new HashMap<>();
			SessionPreferences speFile = new SessionPreferences(fragment.context);
			mHeaderPart.put("Authorization", "Bearer " + speFile.getUserToken());

			HashMap<String, String> mBodyPart = new HashMap<>();

			// Integer.parseInt needs whole-number text: " 500 " becomes 500, but "" or "12.5"
			// throws and reaches the outer catch, so nothing is sent.
			int amount = Integer.parseInt(fragment.amountInput.getText().toString().trim());
			// The account's size field supplies the user_bank_id value.
			int recipientId = fragment.bankAccount.size;

			String requestBody = "";
			// For amount 500 and size 7 the body is
			// {"amount":500,"user_bank_id":7,"source":"app"}; if building it fails, the body stays
			// an empty string and the request still goes out.
			try {
				JSONObject jsonBody = new JSONObject();
				jsonBody.put("amount", amount);
				jsonBody.put("user_bank_id", recipientId);
				jsonBody.put("source", "app");
				requestBody = jsonBody.toString();
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}

			Log.e(TAG, "WalletToBank Body: " + requestBody);

			String mURL = ApiUrls.walletToBankUrl;
			Log.e(TAG, "mURL: " + mURL);

			ResponseCallback mCallback = new OtpVerifyCallback2(fragment);

			ApiClient.request(fragment.context,
					mURL,
					1,
					requestBody,
					mBodyPart,
					mHeaderPart,
					mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void noOp(View v) {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wallet_account_details, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set first because the two fetches at the end of this method read it.
		context = getActivity();

		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("BankAccount")) {
				// The fields are shown below as follows: phone fills the account number, country
				// fills the account name and name fills the bank name.
				bankAccount = bundle.getParcelable("BankAccount");
				Log.e(TAG, "onViewCreated: " + bankAccount.country);
				Log.e(TAG, "onViewCreated: " + bankAccount.phone);
				Log.e(TAG, "onViewCreated: " + bankAccount.name);
			}
		}

		rootLayout = view.findViewById(R.id.rootConstraintLayout);

		accountNumberText = view.findViewById(R.id.wallet_txt_account_number);
		accountNameText = view.findViewById(R.id.wallet_txt_account_name);
		bankNameText = view.findViewById(R.id.wallet_txt_bank_name);
		noteText = view.findViewById(R.id._note_1);
		chargeText = view.findViewById(R.id.wallet_txt_charge_rs);
		limitText = view.findViewById(R.id.dmt_dashboard_txt_user_limit);

		amountInput = view.findViewById(R.id.wallet_edt_amount);
		proceedButton = view.findViewById(R.id.btnProceed);
		progressBar = view.findViewById(R.id.pbProgress);

		// Initial view states
		proceedButton.setVisibility(View.GONE);
		noteText.setVisibility(View.GONE);
		chargeText.setVisibility(View.GONE);

		if (bankAccount != null) {
			accountNumberText.setText(bankAccount.phone);
			accountNameText.setText(bankAccount.country);
			bankNameText.setText(bankAccount.name);
		}

		// Set up listeners
		amountInput.addTextChangedListener(new ChargeTextWatcher(this));

		proceedButton.setOnClickListener(new DebouncedClickListener(new AmountClickListener(this)));

		// Initialise data
		fetchChargeValues(this);
		fetchUserBalance(this);
	}
}
