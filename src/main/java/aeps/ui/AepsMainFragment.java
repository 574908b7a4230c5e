/*
 * Collects the inputs for an AEPS transaction (Aadhaar number, mobile number, bank, amount and
 * remark), lets the user choose between cash withdrawal and balance enquiry, and loads the user's
 * top banks from the server. onAttach and onCreate capture the host activity, its intent extras
 * and the stored credentials. onViewCreated binds the views, fixes the initial transaction type
 * and installs per-field validators that show errors when a field loses focus. Bank choice goes
 * either through a bottom sheet fed from bankList or, when that list is empty, through
 * BankListActivity. The chosen bank comes back through the static setSelectedBank. Submission is
 * delegated to TransferSubmitListener and EnquiryClickListener.
 */
package aeps.ui;

import app.api.ApiUrls;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import app.model.transaction.AppEntry;
import app.res.ColorRes;
import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.Strings;
import app.common.AepsPreferences;
import app.common.ApiClient;
import app.common.AppUtils;
import app.common.ResponseParser;
import app.common.ResultCallback;
import app.common.ThrottledClickListener;

import app.helpers.ViewUtils;

import in.evletix.app.aeps.activity.BankListActivity;
import in.evletix.app.aeps.zxing.CustomScannerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are public so that the watcher and listener classes given this fragment can read and
 * update them directly.
 */
public class AepsMainFragment extends BaseFragment {
    public static final String TAG = AepsMainFragment.class.getSimpleName();
    public Activity activity;
    public Context context;
    public TextInputLayout aadhaarLayout, contactLayout, amountLayout, remarkLayout, bankLayout;
    public TextInputEditText aadhaarInput;

    public TextInputEditText contactInput;

    /**
     * Static so that setSelectedBank, which has no instance, can write the chosen bank name into
     * it; it holds the view bound by the most recent onViewCreated.
     */
    public static TextInputEditText bankNameInput;

    public TextInputEditText amountInput;

    public TextInputEditText remarkInput;

    public ImageView cashWithdrawalIcon, balanceEnqIcon;
    public MaterialCardView cashWithdrawalCard, balanceEnqCard;
    public MaterialTextView cashWithdrawalText, balanceEnqText;


    public MaterialButton nextButton;

    public String imeiNumber, latitude, longitude;

    /**
     * Read from AepsPreferences in onCreate and sent as the Authorization and x-data-enc-cred
     * headers in fetchTopBanks.
     */
    public String authToken, encryptedCredential;
    /**
     * Filled by fetchTopBanks and handed whole to the bank bottom sheet; when it is empty, the
     * full BankListActivity is used instead.
     */
    public ArrayList<AppEntry> bankList = new ArrayList<>();

    /**
     * Static for the same reason as bankNameInput; set only through setSelectedBank.
     */
    public static String selectedBankId;

    public BankListBottomSheet bankBottomSheet;

    public MaterialCheckBox consentCheckbox;

    public Boolean bankSelectedFlag;

    public MaterialButton balanceEnquiryButton;

    public String bankNameText;

    public Boolean cashWithdrawalChecked, balanceEnquiryChecked;

    /**
     * Records the picked bank id and shows its name in the bank field. Call it only after
     * onViewCreated has assigned bankNameInput, because before that the static field is still
     * null.
     */
    public static void setSelectedBank(String bankId, String name) {
        selectedBankId = bankId;
        Log.e(TAG, "bankBottomsheetCallBack: bankId " + selectedBankId);
        bankNameInput.setText(name);
    }

    /**
     * Stores the context and host activity here because onCreate, the dialogs and the network call
     * all depend on them, and onAttach runs before onCreate.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the IMEI and location from the host activity's launching intent; each value stays
        // null when its key is missing or the extras are absent.
        Bundle MainActivityExtras = activity.getIntent().getExtras();
        if (MainActivityExtras != null) {
            if (MainActivityExtras.containsKey("IMEINo")) {
                imeiNumber = MainActivityExtras.getString("IMEINo");
            }
            if (MainActivityExtras.containsKey("latitude")) {
                latitude = MainActivityExtras.getString("latitude");
            }
            if (MainActivityExtras.containsKey("longitude")) {
                longitude = MainActivityExtras.getString("longitude");
            }
        }

        // Takes the token and credential once per fragment creation; a later change to the stored
        // values is not seen until the fragment is created again.
        AepsPreferences prefs = new AepsPreferences(context);

        authToken = prefs.getUserToken();

        encryptedCredential = prefs.getUserRandom();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_aeps_main, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, so the top-bank list is refreshed after returning from
        // another screen; each response replaces the list because onSuccess clears it first.
        fetchTopBanks();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the views are bound; the request only fills bankList and does not touch the
        // views.
        fetchTopBanks();

        aadhaarLayout = view.findViewById(IdRes.aepsEdtLytAadhaar);
        contactLayout = view.findViewById(IdRes.aepsEdtLytContact);
        amountLayout = view.findViewById(IdRes.aepsEdtLytAmount);
        remarkLayout = view.findViewById(IdRes.aepsEdtLytRemark);
        bankLayout = view.findViewById(IdRes.aepsEdtLytBank);

        aadhaarInput = view.findViewById(IdRes.aepsEdtAadhaar);
        contactInput = view.findViewById(IdRes.aepsEdtContact);
        amountInput = view.findViewById(IdRes.aepsEdtAmount);
        remarkInput = view.findViewById(IdRes.aepsEdtRemark);
        bankNameInput = view.findViewById(IdRes.aepsEdtBank);

        consentCheckbox = view.findViewById(IdRes.checkbox);
        nextButton = view.findViewById(IdRes.aepsBtnNext);
        balanceEnquiryButton = view.findViewById(IdRes.aepsBtnBalanceEnquiry);
        cashWithdrawalCard = view.findViewById(IdRes.cardCshWithdrawal);
        balanceEnqCard = view.findViewById(IdRes.cardBalEnq);
        balanceEnqIcon = view.findViewById(IdRes.imgBalEnq);
        cashWithdrawalIcon = view.findViewById(IdRes.imgCshWithdrawal);

        balanceEnqText = view.findViewById(IdRes.txtBalEnq);
        MaterialTextView checkboxText = view.findViewById(IdRes.txtCheckbox);
        cashWithdrawalText = view.findViewById(IdRes.txtCshWithdrawal);


        // Forces cash withdrawal as the starting type. selectTransactionType(0) also unchecks the
        // balance card and makes the amount field visible.
        if (!cashWithdrawalCard.isChecked()) {
            cashWithdrawalCard.toggle();
            selectTransactionType(0);
        }

        // Runs only if the balance card is still checked after the step above. This can happen
        // when the cash card was already checked, so that step was skipped.
        if (balanceEnqCard.isChecked()) {
            balanceEnqCard.toggle();
            selectTransactionType(1);
        }

        // Tapping a card that is already checked does nothing, so the user can switch type but can
        // never clear both; selectTransactionType unchecks the other card.
        cashWithdrawalCard.setOnClickListener(mView -> {
            if (!cashWithdrawalCard.isChecked()) {
                cashWithdrawalCard.toggle();
                selectTransactionType(0);
            }
        });

        balanceEnqCard.setOnClickListener(mView -> {
            if (!balanceEnqCard.isChecked()) {
                balanceEnqCard.toggle();
                selectTransactionType(1);
            }
        });


        aadhaarInput.addTextChangedListener(new AadhaarTextWatcher(this));

        aadhaarInput.setOnFocusChangeListener((mView, hasFocus) -> {
            if (!hasFocus) {
                // Hyphens are removed before the length check, so "1234-5678-9012" counts as 12
                // characters and clears the error, while "1234-5678" gives 8 and shows
                // aadhaarError.
                String uid = aadhaarInput.getText().toString().trim().replace("-", "");
                if (uid.length() == 12) {
                    Log.e(TAG, "Verifying Mobile Number");
                    aadhaarLayout.setError(null);
                } else {
                    aadhaarLayout.setError(getText(Strings.aadhaarError));
                }
            }
        });

        // The scan result comes back to onActivityResult under request code 911 as the "CODE"
        // extra and replaces the Aadhaar text.
        aadhaarLayout.setEndIconOnClickListener(mView -> {
            Intent i = new Intent(activity, CustomScannerActivity.class);
            startActivityForResult(i, 911);
        });

        contactInput.addTextChangedListener(new MobileErrorWatcher(this));

        contactInput.setOnFocusChangeListener((mView, hasFocus) -> {
            if (!hasFocus) {
                // Exactly 10 characters after trimming are required; 9 or 11 both show
                // mobileError.
                int tMobileRef = ViewUtils.trimmedLength(contactInput);
                if (tMobileRef == 10) {
                    Log.e(TAG, "Verifying Mobile Number");
                    contactLayout.setError(null);
                } else {
                    contactLayout.setError(getText(Strings.mobileError));
                }
            }
        });

        // The visibility is tested once, after the initial type selection above has set it. The
        // amount watcher and focus check are installed only if cash withdrawal was the type chosen
        // at that moment.
        if (amountLayout.getVisibility() == View.VISIBLE) {
            amountInput.addTextChangedListener(new AmountErrorWatcher(this));

            amountInput.setOnFocusChangeListener((mView, hasFocus) -> {
                if (!hasFocus) {
                    if (!ViewUtils.isTextEmpty(amountInput)) {
                        int mAmt = ViewUtils.parseInputInt(amountInput);
                        // Accepts amounts from 100 to 10000 inclusive: 100 and 10000 pass, 99
                        // shows amountMinError and 10001 shows amountMaxError.
                        if ((mAmt >= 100) && (mAmt <= 10000)) {
                            Log.e(TAG, "Verifying Entered Amount");
                            amountLayout.setError(null);
                        } else {
                            if (mAmt < 100) {
                                amountLayout.setError(getText(Strings.amountMinError));
                            } else if (mAmt > 10000) {
                                amountLayout.setError(getText(Strings.amountMaxError));
                            } else {
                                amountLayout.setError(getText(Strings.amountError));
                            }
                        }
                    } else {
                        // An empty amount field shows the generic amountError rather than the
                        // minimum error.
                        amountLayout.setError(getText(Strings.amountError));
                    }
                }
            });


        }



        remarkInput.addTextChangedListener(new ExtraFieldErrorWatcher(this));

        remarkInput.setOnFocusChangeListener((mView, hasFocus) -> {
            if (!hasFocus) {
                // Any non-empty remark clears the error; its content is not checked further.
                if (!ViewUtils.isTextEmpty(remarkInput)) {
                    Log.e(TAG, "Verifying Entered Amount");
                    remarkLayout.setError(null);
                } else {
                    remarkLayout.setError(getText(Strings.remarkError));
                }
            }
        });

        // Both the field itself and its end icon open the same bank chooser.
        bankNameInput.setOnClickListener(this::openBankList);

        bankLayout.setEndIconOnClickListener(this::openBankListFromEndIcon);

        // Both actions receive this fragment and the root view, so they can read the inputs and
        // anchor showCustomAlert; each is wrapped in ThrottledClickListener.
        nextButton.setOnClickListener(new ThrottledClickListener(new TransferSubmitListener(this, view)));

        balanceEnquiryButton.setOnClickListener(new ThrottledClickListener(new EnquiryClickListener(this, view)));


    }


    /**
     * Type 0 selects cash withdrawal and type 1 selects balance enquiry. Each highlights the
     * chosen card in white on colorPrimaryDark, resets the other card to the default colors if it
     * was checked, and shows or hides the amount field.
     */
    public final void selectTransactionType(int type) {
        switch (type) {
            case 0: /*Cash Withdrawal*/
                cashWithdrawalText.setTextColor(getResources().getColor(android.R.color.white));
                cashWithdrawalIcon.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                cashWithdrawalCard.setCardBackgroundColor(getResources().getColor(ColorRes.colorPrimaryDark));
                cashWithdrawalCard.setCheckedIcon(getResources().getDrawable(Drawables.ic_check_circle_black));
                cashWithdrawalCard.setCheckedIconTint(ColorStateList.valueOf(ContextCompat.getColor(context,android.R.color.holo_green_light)));
                if (balanceEnqCard.isChecked()) {
                    balanceEnqCard.toggle();
                    balanceEnqText.setTextColor(getResources().getColor(ColorRes.textColorPrimary));
                    balanceEnqIcon.setColorFilter(ContextCompat.getColor(context, ColorRes.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
                    balanceEnqCard.setCardBackgroundColor(getResources().getColor(android.R.color.white));
                }
                // Cash withdrawal needs an amount, so the field is shown; the balance enquiry
                // branch hides it with GONE so it takes no space.
                amountLayout.setVisibility(View.VISIBLE);
                break;

            case 1: /*Balance Enquiry*/
                balanceEnqText.setTextColor(getResources().getColor(android.R.color.white));
                balanceEnqIcon.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                balanceEnqCard.setCardBackgroundColor(getResources().getColor(ColorRes.colorPrimaryDark));
                balanceEnqCard.setCheckedIcon(getResources().getDrawable(Drawables.ic_check_circle_black));
                balanceEnqCard.setCheckedIconTint(ColorStateList.valueOf(ContextCompat.getColor(context,android.R.color.holo_green_light)));
                if (cashWithdrawalCard.isChecked()) {
                    cashWithdrawalCard.toggle();
                    cashWithdrawalText.setTextColor(getResources().getColor(ColorRes.textColorPrimary));
                    cashWithdrawalIcon.setColorFilter(ContextCompat.getColor(context, ColorRes.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
                    cashWithdrawalCard.setCardBackgroundColor(getResources().getColor(android.R.color.white));
                }
                amountLayout.setVisibility(View.GONE);
                break;
            // Any other type value changes nothing.
            default:
                break;
        }
    }

    public void openBankList(View view) {
        // Uses the bottom sheet only when fetchTopBanks has produced at least one bank; otherwise,
        // including before the first response arrives, it opens the full bank list screen.
        if (bankList != null && !bankList.isEmpty()) {
            bankBottomSheet = new BankListBottomSheet();

            Bundle args = new Bundle();
            for (int i = 0; i < bankList.size(); i++) {
                Log.e(TAG, "initView:Top BankName : " + bankList.get(i).packageName);
            }
            // The whole list is passed under "bank_list"; AppEntry must therefore be Serializable
            // for this to work.
            args.putSerializable("bank_list", bankList);
            bankBottomSheet.setArguments(args);

            bankBottomSheet.show(getChildFragmentManager(), TAG);
        } else {
            startBankListActivity(activity);
        }
    }


    /**
     * Behaves the same as openBankList and is bound to the bank field's end icon.
     */
    public void openBankListFromEndIcon(View view) {
        if (bankList != null && !bankList.isEmpty()) {
            bankBottomSheet = new BankListBottomSheet();

            Bundle args = new Bundle();
            for (int i = 0; i < bankList.size(); i++) {
                Log.e(TAG, "initView:Top BankName : " + bankList.get(i).packageName);
            }

            args.putSerializable("bank_list", bankList);
            bankBottomSheet.setArguments(args);

            bankBottomSheet.show(getChildFragmentManager(), TAG);
        } else {
            startBankListActivity(activity);
        }
    }


    public void startBankListActivity(Activity activity) {
        try {
            Intent intentSearchFlight = new Intent(activity, BankListActivity.class);
            Bundle bundle = new Bundle();
            intentSearchFlight.putExtras(bundle);
            // Started from the activity rather than the fragment, so the result for request code
            // 101 is delivered to the host activity's onActivityResult and not to this fragment's,
            // which handles only 911.
            activity.startActivityForResult(intentSearchFlight, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the user's top banks and rebuilds bankList from the "action_data" array, turning
     * each item into an AppEntry from bank_id, bank_name and bank_logo. It depends on authToken
     * and encryptedCredential, which onCreate has already set.
     */
    public final void fetchTopBanks() {
        try {

            HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + authToken);
            header.put("x-data-enc-cred", encryptedCredential);

            // No request parameters are sent; the user is identified only through the headers.
            HashMap<String, String> param = new HashMap<>();

            String mURL = ApiUrls.baseUrl + "/aeps/get-user-top-banks";
            Log.e(TAG, "mURL: " + mURL);

            ApiClient.sendRequest(context, mURL, 0, null, param, header, new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    // Cleared before the response is checked, so an empty, failed or malformed
                    // response leaves the list empty and the bank chooser falls back to
                    // BankListActivity.
                    bankList.clear();
                    try {
                        if (response != null && !response.equalsIgnoreCase("")) {
                            if (ResponseParser.isSuccess(response)) {
                                String responseData = ResponseParser.getResponseData(response);

                                JSONObject jsonObject_action = new JSONObject(responseData);
                                JSONArray jsonArray_action_data = jsonObject_action.getJSONArray("action_data");
                                if (jsonArray_action_data.length() != 0) {
                                    for (int i = 0; i < jsonArray_action_data.length(); i++) {
                                        // A single item missing one of the three keys is skipped
                                        // on its own, and the remaining banks are still added.
                                        try {
                                            JSONObject jsonObject;
                                            jsonObject = jsonArray_action_data.getJSONObject(i);
                                            String mBankIds = jsonObject.getString("bank_id");
                                            String mBankName = jsonObject.getString("bank_name");
                                            String mBankImageURL = jsonObject.getString("bank_logo");
                                            bankList.add(new AppEntry(mBankIds, mBankName, mBankImageURL, null));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                } else {
                                    Log.e(TAG, "onSuccess: null Array");
                                }

                            } else {
                                // A response not marked as successful is only logged; the user
                                // sees no message.
                                String responseData = ResponseParser.getErrorMessage(response);
                                if (responseData != null) {
                                    Log.e(TAG, "onSuccess: " + responseData);
                                }
                            }

                        } else {
                            Log.e(TAG, "onSuccess: null response");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Transport-level errors are shown to the user in a status dialog, unless the
                // message is null.
                @Override
                public void onError(String response) {
                    if (response != null) {
                        AppUtils.showStatusDialog(context, "Error", response, "error");
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult AepsMain: ");

        // Only the scanner result is handled here, and only when it returns data.
        if (requestCode == 911) {
            if (data != null) {
                String res = data.getStringExtra("CODE");
                Log.e(TAG, "onActivityResult Code: " + res);
                aadhaarInput.setText(res.trim());
            }
        }
    }


    /**
     * Shows a one-button alert with the given message, which the OK button dismisses.
     */
    public final void showCustomAlert(View view, CharSequence message) {
        // The content frame looked up inside the passed view serves only as the parent for layout
        // parameters during inflation; false keeps the dialog layout detached from it.
        ViewGroup viewGroup = view.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(activity).inflate(LayoutRes.custom_alert, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        ((TextView) dialogView.findViewById(IdRes.txtAlertMsg)).setText(message);

        ((Button) dialogView.findViewById(IdRes.btnOk)).setOnClickListener(view12 -> alertDialog.dismiss());

        alertDialog.show();

    }


}
