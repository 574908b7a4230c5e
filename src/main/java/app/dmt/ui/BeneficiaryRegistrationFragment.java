/*
 * Collects a beneficiary's bank, IFSC, account number, holder name and mobile number, then
 * registers that beneficiary and sends money to them. Arguments read in onCreate supply the
 * channel, sender mobile and balance. onViewCreated binds views, input filters and click handlers,
 * and onActivityResult fills bank and IFSC from the bank list screen. registerBeneficiary posts
 * the form and, depending on the returned status, shows a dialog, opens the OTP dialog or calls
 * proceed directly; the OTP dialog's ContinueCallback also ends in proceed, which sends the
 * transfer with the stored referenceId or, when isRegistrationStep is false, clears the form and
 * opens the sender dashboard. fetchDmtBeneficiaries and proceed hide the Submit label and disable
 * the button while a request runs.
 */
package app.dmt.ui;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.ContextCompat;

import app.connectivity.NetworkUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ViewUtils;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import app.dmt.api.ApiUrls;
import app.dmt.callback.Callback;
import app.dmt.callback.Marker;
import app.dmt.model.BankInfo;
import app.dmt.model.SenderChannel;
import app.dmt.model.StatusOption;
import app.dmt.network.ApiClient;
import app.dmt.network.DebouncedClickListener;
import app.dmt.network.PhoneValidator;
import app.dmt.network.PrefsHelper;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;
import app.dmt.resources.AppColors;
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;
import app.ui.adapter.SingleChoiceAdapter;

import in.evletix.app.dmt.activity.BankListScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class BeneficiaryRegistrationFragment extends BaseFragment {

	/**
	 * Used as the log tag and also as the tag under which showOtpDialog adds the OTP dialog.
	 */
	public String tag = BeneficiaryRegistrationFragment.class.getSimpleName();

	/**
	 * Channel from arguments; its channelName goes into both the register and transfer requests,
	 * and it is forwarded to the OTP dialog and the dashboard. Stays null if the argument is
	 * missing.
	 */
	public SenderChannel channel;

	public ConstraintLayout rootLayout;
	public RecyclerView rvRegistration;
	public SingleChoiceAdapter adapter;
	/**
	 * Option at the adapter's preselected position when the view was built, or null when the
	 * adapter reports -1.
	 */
	public StatusOption selectedBeneficiaryType;

	public LinearLayout llTransaction;

	public TextView txtUserLimit;

	public TextInputLayout bankLayout;
	public TextInputEditText etBank;
	public TextInputEditText etAccountNo;
	public TextInputEditText etAccountHolderName;
	public TextInputEditText etIfsc;
	public TextInputEditText etMobileNumber;
	public TextInputEditText etAmount;

	public ProgressBar progressSubmit;
	public ProgressBar progressValidate;

	public Button btnSubmit;
	public Button btnValidate;
	/**
	 * Set only from a successful bank-list result; validateInput rejects the form while it is
	 * null, and proceed's reset branch clears it again.
	 */
	public BankInfo selectedBank;
	public Context context;
	public Marker bankSelectListener;

	/**
	 * Request code for the bank list screen; onActivityResult ignores results carrying any other
	 * code.
	 */
	public int bankRequestCode = 234;

	/**
	 * Balance from arguments, shown as-is in txtUserLimit; 0.0 when the argument is absent.
	 */
	public double availableBalance;
	/**
	 * Passed into every transfer request built in proceed; 0.0 until assigned.
	 */
	public double serviceCharge;

	public MaterialCardView cardCashWithdrawal;
	public MaterialCardView cardBalanceEnquiry;

	public ImageView iconBalanceEnquiry;
	public ImageView iconCashWithdrawal;

	public MaterialTextView txtBalanceEnquiry;
	public MaterialTextView txtCashWithdrawal;

	/**
	 * referenceId comes from the register response (REGISTERED or OTPPENDING), and proceed refuses
	 * to send a transfer while it is null.
	 */
	public String referenceId, nextChannel;
	/**
	 * Sender mobile from arguments; sent as the first number in both requests, passed to the OTP
	 * dialog and dashboard, and separate from the number typed in etMobileNumber.
	 */
	public String mobileNumber = "";

	public VerifyMobileDialog otpFragment;
	public Callback beneficiaryCallback;

	/**
	 * Read when the service charge dialog's OK button calls registerBeneficiary.
	 */
	public boolean agreed = false;
	/**
	 * Chooses proceed's branch: true sends the transfer, false clears the form and switches to the
	 * sender dashboard.
	 */
	public boolean isRegistrationStep = true;

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is captured once here, so every later use of context (dialogs, adapter,
		// requests) refers to the activity attached at creation.
		context = getActivity();
		Bundle bundle = this.getArguments();
		// Each key is optional; an absent key leaves its field at the declared default.
		if (bundle != null) {
			if (bundle.containsKey("Channel")) {
				channel = bundle.getParcelable("Channel");
			}
			if (bundle.containsKey("MobileNo")) {
				mobileNumber = bundle.getString("MobileNo");
			}
			if (bundle.containsKey("AvailBalance")) {
				availableBalance = bundle.getDouble("AvailBalance");
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(AppLayouts.fragment_dmt_beneficiary_registration, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		rootLayout = view.findViewById(AppIds.rootConstraintLayout);

		TextInputLayout til = view.findViewById(AppIds.dmtRegistrationEdtLytBank);
		bankLayout = til;

		TextInputLayout til2 = view.findViewById(AppIds.dmtRegistrationEdtLytAccountNo);
		TextInputLayout til3 = view.findViewById(AppIds.dmtRegistrationEdtLytAccountHolderName);
		TextInputLayout til4 = view.findViewById(AppIds.dmtRegistrationEdtLytIFSC);
		TextInputLayout til5 = view.findViewById(AppIds.dmtRegistrationEdtLytMobileNumber);
		TextInputLayout til6 = view.findViewById(AppIds.dmtRegistrationEdtLytAmount);

		TextInputEditText edt = view.findViewById(AppIds.dmtRegistrationEdtBank);
		etBank = edt;

		TextInputEditText edt2 = view.findViewById(AppIds.dmtRegistrationEdtAccountNo);
		etAccountNo = edt2;

		TextInputEditText edt3 = view.findViewById(AppIds.dmtRegistrationEdtAccountHolderName);
		etAccountHolderName = edt3;

		TextInputEditText edt4 = view.findViewById(AppIds.dmtRegistrationEdtIFSC);
		etIfsc = edt4;

		TextInputEditText edt5 = view.findViewById(AppIds.dmtRegistrationEdtMobileNumber);
		etMobileNumber = edt5;

		TextInputEditText edt6 = view.findViewById(AppIds.dmtRegistrationEdtAmount);
		etAmount = edt6;

		LinearLayout ll2 = view.findViewById(AppIds.llTransactionType);
		llTransaction = view.findViewById(AppIds.llTransaction);

		rvRegistration = view.findViewById(AppIds.rvRegistration);

		txtUserLimit = view.findViewById(AppIds.dmt_dashboard_txt_user_limit);

		CheckBox checkBox = view.findViewById(AppIds.cbAgree);

		btnSubmit = view.findViewById(AppIds.btnRegistrationSubmit);
		btnValidate = view.findViewById(AppIds.btnRegistrationValidate);

		progressSubmit = view.findViewById(AppIds.pbProgress);
		progressValidate = view.findViewById(AppIds.pbValidateProgress);

		// setFilters replaces the whole filter array, so any filter set by the layout, such as a
		// max length, no longer applies to this field.
		etAccountHolderName.setFilters(new InputFilter[] { nameFilter  });

		etIfsc.setFilters(new InputFilter[] { ifscFilter });

		// Double.toString gives the raw value with no currency formatting: 1234.5 shows as
		// "1234.5", and 10000000.0 shows as "1.0E7".
		txtUserLimit.setText(Double.toString(availableBalance));

		cardCashWithdrawal = view.findViewById(AppIds.cardCshWithdrawal);

		cardBalanceEnquiry = view.findViewById(AppIds.cardBalEnq);

		iconBalanceEnquiry = view.findViewById(AppIds.imgBalEnq);

		iconCashWithdrawal = view.findViewById(AppIds.imgCshWithdrawal);

		txtBalanceEnquiry = view.findViewById(AppIds.txtBalEnq);

		MaterialTextView txtCheckBox = view.findViewById(AppIds.txtCheckbox);

		txtCashWithdrawal = view.findViewById(AppIds.txtCshWithdrawal);
		bankSelectListener = new TransferModeListener(this);


		// Two fixed choices for the adapter, id 1 Register & Send and id 2 Register, each with its
		// own icon in statusFlag.
		ArrayList<StatusOption> transactionChannelList = new ArrayList<>();
		StatusOption registerAndSend = new StatusOption();
		registerAndSend.statusId = (1);
		registerAndSend.statusName = ("Register & Send");
		registerAndSend.statusFlag = (DrawableRes.ic_register_send);

		StatusOption register = new StatusOption();
		register.statusId = (2);
		register.statusName = ("Register");
		register.statusFlag = (DrawableRes.ic_register);

		transactionChannelList.add(registerAndSend);
		transactionChannelList.add(register);

		Context context = this.context;
		adapter = new SingleChoiceAdapter( context, transactionChannelList, bankSelectListener);
		rvRegistration.setAdapter(adapter);

		// Initialize selection from adapter's preselected value
		int preselected = adapter.selectedPosition;
		// Read right after setAdapter so the field matches whatever row the adapter starts with;
		// -1 means no row is selected.
		selectedBeneficiaryType = (preselected != -1)
				? adapter.channels.get(preselected)
				: null;


		// Both the end icon and a tap on the field lead to a bank picker; the icon's result comes
		// back to onActivityResult under bankRequestCode.
		bankLayout.setEndIconOnClickListener((v) -> {
			startActivityForResult(new Intent(context, BankListScreen.class), bankRequestCode);
		});

		etBank.setOnClickListener(new BankPickerClickListener(BeneficiaryRegistrationFragment.this));

		btnSubmit.setOnClickListener(new DebouncedClickListener(new TransferSubmitListener(BeneficiaryRegistrationFragment.this)));

		btnValidate.setOnClickListener(new DebouncedClickListener(new AddBeneficiaryClickListener(BeneficiaryRegistrationFragment.this)));

		// Starts with cash withdrawal checked and styled. selectTransactionType does not check the
		// chosen card itself, so the toggle has to run first.
		if (!cardCashWithdrawal.isChecked()) {
			cardCashWithdrawal.toggle();
			selectTransactionType(0);
		}

		if (cardBalanceEnquiry.isChecked()) {
			cardBalanceEnquiry.toggle();
			selectTransactionType(1);
		}

		// A click on an already checked card does nothing, so a card can't be unchecked by tapping
		// it; after a click the tapped card is the only checked one, because selectTransactionType
		// unchecks the other.
		cardCashWithdrawal.setOnClickListener((v) -> {
			if (!cardCashWithdrawal.isChecked()) {
				cardCashWithdrawal.toggle();
				selectTransactionType(0);
			}
		});

		cardBalanceEnquiry.setOnClickListener((v) -> {
			if (!cardBalanceEnquiry.isChecked()) {
				cardBalanceEnquiry.toggle();
				selectTransactionType(1);
			}
		});

	}

	/**
	 * Keeps only letters and space separators. When the framework passes a SpannableStringBuilder,
	 * that builder is edited in place and returned; otherwise a filtered copy is built. Example:
	 * pasting "Ab1 c." yields "Ab c".
	 */
	public InputFilter nameFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {
			if (source instanceof SpannableStringBuilder) {
				SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
				// Walks from end to start so that deleting index i never shifts the indices still
				// to be checked, which all lie below i.
				for (int i = end - 1; i >= start; i--) {
					char currentChar = source.charAt(i);
					if (!Character.isLetter(currentChar) && !Character.isSpaceChar(currentChar)) {
						sourceAsSpannableBuilder.delete(i, i+1);
					}
				}
				return source;
			} else {
				StringBuilder filteredStringBuilder = new StringBuilder();
				for (int i = start; i < end; i++) {
					char currentChar = source.charAt(i);
					if (Character.isLetter(currentChar) || Character.isSpaceChar(currentChar)) {
						filteredStringBuilder.append(currentChar);
					}
				}
				return filteredStringBuilder.toString();
			}
		}
	};

	/**
	 * Same two paths as nameFilter but keeps only letters and digits, so "ab-12 3" becomes
	 * "ab123". Case is left unchanged, and the IFSC pattern in validateInput accepts either case.
	 */
	public InputFilter ifscFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {
			if (source instanceof SpannableStringBuilder) {
				SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
				for (int i = end - 1; i >= start; i--) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						sourceAsSpannableBuilder.delete(i, i+1);
					}
				}
				return source;
			} else {
				StringBuilder filteredStringBuilder = new StringBuilder();
				for (int i = start; i < end; i++) {
					char currentChar = source.charAt(i);
					if (Character.isLetterOrDigit(source.charAt(i))) {
						filteredStringBuilder.append(currentChar);
					}
				}
				return filteredStringBuilder.toString();
			}
		}
	};

	/**
	 * 0 styles cash withdrawal as selected and 1 styles balance enquiry; any other value does
	 * nothing. Callers must toggle the chosen card to checked first, because this method only
	 * unchecks and restyles the other card and never checks the chosen one.
	 */
	public final void selectTransactionType(int i) {
		switch (i) {
			case 0:
				txtCashWithdrawal.setTextColor(getResources().getColor(android.R.color.white));
				iconCashWithdrawal.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
				cardCashWithdrawal.setCardBackgroundColor(getResources().getColor(AppColors.colorPrimaryDark));
				cardCashWithdrawal.setCheckedIcon(getResources().getDrawable(DrawableRes.ic_check_circle_black));
				cardCashWithdrawal.setCheckedIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.holo_green_light)));

				// The other card is unchecked and returned to primary text on a white background
				// only when it is currently checked.
				if (cardBalanceEnquiry.isChecked()) {
					cardBalanceEnquiry.toggle();
					txtBalanceEnquiry.setTextColor(getResources().getColor(AppColors.textColorPrimary));
					iconBalanceEnquiry.setColorFilter(ContextCompat.getColor(context, AppColors.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
					cardBalanceEnquiry.setCardBackgroundColor(getResources().getColor(android.R.color.white));
				}
				break;
			case 1:
				txtBalanceEnquiry.setTextColor(getResources().getColor(android.R.color.white));
				iconBalanceEnquiry.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
				cardBalanceEnquiry.setCardBackgroundColor(getResources().getColor(AppColors.colorPrimaryDark));
				cardBalanceEnquiry.setCheckedIcon(getResources().getDrawable(DrawableRes.ic_check_circle_black));
				cardBalanceEnquiry.setCheckedIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.holo_green_light)));

				if (cardCashWithdrawal.isChecked()) {
					cardCashWithdrawal.toggle();
					txtCashWithdrawal.setTextColor(getResources().getColor(AppColors.textColorPrimary));
					iconCashWithdrawal.setColorFilter(ContextCompat.getColor(context, AppColors.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
					cardCashWithdrawal.setCardBackgroundColor(getResources().getColor(android.R.color.white));
				}
				break;
		}

	}

	/**
	 * Checks bank, IFSC and account number in that order and stops at the first failure, showing
	 * its message in a snackbar. Holder name, mobile number and amount are not checked here.
	 */
	public final boolean validateInput() {
		if (selectedBank == null) {
			showSnackbar("Please select Bank");
			return false;
		}

		//ifsc code
		String ifsc = ViewUtils.getTrimmedText(etIfsc);

		// Four letters, then seven letters or digits, 11 characters in all. "ABCD0123456" matches;
		// "ABC10123456" fails because its fourth character is a digit, and any 10-character code
		// fails on length.
		String pattern = "^[A-Za-z]{4}[a-zA-Z0-9]{7}$";
		// The compiled pattern and its matcher are stored in PhoneValidator's static fields rather
		// than in locals.
		PhoneValidator.pattern =  Pattern.compile(pattern);

		PhoneValidator.matcher=PhoneValidator.pattern.matcher(ifsc);

		if (!PhoneValidator.matcher.matches()){
		    showSnackbar("Please enter valid IFSC Code");
			return false;

		}

		//Account number

		int  length=ViewUtils.trimmedLength(etAccountNo);
		// Only the trimmed length is checked: "12345" (5) is rejected and "123456" (6) passes;
		// this check does not require digits.
		if (length < 6){
			showSnackbar("Please enter valid Account Number");
			return false;
		}

		return true;
	}

	/**
	 * Anchored on rootLayout. Duration 0 is Snackbar.LENGTH_LONG, and the empty OK action still
	 * dismisses the snackbar when tapped.
	 */
	public final void showSnackbar(String data) {
		Snackbar snackbar = Snackbar.make(rootLayout, data, 0);
		snackbar.setAction("OK", v -> {

		});
		snackbar.show();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent is ignored for any result code, so a picker that finishes without data
		// shows nothing.
		if (data != null && requestCode == bankRequestCode) {
			// -1 is Activity.RESULT_OK: bank name and IFSC are copied into the form, overwriting
			// any IFSC typed earlier. 0 (RESULT_CANCELED) with data shows the intent's message in
			// an error dialog.
			if (resultCode == -1) {
				selectedBank = data.getParcelableExtra("SelBank");
				Log.d(tag, "onActivityResult: " + selectedBank.name);
				etBank.setText(selectedBank.name);
				etIfsc.setText(selectedBank.ifsc);
			} else if (resultCode == 0) {
				UiUtils.showStatusDialogByType(context, "", data.getStringExtra("message"), "error");
			}
		}
	}

	/**
	 * Sends the registration request with the typed beneficiary fields and the agreed flag. It
	 * does not disable Submit itself, but both listener callbacks reset the button, its label and
	 * the progress bar when the reply arrives.
	 */
	public final void registerBeneficiary(boolean agreed) {
		try {
			PrefsHelper prefsHelper = new PrefsHelper(context);
			String token = "Bearer " + PrefsHelper.getUserToken();
			HashMap<String, String> headers = new HashMap<>();
			headers.put("Authorization", token);
			HashMap<String, String> mParam = new HashMap<>();

			// Each field is trimmed before sending, so leading or trailing spaces never reach the
			// request.
			String accountNo = etAccountNo.getText().toString().trim();
			String ifsc = etIfsc.getText().toString().trim();
			String mobileNo = etMobileNumber.getText().toString().trim();
			String name	 = etAccountHolderName.getText().toString().trim();

			// channel must be non-null here; otherwise the NullPointerException lands in the outer
			// catch, is printed, and no request is sent.
			String jsonParamsStr = NetworkUtils.buildRegisterRequest(
					mobileNumber,
					accountNo,
					ifsc,
					mobileNo,
					name,
					channel.channelName,
					agreed);

			String mURL = ApiUrls.registerBeneficiaryUrl;
			Log.e(tag, "mURL: " + mURL);

			ApiClient.sendRequest(context, mURL, 1, jsonParamsStr, mParam, headers,
					new StatusListener() {
						@Override
						public void onSuccess(String response) {
							try {
								Log.e(tag, "onSuccess: " + response);

								progressSubmit.setVisibility(View.GONE);
								btnSubmit.setText("Submit");
								btnSubmit.setEnabled(true);

								// Status dispatch: NOTREGISTERED shows a status dialog, REGISTERED
								// stores the reference and calls proceed at once, and OTPPENDING
								// stores it and opens the OTP dialog. Any other status, or a null
								// one, does nothing beyond the button reset above.
								if (response != null) {
									if (ResponseParser.isSuccess(response)) {
										String status = ResponseParser.getStatus(response);
										String message = ResponseParser.getMessage(response);
										boolean isOtpRequired = ResponseParser.isOtpRequired(response);

										if (status != null) {
											if (status.compareToIgnoreCase("NOTREGISTERED") == 0) {
												UiUtils.showStatusDialog(context, status, message, 0);
											} else if (status.compareToIgnoreCase("REGISTERED") == 0) {
												Toast.makeText(context, message, Toast.LENGTH_LONG).show();
												referenceId = ResponseParser.getReferenceId(response);
												proceed(BeneficiaryRegistrationFragment.this);
											} else if (status.compareToIgnoreCase("OTPPENDING") == 0) {
												referenceId = ResponseParser.getReferenceId(response);
												// Needs both a reference id and the OTP flag; if
												// either is missing, no dialog opens.
												if (referenceId != null && isOtpRequired) {
													showOtpDialog(BeneficiaryRegistrationFragment.this, referenceId);
												}
											}
										}
									} else {
										// A non-success reply shows its error text only when the
										// parser finds one.
										String error = ResponseParser.getErrorMessage(response);
										if (error != null)
											UiUtils.showStatusDialog(context, "Error", error, 0);
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String message) {
							progressSubmit.setVisibility(View.GONE);
							btnSubmit.setText("Submit");
							btnSubmit.setEnabled(true);

							if (message != null) {
								UiUtils.showStatusDialog(context, "Error", message, 0);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ContinueCallback handed to the dialog calls proceed on this screen when executed, so the
	 * transfer uses the referenceId stored before the dialog opened. The arguments carry the
	 * sender mobile, the reference as BeneficiaryID, a ForBeneficiary flag and the channel.
	 */
	public static void showOtpDialog(BeneficiaryRegistrationFragment screen, String beneficiaryId) {
		screen.beneficiaryCallback = new ContinueCallback(screen);
		screen.otpFragment = new VerifyMobileDialog(screen.beneficiaryCallback);
		Bundle bundle = new Bundle();
		bundle.putString("MobileNumber", screen.mobileNumber);
		bundle.putString("BeneficiaryID", beneficiaryId);
		bundle.putBoolean("ForBeneficiary", true);
		bundle.putParcelable("Channel", screen.channel);
		screen.otpFragment.setArguments(bundle);
		// getActivity() must return non-null, so the fragment has to be attached when this runs.
		screen.otpFragment.show(screen.getActivity().getSupportFragmentManager(), screen.tag);
	}

	/**
	 * Non-cancelable, so back presses and outside taps do not close the dialog. Only OK, which
	 * dismisses it and then registers with screen.agreed, or Cancel through DismissClickListener
	 * ends it.
	 */
	public static void showServiceChargeDialog(BeneficiaryRegistrationFragment screen, Context context, String title, String desc) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View promptView = inflater.inflate(AppLayouts.service_charge_dialog, null);

		TextView txtDialogTitle = promptView.findViewById(AppIds.tvDialogTitle);
		TextView txtDialogDesc = promptView.findViewById(AppIds.tvDialogDesc);
		Button btnOkay = promptView.findViewById(AppIds.btnOkay);
		Button btnCancel = promptView.findViewById(AppIds.btnCancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(promptView);

		builder.setCancelable(false);

		AlertDialog alertDialog = builder.create();
		// A transparent window background lets the inflated layout's own shape show in place of
		// the default dialog frame.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		alertDialog.show();

		// Views are filled after show(); a null or empty title or description hides its view
		// instead of leaving a blank line.
		if (!TextUtils.isEmpty(title)) {
			txtDialogTitle.setText(title);
		} else {
			txtDialogTitle.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(desc)) {
			txtDialogDesc.setText(desc);
		} else {
			txtDialogDesc.setVisibility(View.GONE);
		}
		btnOkay.setOnClickListener(v -> {
			alertDialog.dismiss();
			screen.registerBeneficiary(screen.agreed);
		});
		btnCancel.setOnClickListener(new DismissClickListener(screen, alertDialog));
	}

	/**
	 * Disables submit before checking the network. With no network it restores the button and
	 * returns early.
	 */
	public static void fetchDmtBeneficiaries(BeneficiaryRegistrationFragment screen, String mobileNo) {

		try {
			screen.progressSubmit.setVisibility(View.VISIBLE);
			screen.btnSubmit.setText("");
			screen.btnSubmit.setEnabled(false);

			PrefsHelper prefsHelper = new PrefsHelper(screen.context);
			String token = "Bearer " + PrefsHelper.getUserToken();
			HashMap<String, String> headers = new HashMap<>();
			headers.put("Authorization", token);
			HashMap<String, String> mParam = new HashMap<>();

			// The URL is the agent transaction base followed by the mobile number and a fixed
			// "/DMT" suffix, e.g. mobile 12345 gives base + "12345/DMT".
			String mURL = ApiUrls.agentTransactionUrl + mobileNo + "/DMT" ;
			Log.e(screen.tag, "mURL: " + mURL);

			if (!NetworkUtils.isNetworkAvailable(screen.context)) {
				screen.progressSubmit.setVisibility(View.GONE);
				screen.btnSubmit.setText("Submit");
				screen.btnSubmit.setEnabled(true);
				return;
			}

				// Sent with code 0 and a null body, unlike the register and transfer calls, which
				// pass 1 and a JSON body. TransactionResultCallback handles the reply from here.
				ApiClient.sendRequest(screen.context, mURL, 0, null, mParam, headers,
						new TransactionResultCallback(screen));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The registration branch needs referenceId; when it is null the method returns without
	 * showing progress or touching the button.
	 */
	public static void proceed(BeneficiaryRegistrationFragment screen) {
		if (screen.isRegistrationStep) {
			if (screen.referenceId == null)
				return;
			try {
				screen.progressSubmit.setVisibility(View.VISIBLE);
				screen.btnSubmit.setText("");
				screen.btnSubmit.setEnabled(false);

				PrefsHelper prefsHelper = new PrefsHelper(screen.context);
				String token = "Bearer " + PrefsHelper.getUserToken();
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", token);
				HashMap<String, String> mParam = new HashMap<>();
				// Throws NumberFormatException for an empty or non-integer amount. The catch below
				// then hides the progress and enables the submit button again.
				int amount = Integer.parseInt(screen.etAmount.getText().toString().trim());

				// True when cash withdrawal is the selected transaction type; it is sent along
				// with the amount, reference and serviceCharge.
				boolean checked = screen.cardCashWithdrawal.isChecked();

				String jsonParamsStr = NetworkUtils.buildTransferRequest(
						screen.mobileNumber,
						amount,
						screen.referenceId,
						screen.channel.channelName,
						checked,
						screen.serviceCharge);
				Log.e(screen.tag, "RequestBody: " + jsonParamsStr);

				String mURL = ApiUrls.transferFundUrl;
				Log.e(screen.tag, "mURL: " + mURL);

				// SubmitResponseCallback takes over the reply. The catch below covers only
				// failures before the request is handed off, such as an unparsable amount.
				ApiClient.sendRequest(screen.context, mURL, 1, jsonParamsStr, mParam, headers,
						new SubmitResponseCallback(screen));
			} catch (Exception e) {
				e.printStackTrace();
				screen.progressSubmit.setVisibility(View.GONE);
				screen.btnSubmit.setText("Submit");
				screen.btnSubmit.setEnabled(true);
			}
		} else {
			// Clear values
			screen.selectedBank = null;
			screen.etBank.setText("");
			screen.etIfsc.setText("");
			screen.etAccountNo.setText("");
			screen.etAccountHolderName.setText("");
			screen.etMobileNumber.setText("");

			// Replaces this screen with the sender dashboard, passing along the same channel and
			// sender mobile this fragment received.
			Fragment fragment = new SenderDashboardFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("Channel", screen.channel);
			bundle.putString("MobileNo", screen.mobileNumber);
			fragment.setArguments(bundle);
			screen.listener.replaceFragment(fragment);
		}

	}


}
