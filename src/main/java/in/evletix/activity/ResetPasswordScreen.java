/*
 * Checks a new password on the device, then sends it with the token from the OTP step. The reset
 * button clears old errors and applies three checks in order: length, strength, then match. Only
 * the first failing check is shown. When all pass, the button is blanked and disabled, the
 * progress bar shows, and resetPassword runs 200 ms later. resetPassword sends the trimmed
 * password to changePasswordUrl, and ResetPasswordResponseListener takes the reply.
 * showResultDialog sends the user to the login screen only for status 1.
 */
package in.evletix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.callback.ResetPasswordResponseListener;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.PasswordStrength;
import app.connectivity.NetworkUtils;

import in.evletix.R;

import java.util.HashMap;

/**
 * Sets a new password for the account whose mobile OTP was verified; the "token" extra from the
 * OTP check authorises the change.
 */
public class ResetPasswordScreen extends AppCompatActivity {

	public Button resetButton;
	public ProgressBar progressBar;

	public TextInputLayout passwordLayout, confirmPasswordLayout;
	public TextInputEditText passwordInput, confirmPasswordInput;

	/**
	 * Read once in onCreate and sent as the bearer credential by resetPassword.
	 */
	public String token;

	public String tag = ResetPasswordScreen.class.getSimpleName();
	public Context context;

	public MaterialToolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_screen);

		context = this;

		token = getIntent().getStringExtra("token");

		toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		// The toolbar's back arrow only finishes this screen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View p1) {
				finish();
			}
		});

		passwordLayout = findViewById(R.id.txt_lyt_edt_password);
		passwordInput = findViewById(R.id.edt_password);
		confirmPasswordLayout = findViewById(R.id.txt_lyt_edt_confirm_password);
		confirmPasswordInput = findViewById(R.id.edt_confirm_password);

		resetButton = findViewById(R.id.btnReset);
		progressBar = findViewById(R.id.pbCircularProgress);

		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v2) {
				// Old errors are cleared first, so only the check that fails on this press is
				// shown.
				passwordLayout.setError(null);
				confirmPasswordLayout.setError(null);

				// The text is trimmed, so outer spaces don't count toward the 8 characters.
				// resetPassword trims the same way, so the password sent is the one checked.
				String password = passwordInput.getText().toString().trim();

				// Same password rule as at sign-up.
				if (password.length() < 8) {
					passwordLayout.setError("Password field must be at least 8 characters");
				} else if (PasswordStrength.evaluate(password) != PasswordStrength.VERY_STRONG) {
					passwordLayout.setError("Password must contain 1 capital letter, 1 number and 1 special character");
				} else if (!password.equals(confirmPasswordInput.getText().toString().trim())) {
					confirmPasswordLayout.setError("Password and confirm password does not match");
				} else {
					// Disabling the button blocks a second submit while the request is out.
					resetButton.setText("");
					resetButton.setEnabled(false);

					progressBar.setVisibility(View.VISIBLE);
					// The Handler is created on the main thread, so resetPassword runs there after
					// 200 ms.
					new Handler().postDelayed((new Runnable() {
						public void run() {
							resetPassword(ResetPasswordScreen.this);
						}
					}), 200L);
				}
			}
		});

	}

	public static void resetPassword(final ResetPasswordScreen screen)
	{
		try {
			HashMap<String, String> mHeaders = new HashMap<String, String>();
			HashMap<String, String> mParams = new HashMap<String, String>();

			mHeaders.put("Authorization", "Bearer " + screen.token);

			// Built from the same trimmed text that passed the checks.
			String mRequestBody = NetworkUtils.buildChangePasswordBody(screen.passwordInput.getText().toString().trim());

			String mURL = ApiUrls.changePasswordUrl;
			Log.e(screen.tag, "mURL: " + mURL);

			// Method code 1 with a body. The listener gets the screen so it can act on its views.
			ApiClient.request(screen.context, mURL, 1, mRequestBody, mParams, mHeaders, new ResetPasswordResponseListener(screen));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Status dialog like AppUtils.showStatusDialog; after a successful reset its button returns to
	 * the login screen.
	 */
	public static void showResultDialog(final Context context, String title, String desc, final int status)
	{
		View v = LayoutInflater.from(context).inflate(R.layout.transaction_status_dialog, null);

		TextView tvTitle = v.findViewById(R.id.tvDialogTitle);
		TextView tvDialogDesc = v.findViewById(R.id.tvDialogDesc);
		ImageView imgStatusIcon = v.findViewById(R.id.imgStatusIcon);

		Button btnHome = v.findViewById(R.id.btnHome);
		btnHome.setText("Okay");

		// Status 1 shows the happy icon, and any other value shows the sad one.
		imgStatusIcon.setImageResource(status == 1 ? R.drawable.ic_happy_face : R.drawable.ic_sad_face);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(v);
		// The dialog cannot be cancelled, so only its button closes it.
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		// A transparent window background lets the layout's own shape show as the dialog's edge.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		tvTitle.setText(title);
		tvDialogDesc.setText(desc);

		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v1) {
				dialog.dismiss();
				// Only status 1 leaves the screen. Any other status just closes the dialog so the
				// user can try again.
				if (status == 1) {
					Intent intent = new Intent(context, LoginScreen.class);
					// CLEAR_TOP with SINGLE_TOP removes the activities above an existing
					// LoginScreen in the task and delivers this intent to that instance instead of
					// creating a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
					// The context may not be an Activity, in which case nothing is finished.
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
			}
		});
	}

}
