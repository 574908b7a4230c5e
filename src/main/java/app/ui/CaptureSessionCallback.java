package app.ui;

import android.hardware.camera2.CameraCaptureSession;
import android.widget.Toast;

import androidx.annotation.NonNull;

import androidx.fragment.app.FragmentActivity;

import in.evletix.R;

/**
 * Drives the recording session: a failed configure only shows a toast, while a successful one
 * starts the preview and then the recorder.
 */
public class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final CameraFragment fragment;

    public CaptureSessionCallback(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigured(@NonNull CameraCaptureSession session) {
        // The session is stored before updatePreview, which needs it in order to issue repeating
        // requests.
        fragment.captureSession = session;
        fragment.updatePreview();
        // The UI work and the recorder start are posted to the main thread, because this callback
        // may arrive on a camera handler thread. getActivity() is null-checked here, as in
        // onConfigureFailed.
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        fragment.recordButton.setImageResource(R.drawable.ic_stop_recording);
                        // Start the MediaRecorder
                        fragment.isRecording = true;
                        fragment.mediaRecorder.start();
                    }
                });
    }
}
