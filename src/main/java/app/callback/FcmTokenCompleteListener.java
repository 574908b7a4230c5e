package app.callback;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import in.evletix.activity.DashboardScreen;

/**
 * Logs the push token once Firebase has it; the backend has no endpoint to receive it.
 */
public class FcmTokenCompleteListener implements OnCompleteListener<InstanceIdResult> {
    public final DashboardScreen screen;

    public FcmTokenCompleteListener(DashboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onComplete(@NonNull Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            Log.e(DashboardScreen.TAG, "getInstanceId failed", task.getException());
            return;
        }
        Log.e(DashboardScreen.TAG, "FCM token: " + task.getResult().getToken());
    }
}
