/*
 * Bottom sheet for checking a new B2B user's mobile and email one-time codes. onCreateView binds
 * the two pin views and their verify buttons, and starts a 30-second countdown. It fills the
 * displayed mobile and email from the B2BUser argument. The static helpers resend a code, verify a
 * code, log the user in and save the signup. Each one posts JSON through ApiClient with empty
 * header and param maps and hands the reply to a callback bound to this sheet. In resendOtp and
 * verifyOtp, the boolean selects the mobile path when true and the email path when false.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.android.volley.Request;
import com.google.android.material.button.MaterialButton;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.data.model.B2BUser;
import app.connectivity.NetworkUtils;
import app.helpers.ViewUtils;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.evletix.R;
import in.evletix.ui.PinView;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifyOtpSheet extends BottomSheetDialogFragment {
    public ProgressBar mobileProgress, emailProgress;
    public ViewFlipper otpFlipper;
    public MaterialButton verifyMobileButton;
    public PinView mobilePinView;
    public MaterialButton verifyEmailButton;
    public PinView emailPinView;
    public TextView emailOtpText, mobileOtpText;
    public TextView resendMobileText, resendEmailText;
    public TextView mobileTimerText, emailTimerText;
    public LinearLayout mobileResendLayout, emailResendLayout;
    public LinearLayout mobileResendContainer, emailResendContainer;
    public B2BUser b2bUser;
    /**
     * Captured in onAttach and used as the context for every request made by the static helpers.
     */
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Applies the DialogStyle theme to the sheet.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_verify_otpbottom_sheet, container, false);
        NestedScrollView scrollLayout = rootView.findViewById(R.id.bottom_sheet_verify_otp);
        otpFlipper = rootView.findViewById(R.id.view_flipper_verify_otp);
        verifyMobileButton = rootView.findViewById(R.id.btn_verify_mobile_otp);
        mobilePinView = rootView.findViewById(R.id.pin_view_mobile_pin);
        verifyEmailButton = rootView.findViewById(R.id.btn_verify_email_otp);
        emailPinView = rootView.findViewById(R.id.pin_view_email_pin);
        emailOtpText = rootView.findViewById(R.id.txt_otp_mail);
        mobileOtpText = rootView.findViewById(R.id.txt_otp_mobile);
        resendMobileText = rootView.findViewById(R.id.txt_resend_mobile_otp);
        resendEmailText = rootView.findViewById(R.id.txt_resend_email_otp);
        mobileTimerText = rootView.findViewById(R.id.tvMobileTimer);
        emailTimerText = rootView.findViewById(R.id.tvEmailTimer);
        mobileProgress = rootView.findViewById(R.id.pbMobileProgress);
        emailProgress = rootView.findViewById(R.id.pbEmailProgress);
        mobileResendContainer = rootView.findViewById(R.id.ll_resend_mobile_otp);
        emailResendContainer = rootView.findViewById(R.id.ll_resend_email_otp);
        LinearLayout emailVerifyLayout = rootView.findViewById(R.id.ll_verify_email_otp);
        mobileResendLayout = rootView.findViewById(R.id.llMobileResendOTP);
        emailResendLayout = rootView.findViewById(R.id.llEmailResendOTP);
        verifyMobileButton.setOnClickListener(view -> {
            String input = mobilePinView.getText().toString().trim();
            // Codes under 4 characters are rejected locally. The pin view shakes and its line
            // turns red, then white again 400 ms later.
            if (input.length() < 4) {
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                mobilePinView.startAnimation(shake);
                mobilePinView.setLineColor(Color.RED);
                new Handler().postDelayed(() -> mobilePinView.setLineColor(Color.WHITE), 400);
            } else {
                // The button text is cleared while the progress indicator is shown.
                // ProgressRunnable runs 400 ms after that.
                verifyMobileButton.setText("");
                ViewUtils.setProgressVisibility(mobileProgress, 0).postDelayed(new ProgressRunnable(this), 400);
            }
        });
        verifyEmailButton.setOnClickListener(view -> {
            String input = emailPinView.getText().toString().trim();
            // This is the email counterpart of the mobile check above, with the same 4-character
            // minimum and 400 ms timings.
            if (input.length() < 4) {
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                emailPinView.startAnimation(shake);
                emailPinView.setLineColor(Color.RED);
                new Handler().postDelayed(() -> emailPinView.setLineColor(Color.WHITE), 400);
            } else {
                verifyEmailButton.setText("");
                ViewUtils.setProgressVisibility(emailProgress, 0).postDelayed(new DelayedLoaderRunnable(this), 400);
            }
        });
        resendMobileText.setOnClickListener(new ClearTextClickListener(this));
        resendEmailText.setOnClickListener(new ClearClickListener(this));
        // The mobile resend row starts hidden while the timer counts down.
        mobileResendLayout.setVisibility(View.INVISIBLE);
        // The timer runs 30000 ms with 1000 ms ticks, so it gives 30 ticks before it finishes.
        new OtpCountDownTimer(this, 30000L, 1000L).start();
        Bundle args = getArguments();
        // Without a "B2BUser" argument, b2bUser stays null. The helpers that read it then throw
        // inside their try blocks and send nothing.
        if (args != null && args.containsKey("B2BUser")) {
            b2bUser = args.getParcelable("B2BUser");
            emailOtpText.setText(b2bUser.email);
            mobileOtpText.setText(b2bUser.mobile);
        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            // The try covers a dismiss that happens before onCreateView has set otpFlipper.
            otpFlipper.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resendOtp(VerifyOtpSheet sheet, boolean bool) {
        try {
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> params = new HashMap<>();
            // Only one contact is sent at a time. The other is passed as an empty string.
            String mRequestBody = bool ?
                    NetworkUtils.buildSignupOtpBody(sheet.b2bUser.mobile, "") : NetworkUtils.buildSignupOtpBody("", sheet.b2bUser.email);
            Log.e("REGISTRATION", "mRequestBody: " + mRequestBody);
            String mURL = ApiUrls.generateOtpUrl;
            Log.e("REGISTRATION", "mURL: " + mURL);
            ApiClient.request(sheet.context, mURL, Request.Method.POST, mRequestBody, params, headers, new VerifyResponseCallback(sheet, bool));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void verifyOtp(VerifyOtpSheet sheet, boolean bool) {
        try {
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> params = new HashMap<>();
            // The code is read from the matching pin view, mobile with true and email with false.
            // The unused pair is sent as empty strings.
            String mRequestBody = bool ?
                    NetworkUtils.buildSignupOtpVerifyBody(sheet.b2bUser.mobile, sheet.mobilePinView.getText().toString().trim(), "", "") :
                    NetworkUtils.buildSignupOtpVerifyBody("", "", sheet.b2bUser.email, sheet.emailPinView.getText().toString().trim());
            Log.e("REGISTRATION", "mRequestBody: " + mRequestBody);
            String mURL = ApiUrls.verifyOtpUrl;
            Log.e("REGISTRATION", "mURL: " + mURL);
            ApiClient.request(sheet.context, mURL, Request.Method.POST, mRequestBody, params, headers, new OtpVerifyCallback(sheet, bool));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void authenticateUser(VerifyOtpSheet sheet, B2BUser b2bUser) {
        try {
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> params = new HashMap<>();
            // If building the JSON throws, the body stays empty and the request is still sent.
            String mRequestBody = "";
            String email = b2bUser.email, password = b2bUser.password;
            try {
                JSONObject userAuthObj = new JSONObject();
                userAuthObj.put("b2b_user_login_name", email);
                userAuthObj.put("b2b_user_login_password", password);
                // The login type and device_info values are fixed, not taken from the user.
                userAuthObj.put("b2b_user_login_type", 1);
                userAuthObj.put("device_info", "Desktop(Chrome)");
                mRequestBody = userAuthObj.toString();
            } catch (Exception e) {
                e.printStackTrace();

            }
            // The body carries the password, so it is not written to the log
            Log.e("REGISTRATION", "UserAuthentication");
            String mURL = ApiUrls.loginValidateUrl;
            Log.e("REGISTRATION", "mURL: " + mURL);
            // OtpVerifyResponseHandler receives both the sheet and the user whose credentials were
            // sent.
            ApiClient.request(sheet.context, mURL, Request.Method.POST, mRequestBody, params, headers, new OtpVerifyResponseHandler(sheet, b2bUser));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the full user built by NetworkUtils.buildSignupBody to the signup endpoint; the response is handled by
     * RegistrationVerifyCallback.
     */
    public static void sendRegistration(VerifyOtpSheet phoneEmailFragment, B2BUser b2bUser) {
        try {
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> params = new HashMap<>();
            // Prepare the body of request
            String mRequestBody = NetworkUtils.buildSignupBody(b2bUser);
            // Only a label is logged, not the body built from the full user.
            Log.e("REGISTRATION", "SignupSave");
            String mURL = ApiUrls.signupSaveUrl;
            Log.e("REGISTRATION", "mURL: " + mURL);
            ApiClient.request(phoneEmailFragment.context, mURL, Request.Method.POST, mRequestBody, params, headers, new RegistrationVerifyCallback(phoneEmailFragment, b2bUser));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
