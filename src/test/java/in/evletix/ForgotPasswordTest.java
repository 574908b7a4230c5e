/*
 * Walks the forgot-password path against BackendStub. An unknown mobile is refused, and a known
 * one gets an OTP that BackendStub records. A wrong code keeps the sheet open, while the right one
 * opens the reset screen. The new password is then saved, the reset cannot be repeated, and at
 * login only the new password works.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import app.ui.OtpVerifyDialog;
import backend.BackendStub;
import in.evletix.activity.ForgotPasswordScreen;
import in.evletix.activity.LoginScreen;
import in.evletix.activity.ResetPasswordScreen;
import in.evletix.activity.SetPinScreen;

/** Forgot password: mobile check, OTP sheet, new password, then login with it. */
public class ForgotPasswordTest extends AppTest {

    @Test
    public void knownNumberGetsAnOtpAndSetsANewPassword() {
        LoginScreen login = start(LoginScreen.class, null);
        login.forgotPasswordButton.performClick();
        ForgotPasswordScreen forgot = start(ForgotPasswordScreen.class, nextStarted());

        forgot.mobileInput.setText("9000000001");
        forgot.sendOtpButton.performClick();
        // BackendStub answers this number as not registered, so no OTP sheet appears.
        awaitText(forgot, "This mobile number is not registered");

        forgot.mobileInput.setText("9876543210");
        forgot.sendOtpButton.performClick();
        waitFor(() -> BackendStub.otp("9876543210") != null);
        OtpVerifyDialog sheet = forgot.otpFragment;
        assertEquals("9876543210", sheet.otpText.getText().toString());
        String otp = BackendStub.otp("9876543210");
        // The wrong code is derived from the real one so it can never match by chance: any OTP
        // other than 0000 is answered with 0000, and 0000 with 1111.
        sheet.pinView.setText(otp.equals("0000") ? "1111" : "0000");
        sheet.verifyButton.performClick();
        waitFor(() -> BackendStub.requests().contains("POST /api/verify-otp"));
        // After the verify reply, the sheet must still be attached and no screen started.
        idle(1000);
        assertTrue(sheet.isAdded() && nextStarted() == null);
        sheet.pinView.setText(otp);
        sheet.verifyButton.performClick();
        Intent next = awaitStarted();
        assertEquals(ResetPasswordScreen.class.getName(), next.getComponent().getClassName());

        ResetPasswordScreen reset = start(ResetPasswordScreen.class, next);
        reset.passwordInput.setText("Fresh@2468");
        reset.confirmPasswordInput.setText("Fresh@2468");
        reset.resetButton.performClick();
        awaitText(reset, "Password changed successfully");
        // The change has reached BackendStub's record for this mobile.
        assertEquals("Fresh@2468", BackendStub.user("9876543210").optString("password"));

        // The reset token is used up: a second change with it is refused.
        reset.resetButton.performClick();
        awaitText(reset, "Invalid or expired reset link, please verify your mobile again");

        LoginScreen again = start(LoginScreen.class, null);
        again.usernameInput.setText("9876543210");
        again.passwordInput.setText("Ravi@1234");
        again.loginButton.performClick();
        // The old password is refused after the change, and the new one leads on to the PIN step.
        awaitText(again, "Invalid username or password");
        again.passwordInput.setText("Fresh@2468");
        again.loginButton.performClick();
        assertEquals(SetPinScreen.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
