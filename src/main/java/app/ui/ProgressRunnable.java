/*
 * A posted task that, when it runs, calls VerifyOtpSheet.verifyOtp with its sheet and true.
 */
package app.ui;

public class ProgressRunnable implements Runnable {

	public final VerifyOtpSheet owner;

	public ProgressRunnable(VerifyOtpSheet owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		VerifyOtpSheet.verifyOtp(owner, true);
	}
}
