/*
 * Counts down the OTP wait in VerifyMobileDialog. Each tick shows the remaining time as mm:ss, and
 * when time runs out the timer is hidden and the resend option is shown.
 */
package app.dmt.ui;

import android.os.CountDownTimer;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class OtpCountDownTimer extends CountDownTimer {
    public final VerifyMobileDialog fragment;

    public OtpCountDownTimer(VerifyMobileDialog fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millis) {
        NumberFormat f = new DecimalFormat("00");
        long hour = (millis / 3600000) % 24;
        // Minutes and seconds each wrap at 60; for example, 95,500 ms left gives 1 minute and 35
        // seconds, shown as 01:35.
        long min = (millis / 60000) % 60;
        long sec = (millis / 1000) % 60;
        VerifyMobileDialog verifyMobileDialog = this.fragment;
        verifyMobileDialog.timerText.setText(f.format(min) + ":" + f.format(sec));
    }

    @Override
    public void onFinish() {
        this.fragment.resendLayout.setVisibility(View.VISIBLE);
        this.fragment.timerText.setVisibility(View.GONE);
    }
}
