/*
 * Collects a mobile number and starts an OTP request for it. The button checks that the trimmed
 * input is ten characters long, swaps its label for a progress bar and, 200 ms later, calls
 * sendOtpRequest, which appends the number to checkMobileAvailabilityUrl and hands the reply to
 * ForgotPasswordResponseListener. showOtpDialog passes the same number to the OtpVerifyDialog made
 * in onCreate.
 */
package in.evletix.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.callback.ForgotPasswordResponseListener;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.ui.OtpVerifyDialog;

import in.evletix.R;

import java.util.HashMap;

public class ForgotPasswordScreen extends AppCompatActivity {

	public Button sendOtpButton;
	public ProgressBar progressBar;

	public TextInputLayout mobileLayout;
	public TextInputEditText mobileInput;

	/**
	 * Created once in onCreate and reused by each showOtpDialog call, which replaces its
	 * arguments.
	 */
	public OtpVerifyDialog otpFragment;

	public String tag = ForgotPasswordScreen.class.getSimpleName();
	public Context context;

	public MaterialToolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView((int) R.layout.activity_forgot_password_screen);

		context = this;

		otpFragment = new OtpVerifyDialog();

		toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View p1) {
				finish();
			}
		});

		mobileLayout = findViewById(R.id.txt_lyt_edt_mobile);
		mobileInput = findViewById(R.id.edt_mobile);

		sendOtpButton = findViewById(R.id.btnSendOTP);
		progressBar = findViewById(R.id.pbCircularProgress);

		sendOtpButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v2) {
				// The check counts trimmed characters, not digits: 98765 43210 has 11 characters
				// and is rejected, while any ten characters pass.
				boolean allowed = true;

				// Check that the mobile number has 10 digits
				if (mobileInput.getText().toString().trim().length() != 10) {
					mobileLayout.setError("Please enter valid mobile number");
					allowed = false;
				}

				if (allowed) {
					// Emptying the label and disabling the button leave room for the progress bar
					// and block a second tap while the request is pending.
					sendOtpButton.setText("");
					sendOtpButton.setEnabled(false);

					progressBar.setVisibility(View.VISIBLE);
					new Handler().postDelayed((new Runnable() {
						public void run() {
							sendOtpRequest(ForgotPasswordScreen.this);
						}
					}), 200L);

				}

			}
		});


	}

	/**
	 * Static and driven through the passed screen; it sends no headers or parameters, and any
	 * exception while building or sending is only printed.
	 */
	public static void sendOtpRequest(final ForgotPasswordScreen screen)
	{
		try {
			String mobileNumber = screen.mobileInput.getText().toString().trim();

			HashMap<String, String> mHeaders = new HashMap<String, String>();
			HashMap<String, String> mParams = new HashMap<String, String>();

			// The number is appended as is, so for 9876543210 the URL is
			// checkMobileAvailabilityUrl immediately followed by those digits.
			String mURL = ApiUrls.checkMobileAvailabilityUrl + mobileNumber;
			Log.e(screen.tag, "mURL: " + mURL);

			ApiClient.request(screen.context, mURL, 0, "", mParams, mHeaders, new ForgotPasswordResponseListener(screen));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Reads the number from the input again, so it matches the requested number only while the
	 * field is left unchanged.
	 */
	public static void showOtpDialog(final ForgotPasswordScreen screen)
	{
		Bundle dataBundle = new Bundle();
		String mobileNumber = screen.mobileInput.getText().toString().trim();
		dataBundle.putString("MobileNumber", mobileNumber);

		// Open Dialog with data
		screen.otpFragment.setArguments(dataBundle);
		screen.otpFragment.show(screen.getSupportFragmentManager(), screen.tag);

	}

}
