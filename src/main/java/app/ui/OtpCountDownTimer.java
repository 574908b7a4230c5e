package app.ui;

import android.os.CountDownTimer;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Drives a resend countdown on the verify sheet (the mobile row, or the email row when isEmail is
 * set), swapping the timer text for the resend link once it ends. The timer text shows only
 * minutes and seconds; the hours value is computed but not shown.
 */
public class OtpCountDownTimer extends CountDownTimer {

    public final VerifyOtpSheet fragment;
    public final boolean isEmail;

    public OtpCountDownTimer(VerifyOtpSheet fragment, long millisInFuture, long countDownInterval) {
        this(fragment, false, millisInFuture, countDownInterval);
    }

    public OtpCountDownTimer(VerifyOtpSheet fragment, boolean isEmail, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.isEmail = isEmail;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        NumberFormat formatter = new DecimalFormat("00");
        long millis = millisUntilFinished;

        // For example, 125000 ms gives 2 minutes and 5 seconds, shown as "02:05".
        long hours = (millis / (1000 * 60 * 60)) % 24;
        long minutes = (millis / (1000 * 60)) % 60;
        long seconds = (millis / 1000) % 60;

        (isEmail ? fragment.emailTimerText : fragment.mobileTimerText).setText(formatter.format(minutes) + ":" + formatter.format(seconds));
    }

    @Override
    public void onFinish() {
        if (isEmail) {
            fragment.emailResendLayout.setVisibility(View.VISIBLE);
            fragment.emailTimerText.setVisibility(View.GONE);
        } else {
            fragment.mobileResendLayout.setVisibility(View.VISIBLE);
            fragment.mobileTimerText.setVisibility(View.GONE);
        }
    }
}
