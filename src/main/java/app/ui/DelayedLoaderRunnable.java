package app.ui;

/**
 * The DelayedLoaderRunnable calls VerifyOtpSheet.verifyOtp with false when it is run.
 */
public class DelayedLoaderRunnable implements Runnable {
    public final VerifyOtpSheet host;

    public DelayedLoaderRunnable(VerifyOtpSheet host) {
        this.host = host;
    }

    @Override
    public void run() {
        // The false argument is passed on to verifyOtp unchanged; this runnable carries no other
        // state.
        VerifyOtpSheet.verifyOtp(host, false);
    }
}
