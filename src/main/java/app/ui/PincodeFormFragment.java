/*
 * Collects the contact details of a new registration: mobile, email, password, confirm password,
 * user pin, an optional invite code, a pincode and a business location picked on another screen.
 * onViewCreated binds the views and attaches a watcher or focus listener to each field. The static
 * check methods send lookups for the mobile, email, invite code and pincode, each with its own
 * reply callback. validateForm reads the fields and the availability flags, and only when it
 * passes does the next button show the progress bar and post RegistrationSubmitRunnable. The
 * picked location comes back through onActivityResult.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.adapter.PincodeAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.PasswordStrength;
import app.common2.ValidationUtils;
import app.data.model.Place2;
import app.data.model.SortableItem;

import app.helpers.ViewUtils;

import app.widget.ColorProgressDrawable;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PincodeFormFragment extends Fragment {

    public CoordinatorLayout rootLayout;
    public TextInputLayout emailLayout, mobileLayout, passwordLayout, confirmPasswordLayout, inviteCodeLayout, pincodeLayout, locationLayout, userPinLayout;
    public TextInputEditText emailEdit, mobileEdit, passwordEdit, confirmPasswordEdit, inviteCodeEdit, pincodeEdit, locationEdit, userPinEdit;
    /**
     * Kept as strings and left at "0.0" until a location result arrives.
     */
    public String latitude = "0.0", longitude = "0.0";
    /**
     * All start false. validateForm rejects the form while mobileAvailable, emailAvailable or
     * pincodeServiceable is false, so each must be set true before submission can pass.
     * inviteCodeValid matters only when an invite code has been typed.
     */
    public boolean mobileAvailable = false, emailAvailable = false, inviteCodeValid = false, pincodeServiceable = false;
    /**
     * Reset to null at the start of each pincode lookup; validateForm requires it to be non-null.
     */
    public String selectedPincode = null;
    public FrameLayout inviteCodeContainer;
    public ProgressBar pincodeProgressBar, inviteProgressBar, passwordProgressBar, progressBar;
    /**
     * Replaced on every call to setPincodePopupList, which dismisses the previous popup first.
     */
    public ListPopupWindow pincodePopup;
    public Button applyInviteButton, nextButton;
    /**
     * Compared with the request code in onActivityResult; the location screen must be started with
     * this same code for its result to be used.
     */
    public int locationRequestCode = 578;
    public VerifyOtpSheet inviteCodeHelper;
    public Context context;
    public Activity activity;
    /**
     * Source list for the pincode popup; setPincodePopupList filters it by the typed text.
     */
    public ArrayList<SortableItem> pincodeList = new ArrayList<>();
    /**
     * Every pincode the lookups returned; PincodeResponseCallback fills it and copies it, sorted,
     * into pincodeList.
     */
    public Set<SortableItem> pincodeSet = new HashSet<>();
    public TextView passwordStrengthText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here and read by the static helpers when they send requests and build the popup.
        this.context = context;
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_details, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inviteCodeHelper = new VerifyOtpSheet();
        rootLayout = view.findViewById(R.id.rootCoordinatorLayout);
        emailLayout = view.findViewById(R.id.txt_lyt_sign_up_edt_email);
        mobileLayout = view.findViewById(R.id.txt_lyt_sign_up_edt_mobile);
        passwordLayout = view.findViewById(R.id.txt_lyt_sign_up_edt_pass);
        confirmPasswordLayout = view.findViewById(R.id.txt_lyt_sign_up_edt_confirm_pass);
        inviteCodeLayout = view.findViewById(R.id.txt_lyt_sign_up_edt_invite_code);
        pincodeLayout = view.findViewById(R.id.txt_lyt_sign_up_edt_pin_code);
        locationLayout = view.findViewById(R.id.txt_lyt_sign_up_edt_location);
        userPinLayout = view.findViewById(R.id.txt_lyt_sign_up_edt_user_pin);
        mobileEdit = view.findViewById(R.id.sign_up_edt_mobile);
        emailEdit = view.findViewById(R.id.sign_up_edt_email);
        passwordEdit = view.findViewById(R.id.sign_up_edt_pass);
        confirmPasswordEdit = view.findViewById(R.id.sign_up_edt_confirm_pass);
        inviteCodeEdit = view.findViewById(R.id.sign_up_edt_invite_code);
        pincodeEdit = view.findViewById(R.id.sign_up_details_edt_pin_code);
        locationEdit = view.findViewById(R.id.sign_up_details_edt_location);
        userPinEdit = view.findViewById(R.id.sign_up_details_edt_user_pin);
        inviteCodeContainer = view.findViewById(R.id.flInviteButtonContainer);
        inviteProgressBar = view.findViewById(R.id.pbInviteCodeProgress);
        applyInviteButton = view.findViewById(R.id.btnApplyInviteCode);
        progressBar = view.findViewById(R.id.pbProgress);
        passwordProgressBar = view.findViewById(R.id.pbPasswordProgress);
        pincodeProgressBar = view.findViewById(R.id.pbPincodeProgress);
        passwordStrengthText = view.findViewById(R.id.tv_password_strength);
        ColorProgressDrawable progressDrawable = new ColorProgressDrawable(
                Color.parseColor("#EA4335")
        );
        // Set custom drawable to ProgressBar
        passwordProgressBar.setProgressDrawable(progressDrawable);
        passwordProgressBar.setProgress(0);
        // The mobile field gets two text watchers, DebouncedTextWatcher here and
        // MobileInputWatcher further down; Android calls both on every change, in the order they
        // were added.
        mobileEdit.addTextChangedListener(new DebouncedTextWatcher(this));
        mobileEdit.setOnFocusChangeListener(new MobileFocusListener(this));
        emailEdit.addTextChangedListener(new DebounceTextWatcher(this));
        emailEdit.setOnFocusChangeListener(new EmailFocusListener(this));
        passwordEdit.addTextChangedListener(new PasswordStrengthWatcher(this));
        confirmPasswordEdit.addTextChangedListener(new ClearErrorTextWatcher(this));
        passwordEdit.setOnFocusChangeListener(new PasswordFocusListener(this));
        confirmPasswordEdit.setOnFocusChangeListener(new PasswordFocusListener2(this));
        inviteCodeEdit.setOnFocusChangeListener(new InviteCodeFocusListener(this));
        inviteCodeEdit.addTextChangedListener(new AccountCodeWatcher(this));
        locationEdit.addTextChangedListener(new ClearErrorWatcher4(this));
        locationEdit.setOnClickListener(new LocationPermissionClickListener(this));
        applyInviteButton.setOnClickListener(new DelayedHideClickListener(this));
        mobileEdit.addTextChangedListener(new MobileInputWatcher(this));
        pincodeEdit.setOnFocusChangeListener(new PincodeFocusListener3(this));
        pincodeEdit.addTextChangedListener(new PincodeTextWatcher(this));
        nextButton = view.findViewById(R.id.btnNextContactDetails);
        nextButton.setOnClickListener(v -> {
            if (validateForm()) {
                nextButton.setText("");
                // 0 equals View.VISIBLE. RegistrationSubmitRunnable is posted on the view returned
                // by setProgressVisibility and runs 400 ms later. A form that fails validation
                // leaves the button text unchanged.
                ViewUtils.setProgressVisibility(progressBar, 0).postDelayed(new RegistrationSubmitRunnable(this), 400l);
            }
        });
    }

    /**
     * Both fields must be non-empty after trimming and equal after trimming, so "Pass@123 " and
     * "Pass@123" match, but two empty fields do not.
     */
    public final boolean isPasswordMatching() {
        boolean passwordHasTextAndIsSame = ViewUtils.trimmedLength(passwordEdit) > 0 && ViewUtils.trimmedLength(confirmPasswordEdit) > 0 && ViewUtils.getTrimmedText(passwordEdit).equals(confirmPasswordEdit.getText().toString().trim());
        return passwordHasTextAndIsSame;
    }

    /**
     * Appends the typed mobile number to the availability URL and sends it with no headers or
     * keys; RegistrationResponseHandler receives the reply. Any exception while building the
     * request is printed and swallowed.
     */
    public static void checkMobileAvailability(PincodeFormFragment registrationFragment) {
        try {
            String mobile = registrationFragment.mobileEdit.getText().toString().trim();
            Log.e("REGISTRATION", "checkMobileNoAvailability til: " + registrationFragment.mobileLayout.getEditText().getText().toString().trim());
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> keys = new HashMap<>();
            String mURL = ApiUrls.checkMobileAvailabilityUrl + mobile;
            Log.e("REGISTRATION", "mURL: " + mURL);
            ApiClient.request(registrationFragment.context, mURL, 0, "", keys, headers, new RegistrationResponseHandler(registrationFragment));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same pattern for the email address, with EmailCheckCallback receiving the reply.
     */
    public static void checkEmailAvailability(PincodeFormFragment registrationFragment) {
        try {
            String email = registrationFragment.emailEdit.getText().toString().trim();
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> keys = new HashMap<>();
            String mURL = ApiUrls.checkEmailAvailabilityUrl + email;
            Log.e("REGISTRATION", "mURL: " + mURL);
            ApiClient.request(registrationFragment.context, mURL, 0, "", keys, headers, new EmailCheckCallback(registrationFragment));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Rebuilds the popup from pincodeList on every call. An entry is kept when its priority value,
     * written as a decimal number, contains the trimmed typed text: typing "5600" keeps 560001 and
     * 456001 but not 561001. Empty text keeps every entry. The same filtered list is given to both
     * the adapter and PincodeItemListener.
     */
    public static void setPincodePopupList(PincodeFormFragment registrationFragment) {
        Log.e("REGISTRATION", "setPincodePopupList: ");
        ListPopupWindow popup = registrationFragment.pincodePopup;
        if (popup != null) {
            popup.dismiss();
        }
        ArrayList<SortableItem> filteredPincodes = new ArrayList<>();
        for (int i = 0; i < registrationFragment.pincodeList.size(); i++) {
            if (Long.toString(registrationFragment.pincodeList.get(i).priority.longValue()).contains(registrationFragment.pincodeEdit.getText().toString().trim())) {
                filteredPincodes.add(registrationFragment.pincodeList.get(i));
            }
        }
        registrationFragment.pincodePopup = new ListPopupWindow(registrationFragment.context);
        PincodeAdapter adapter = new PincodeAdapter(registrationFragment.getActivity(), filteredPincodes, new PincodeItemListener(registrationFragment, filteredPincodes));
        ListPopupWindow newPopup = registrationFragment.pincodePopup;
        // anchor the popup to the pincode field
        newPopup.setAnchorView(registrationFragment.pincodeEdit);
        newPopup.setAdapter(adapter);
        registrationFragment.pincodePopup.show();
    }

    /**
     * Appends the typed invite code to the company code availability URL; InviteCodeCallback
     * receives the reply.
     */
    public static void checkInviteCode(PincodeFormFragment registrationFragment) {
        try {
            String inviteCode = registrationFragment.inviteCodeEdit.getText().toString().trim();
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> keys = new HashMap<>();
            String mURL = ApiUrls.checkCompanyCodeAvailabilityUrl + inviteCode;
            Log.e("REGISTRATION", "mURL: " + mURL);
            ApiClient.request(registrationFragment.context, mURL, 0, "", keys, headers, new InviteCodeCallback(registrationFragment));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows the pincode progress bar and clears selectedPincode before the lookup, so validateForm
     * fails until a pincode is chosen again.
     */
    public static void checkBusinessPincodeData(PincodeFormFragment registrationFragment) {
        try {
            registrationFragment.pincodeProgressBar.setVisibility(View.VISIBLE);
            Log.e("REGISTRATION", "checkBusinessPincodeData: VISIBLE");
            registrationFragment.selectedPincode = null;
            String pincode = registrationFragment.pincodeEdit.getText().toString().trim();
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> keys = new HashMap<>();
            // the lookup uses the first five digits of the pincode
            String mURL = ApiUrls.pincodeDataUrl + pincode.substring(0, 5);
            Log.e("REGISTRATION", "mURL: " + mURL);
            ApiClient.request(registrationFragment.context, mURL, 0, "", keys, headers, new PincodeResponseCallback(registrationFragment));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. That failure sets an error on its
     * field, or shows a dialog for the pattern check, and returns false, so at most one problem is
     * reported per tap. Errors set on earlier taps are not cleared here.
     */
    public final boolean validateForm() {

        // The mobile number must be exactly ten characters after trimming.
        if (ViewUtils.trimmedLength(mobileEdit) != 10) {
            mobileLayout.setError("Please enter valid mobile number");
            return false;
        }

        if (!mobileAvailable) {
            mobileLayout.setError("This mobile number is already registered");
            return false;
        }

        String email = emailEdit.getText().toString().trim();
        if (!ValidationUtils.isValidEmail(email)) {
            emailLayout.setError("Please enter valid email address");
            return false;
        }

        if (!emailAvailable) {
            emailLayout.setError("This email address is already taken");
            return false;
        }

        if (ViewUtils.trimmedLength(passwordEdit) < 8) {
            passwordLayout.setError("Password field must be at least 8 characters");
            return false;
        }

        // The password must first rate PasswordStrength.VERY_STRONG and then also match the
        // pattern below.
        PasswordStrength strength = PasswordStrength.evaluate(passwordEdit.getText().toString().trim());
        if (strength != PasswordStrength.VERY_STRONG) {
            passwordLayout.setError("Password must contain 1 capital letter, 1 number and 1 special character");
            return false;
        }
        String number = ViewUtils.getTrimmedText(passwordEdit);
        // The pattern needs at least one lowercase letter, one uppercase letter, one digit and one
        // of @$!%*?&, allows only letters, digits and those symbols, and requires at least eight
        // characters in all. "Abcdef1!" passes, while "Abcdef1#" fails because of the #. The
        // compiled pattern and its matcher are also stored in the static ValidationUtils.pattern
        // and ValidationUtils.matcher fields, replacing whatever those fields held.
        Pattern pwdPattern = ValidationUtils.pattern = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[@$!%*?&])[A-Za-z\\d@$!%*?&]{8,}$");
        Matcher matchPwd = ValidationUtils.matcher = pwdPattern.matcher(number);
        if (!matchPwd.matches()) {
            AppUtils.showStatusDialog(context, "Weak Password", "Password must contains Minimum eight characters, at least one uppercase letter, one lowercase letter, one number and one special character", 2);
            return false;
        }

        if (ViewUtils.trimmedLength(confirmPasswordEdit) < 8) {
            confirmPasswordLayout.setError("Confirm password field must be at least 8 characters");
            return false;
        }

        if (!isPasswordMatching()) {
            confirmPasswordLayout.setError("The password and confirm password do not match");
            return false;
        }

        // The user pin must be exactly six characters after trimming; what the characters are is
        // not checked.
        if (ViewUtils.trimmedLength(userPinEdit) != 6) {
            userPinLayout.setError("Please enter 6 digit user pin");
            return false;
        }

        // Serviceability is checked before selection, so an unserviceable area reports this
        // message even when no pincode was picked.
        if (!pincodeServiceable) {
            pincodeLayout.setError("Service currently not available in your area");
            return false;
        }

        if (selectedPincode == null) {
            pincodeLayout.setError("Please enter valid pincode");
            return false;
        }

        if (selectedLocation == null) {
            locationLayout.setError("Please select business store location");
            return false;
        }

        // The invite code is optional, but one that is typed must have been applied.
        if (ValidationUtils.hasText(inviteCodeEdit) && !inviteCodeValid) {
            inviteCodeContainer.setVisibility(View.VISIBLE);
            inviteCodeLayout.setError("Please apply valid invite code");
            return false;
        }

        return true;
    }

    /**
     * Set only by a matching activity result; validateForm requires it to be non-null.
     */
    public Place2 selectedLocation;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored, so the previous location stays in
        // place.
        if ((requestCode == locationRequestCode) && (resultCode == Activity.RESULT_OK)) {
            selectedLocation = data.getParcelableExtra("Location");
            // The coordinates are stored as text through Double.toString, so 12.5 becomes "12.5".
            latitude = Double.toString(selectedLocation.latitude);
            longitude = Double.toString(selectedLocation.longitude);
            locationEdit.setText(selectedLocation.address);
        }
    }
}
