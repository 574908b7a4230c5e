/*
 * Handles the OTP verification reply for OtpVerifyDialog. Both callbacks first hide the progress
 * bar and reset the button label to "Verify". A successful, verified reply opens
 * ResetPasswordScreen with the parsed token and dismisses the dialog, while an unverified one
 * shakes the pin view and briefly recolours its lines. A network error shakes the pin view the
 * same way and, when a message is present, shows it in a non-cancelable alert whose button calls
 * the dialog's closeDialog.
 */
package app.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;
import in.evletix.activity.ResetPasswordScreen;

public class VerifyResponseListener implements ResponseCallback {
    public final OtpVerifyDialog owner2;

    public VerifyResponseListener(OtpVerifyDialog otpVerifyDialog) {
        this.owner2 = otpVerifyDialog;
    }

    @Override
    public void onSuccess(String str) {
        try {
            Log.e("onSuccessResponse: ", str);
            this.owner2.progressBar.setVisibility(View.GONE);
            this.owner2.verifyButton.setText("Verify");
            // If isSuccess is false, nothing more happens: there is no shake and no message.
            if (ResponseParser.isSuccess(str)) {
                boolean verified = ResponseParser.isOtpVerified(str, true);
                // The token is parsed before the verified check, but it is used only when
                // verification passed.
                String token = ResponseParser.parseToken(str);
                if (verified) {
                    Intent intent2 = new Intent(this.owner2.context, ResetPasswordScreen.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("token", token);
                    intent2.putExtras(bundle);
                    this.owner2.startActivity(intent2);
                    // The dialog is dismissed after startActivity has been called on it.
                    this.owner2.dismiss();
                    return;
                }
                Animation loadAnimation2 = AnimationUtils.loadAnimation(this.owner2.getContext(), R.anim.shake);
                this.owner2.pinView.startAnimation(loadAnimation2);
                // -65536 is 0xFFFF0000 as an ARGB int. The posted lambda sets the line colour back
                // to -1, which is 0xFFFFFFFF, 400 ms later.
                this.owner2.pinView.setLineColor(-65536);
                new Handler().postDelayed(() -> owner2.pinView.setLineColor(-1), 400);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onError(String str) {
        ViewUtils.logErrorConcat("onErrorResponse: ", str, OtpVerifyDialog.TAG);
        this.owner2.progressBar.setVisibility(View.GONE);
        this.owner2.verifyButton.setText("Verify");
        Animation loadAnimation2 = AnimationUtils.loadAnimation(this.owner2.getContext(), R.anim.shake);
        this.owner2.pinView.startAnimation(loadAnimation2);
        this.owner2.pinView.setLineColor(-65536);
        new Handler().postDelayed(() -> owner2.pinView.setLineColor(-1), 400);
        // A null error only gives the shake, with no alert.
        if (str != null) {
            OtpVerifyDialog otpVerifyDialog = this.owner2;
            View inflate = LayoutInflater.from(otpVerifyDialog.context).inflate(R.layout.transaction_status_dialog, null);
            TextView textView = inflate.findViewById(R.id.tvDialogTitle);
            TextView textView2 = inflate.findViewById(R.id.tvDialogDesc);
            Button button = inflate.findViewById(R.id.btnHome);
            button.setText("Okay");
            AlertDialog.Builder builder = new AlertDialog.Builder(otpVerifyDialog.context);
            builder.setView(inflate);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
            // The title and description are set after show, through the view references captured
            // before the dialog was built.
            textView.setText("Error");
            textView2.setText(str);
            // The button passes this alert and the clicked view to the dialog's closeDialog.
            button.setOnClickListener(view -> otpVerifyDialog.closeDialog(dialog, view));
        }
    }
}
