/*
 * Bottom sheet where the user types the OTP sent to a mobile number. onAttach stores the context,
 * and onCreate closes the sheet when no Callback was given, then reads the number, channel and
 * beneficiary settings from the arguments. onCreateView wires the buttons. Verify rejects a short
 * code with a shake and a red background for 400 ms; otherwise it blanks the button, shows
 * progress and runs OtpSendTask 400 ms later. Resend goes to ClearInputClickListener. The resend
 * row starts hidden and an OtpCountDownTimer is started with 30000 and 1000 each time the view is
 * built.
 */
package app.dmt.ui;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;

import app.dmt.resources.AnimRes;
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;
import app.dmt.resources.StyleIds;
import app.dmt.model.SenderChannel;
import app.dmt.callback.Callback;
import app.helpers.ViewUtils;

public class VerifyMobileDialog extends BottomSheetDialogFragment {

    public static final String TAG = VerifyMobileDialog.class.getSimpleName();
    public MaterialButton verifyButton;
    public EditText otpInput;
    public TextView otpLabel;
    public TextView resendButton;
    public TextView timerText;
    public ProgressBar progressBar;
    public LinearLayout resendLayout;

    public SenderChannel channel;
    /**
     * Keeps this initial value unless ForBeneficiary is true and a BeneficiaryID argument is
     * given.
     */
    public String beneficiaryId = "";

    public boolean forBeneficiary = false;
    public String mobileNumber;
    /**
     * Supplied only through the constructor and not stored in the arguments, so a sheet the system
     * re-creates has none.
     */
    public Callback listener;
    public Context context;

    /**
     * The system uses this no-argument constructor when it re-creates the fragment; the listener
     * is then null and onCreate closes the sheet.
     */
    public VerifyMobileDialog() {
    }

    public VerifyMobileDialog(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the drawable lookups in the verify click handler, which run after the sheet is
        // attached.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog itself is created, for it to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, StyleIds.DialogStyle);
        // Re-created by the system without its Callback; close rather than show a dead sheet.
        if (listener == null) {
            dismissAllowingStateLoss();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("MobileNumber"))
                mobileNumber = bundle.getString("MobileNumber");

            if (bundle.containsKey("Channel"))
                channel = bundle.getParcelable("Channel");

            if (bundle.containsKey("ForBeneficiary"))
                forBeneficiary = bundle.getBoolean("ForBeneficiary", false);

            // ForBeneficiary is read first, because the beneficiary ID is taken only when that
            // flag is true.
            if (forBeneficiary) {
                if (bundle.containsKey("BeneficiaryID"))
                    beneficiaryId = bundle.getString("BeneficiaryID");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayouts.verify_mobile_top_screen, container, false);
        NestedScrollView verifyView = view.findViewById(AppIds.bottom_sheet_verify_otp);
        verifyButton = view.findViewById(AppIds.btn_verify_mobile_otp);
        otpInput = view.findViewById(AppIds.etMobileOTP);
        otpLabel = view.findViewById(AppIds.txt_otp_mobile);
        resendButton = view.findViewById(AppIds.txt_resend_mobile_otp);
        timerText = view.findViewById(AppIds.tvMobileTimer);
        progressBar = view.findViewById(AppIds.pbMobileProgress);
        LinearLayout resendOtpRow = view.findViewById(AppIds.ll_resend_mobile_otp);
        resendLayout = view.findViewById(AppIds.llMobileResendOTP);

        verifyButton.setOnClickListener(view1 -> {
            // The length counts after trimming only the ends: " 123 " becomes "123", length 3, and
            // is rejected, while "1234" passes.
            if (otpInput.getText().toString().trim().length() < 4) {

                Animation animation = AnimationUtils.loadAnimation(getContext(), AnimRes.shake);
                otpInput.startAnimation(animation);
                otpInput.setBackground(ContextCompat.getDrawable(context, DrawableRes.edt_bg_rounded_rect_error));

                // Created on the UI thread during a click, so the delayed background reset also
                // runs on that thread.
                @SuppressLint("HandlerLeak") final android.os.Handler handler = new android.os.Handler();

                final Runnable runnable = () -> otpInput.setBackground(ContextCompat.getDrawable(context, DrawableRes.edt_bg_rounded_rect));

                // After 400 ms the normal rounded background replaces the error one, so the red
                // state is only a brief flash.
                handler.postDelayed(runnable, 400);
            } else {
                verifyButton.setText("");
                // Inside this lambda, this refers to the dialog itself, so OtpSendTask receives
                // the VerifyMobileDialog.
                ViewUtils.setProgressVisibility(progressBar, View.VISIBLE).postDelayed(new OtpSendTask(this), 400L);
            }
        });

        resendButton.setOnClickListener(new ClearInputClickListener(this));
        // INVISIBLE keeps the row's space in the layout, so nothing shifts when it appears again.
        resendLayout.setVisibility(View.INVISIBLE);
        new OtpCountDownTimer(this, 30000, 1000).start();
        // Shows the number from the arguments; without that argument the label is set to null and
        // shows no text.
        otpLabel.setText(mobileNumber);
        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
