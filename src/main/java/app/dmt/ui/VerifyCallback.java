/*
 * Handles the OTP verification reply for VerifyMobileDialog. Each path hides the progress bar and
 * restores the "Verify" label. A successful reply runs the dialog's listener and then dismisses
 * the dialog. An error shakes the OTP input and gives it the error background for 400 ms.
 */
package app.dmt.ui;

import androidx.core.content.ContextCompat;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.helpers.ViewUtils;

import app.dmt.AnimationRes;
import app.dmt.resources.DrawableRes;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;

public class VerifyCallback implements StatusListener {
    public final VerifyMobileDialog fragment;

    public VerifyCallback(VerifyMobileDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            this.fragment.progressBar.setVisibility(View.GONE);
            this.fragment.verifyButton.setText("Verify");
            // A reply that parses as unsuccessful only resets the button, leaving the dialog open
            // with no message.
            if (ResponseParser.isSuccess(response)) {
                // The listener runs before dismiss, so it still sees the dialog in its open state.
                this.fragment.listener.execute();
                this.fragment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message) {
        ViewUtils.logErrorConcat("onErrorResponse: ", message, VerifyMobileDialog.TAG);
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.verifyButton.setText("Verify");
        Animation shake = AnimationUtils.loadAnimation(this.fragment.getContext(), AnimationRes.shake);
        this.fragment.otpInput.startAnimation(shake);
        this.fragment.otpInput.setBackground(ContextCompat.getDrawable(this.fragment.context, DrawableRes.edt_bg_rounded_rect_error));
        // A Handler built with no looper binds to the calling thread's looper, so this callback
        // must run on a thread that has one, such as the main thread.
        new Handler().postDelayed(() -> {
            this.fragment.otpInput.setBackground(ContextCompat.getDrawable(this.fragment.context, DrawableRes.edt_bg_rounded_rect));
        }, 400);
    }
}
