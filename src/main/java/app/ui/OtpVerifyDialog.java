/*
 * Bottom sheet that collects a PIN for a mobile number passed in its arguments. When the
 * "MobileNumber" argument is present, it shows the number and at once posts an OTP-generation
 * request whose reply goes to VerifyCallback. sendOtpRequest builds the same request for the
 * stored number but hands the reply to VerifyCallback2. The verify button rejects input shorter
 * than four characters with a shake and a brief red line. Otherwise it blanks its label, shows the
 * progress bar and runs PincodeRequestRunnable 400 ms later. onAttach sets context before
 * onCreateView runs, so the requests made here have it.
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

import androidx.core.widget.NestedScrollView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import app.helpers.ViewUtils;
import app.connectivity.NetworkUtils;

import app.api.ApiUrls;
import app.common2.ApiClient;

import in.evletix.R;
import in.evletix.ui.PinView;

import java.util.HashMap;

public class OtpVerifyDialog extends BottomSheetDialogFragment {

    public static final String TAG = OtpVerifyDialog.class.getSimpleName();
    /**
     * Set in onAttach and passed to ApiClient.request; it is null until the dialog is attached.
     */
    public Context context;
    public PinView pinView;
    public TextView resendText;
    public TextView otpText;
    public ProgressBar progressBar;
    public MaterialButton verifyButton;
    public String mobileNumber;
    public LinearLayout resendLayout;

    public OtpVerifyDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_mobile_otp, container,false);
        NestedScrollView bottomSheet = view.findViewById(R.id.bottom_sheet_verify_otp);
        verifyButton = view.findViewById(R.id.btn_verify_mobile_otp);
        pinView = view.findViewById(R.id.pin_view_mobile_pin);
        otpText = view.findViewById(R.id.txt_otp_mobile);
        resendText = view.findViewById(R.id.txt_resend_mobile_otp);
        progressBar = view.findViewById(R.id.pbMobileProgress);
        resendLayout = view.findViewById(R.id.ll_resend_mobile_otp);
        verifyButton.setOnClickListener(view1 -> {
            // A trimmed length under 4 counts as incomplete: "12 " trims to "12" and is rejected.
            if (pinView.getText().toString().trim().length() < 4) {
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                pinView.startAnimation(shake);
                pinView.setLineColor(Color.RED);
                // The line goes back to white after 400 ms, posted on the looper of the thread
                // handling the click.
                new Handler().postDelayed(() -> pinView.setLineColor(Color.WHITE), 400);
            } else {
                verifyButton.setText("");
                // The label stays blank while the progress bar shows, and the runnable is posted
                // through the returned view's postDelayed.
                ViewUtils.setProgressVisibility(progressBar, 0).postDelayed(new PincodeRequestRunnable(this),400);
            }
        });
        // ClearAmountClickListener, given this dialog, handles taps on the resend text.
        resendText.setOnClickListener(new ClearAmountClickListener(this));
        Bundle mBundle = getArguments();
        // Without the argument, no number is shown, no request is sent and mobileNumber stays
        // null.
        if(mBundle != null && mBundle.containsKey("MobileNumber")){
            mobileNumber = mBundle.getString("MobileNumber");
            otpText.setText(mobileNumber);
            try{
                HashMap<String, String> headers = new HashMap<>();
                HashMap<String, String> params = new HashMap<>();
                String mRequestBody = NetworkUtils.buildOtpBody(mobileNumber,"");
                Log.e(TAG, "mRequestBody: "+ mRequestBody);
                String mURL = ApiUrls.generateOtpUrl;
                Log.e(TAG,"mURL: "+mURL);
                ApiClient.request(context,mURL, 1,mRequestBody,params,headers,new VerifyCallback(this));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Dismisses the given alert dialog, then finishes the host activity, which closes the whole
     * screen.
     */
    public void closeDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
        getActivity().finish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses DialogStyle as the theme together with STYLE_NORMAL.
        setStyle(STYLE_NORMAL,R.style.DialogStyle);
    }

    /**
     * Static, so it takes the dialog and reads that dialog's mobileNumber and context; both must
     * already be set.
     */
    public static void sendOtpRequest(OtpVerifyDialog mContext) {
        try{
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> params = new HashMap<>();
            String mRequestBody = NetworkUtils.buildOtpBody(mContext.mobileNumber,"");
            Log.e(TAG, "mRequestBody: "+ mRequestBody);
            String mURL = ApiUrls.generateOtpUrl;
            Log.e(TAG,"mURL: "+mURL);
            ApiClient.request(mContext.context,mURL, 1,mRequestBody,params,headers,new VerifyCallback2(mContext));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
