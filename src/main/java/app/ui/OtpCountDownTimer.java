package app.ui;

import android.os.CountDownTimer;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The timer text shows only minutes and seconds; the hours value is computed but not shown.
 */
public class OtpCountDownTimer extends CountDownTimer {

    public final VerifyOtpSheet fragment;

    public OtpCountDownTimer(VerifyOtpSheet fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        NumberFormat formatter = new DecimalFormat("00");
        long millis = millisUntilFinished;

        // For example, 125000 ms gives 2 minutes and 5 seconds, shown as "02:05".
        long hours = (millis / (1000 * 60 * 60)) % 24;
        long minutes = (millis / (1000 * 60)) % 60;
        long seconds = (millis / 1000) % 60;

        fragment.mobileTimerText.setText(formatter.format(minutes) + ":" + formatter.format(seconds));
    }

    @Override
    public void onFinish() {
        fragment.mobileResendLayout.setVisibility(View.VISIBLE);
        fragment.mobileTimerText.setVisibility(View.GONE);
    }
}
