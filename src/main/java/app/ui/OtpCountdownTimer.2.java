package app.ui;

import android.os.CountDownTimer;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Drives the email OTP resend countdown on the verify sheet, swapping the timer text for the
 * resend link once it ends.
 */
public class OtpCountdownTimer extends CountDownTimer {
    public final VerifyOtpSheet screen;
    public OtpCountdownTimer(VerifyOtpSheet screen, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.screen = screen;
    }

    @Override
    public void onFinish() {
        screen.emailResendLayout.setVisibility(View.VISIBLE);
        screen.emailTimerText.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        NumberFormat f = new DecimalFormat("00");
        // The hour value is computed but never shown; the text is always mm:ss, so 125000 ms left
        // shows "02:05".
        long hour = (millisUntilFinished / 3600000) % 24;
        long min = (millisUntilFinished / 60000) % 60;
        long sec = (millisUntilFinished / 1000) % 60;
        screen.emailTimerText.setText(f.format(min) + ":" + f.format(sec));
    }
}
