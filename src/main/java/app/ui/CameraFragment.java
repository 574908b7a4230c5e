/*
 * Records a video through camera2 and MediaRecorder. onResume starts a background HandlerThread
 * and opens the camera, either at once or once the TextureView's surface is available; the
 * camera's onOpened callback then starts a preview session. The record button toggles on
 * isRecording: starting rebuilds the session with both the preview surface and the recorder's
 * surface, and a successful stop hands the file path to the activity if it implements
 * VideoPathCallback. onPause closes the session, camera and recorder and quits the thread, so each
 * resume starts again from scratch. Camera and session callbacks run on backgroundHandler, while
 * clicks and permission results arrive on the main thread.
 */
package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.common2.Permissions;
import app.core.listener.VideoPathCallback;

import in.evletix.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Video KYC recording: shows the camera preview and the text (argument "VideoMessage") the user
 * reads aloud; the record button starts a MediaRecorder fed by a camera2 session, and stopping it
 * hands the file path to the host's VideoPathCallback.
 */
public class CameraFragment extends Fragment {
    public static final String TAG = "CameraFragment";
    /**
     * Matched in onRequestPermissionsResult; results for any other code are ignored there.
     */
    public static final int REQUEST_VIDEO_PERMISSIONS = 1;
    /**
     * Both must be granted before openCamera goes past its permission check.
     */
    public static final String[] videoPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    public TextureView textureView;
    public TextView messageView;
    public ImageView recordButton;

    /**
     * Null until onOpened, and set back to null on disconnect, error or closeCamera; startPreview
     * and updatePreview return early while it is null.
     */
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    /**
     * Holds whichever request is current, preview or record, and updatePreview repeats it.
     */
    public CaptureRequest.Builder previewBuilder;
    public MediaRecorder mediaRecorder;
    /**
     * Stays null until openCamera finds recorder output sizes; without it no preview session is
     * made and recording takes the no-camera path.
     */
    public Size videoSize;
    /**
     * Degrees passed as the recorder's orientation hint; 0 when the camera does not report it.
     */
    public int sensorOrientation;
    public boolean isRecording = false;
    /**
     * Set anew by each setUpMediaRecorder call; the stop path deletes or returns this file.
     */
    public String videoPath;

    /**
     * Lives only from onResume to onPause.
     */
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;

    /**
     * Installed only when the texture is not ready at onResume; its available callback then opens
     * the camera.
     */
    public TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            // Runs on backgroundHandler; the preview starts only once the device is known.
            startPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Closing releases the device for other clients, and the null field stops later
            // preview updates from using it.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.e(TAG, "onError: camera " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textureView = view.findViewById(R.id.texture);
        messageView = view.findViewById(R.id.tvVideoMessage);
        recordButton = view.findViewById(R.id.imgRecord);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments are optional; a missing "VideoMessage" shows an empty text.
            messageView.setText(bundle.getString("VideoMessage", ""));
        }
        // Created once per view; closeCamera releases it and startRecordingVideo creates a new one
        // when it is null.
        mediaRecorder = new MediaRecorder();
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    stopRecordingVideo();
                } else {
                    startRecordingVideo();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh thread each resume, because onPause quits the previous one and drops the
        // reference.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // When the surface already exists, as after a pause with the view kept, the listener would
        // never fire, so the camera is opened here.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // The camera is closed before the thread whose handler receives its callbacks is quit.
        closeCamera();
        // quitSafely still delivers messages already queued before stopping.
        backgroundThread.quitSafely();
        backgroundThread = null;
        backgroundHandler = null;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_VIDEO_PERMISSIONS) {
            // Rechecks the permissions instead of reading grantResults, so both must now hold for
            // the camera to open.
            if (Permissions.hasPermissions(getActivity(), videoPermissions)) {
                openCamera();
            } else {
                Toast.makeText(getActivity(), "Camera and microphone permissions are needed for video KYC", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the front camera (the first camera when there is none) and picks a recording size of
     * at most 1280 px wide.
     */
    @SuppressLint("MissingPermission")
    public void openCamera() {
        if (!Permissions.hasPermissions(getActivity(), videoPermissions)) {
            // Returns at once; a grant comes back through onRequestPermissionsResult, which calls
            // openCamera again.
            requestPermissions(videoPermissions, REQUEST_VIDEO_PERMISSIONS);
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = manager.getCameraIdList();
            if (cameraIds.length == 0) {
                Log.e(TAG, "openCamera: no camera on this device");
                return;
            }
            // Defaults to the first id so a device without a front camera still opens one.
            String cameraId = cameraIds[0];
            // The first front-facing id in list order wins and ends the search.
            for (String id : cameraIds) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                    break;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation == null ? 0 : orientation;
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Sizes the camera can deliver to a MediaRecorder surface; null or empty leaves
            // videoSize unchanged.
            Size[] sizes = map == null ? null : map.getOutputSizes(MediaRecorder.class);
            if (sizes != null && sizes.length > 0) {
                // Falls back to the last size, then takes the first size in list order with width
                // 1280 or less: for [1920x1080, 1280x720, 640x480] the result is 1280x720, and if
                // every width exceeds 1280 the last entry stays.
                videoSize = sizes[sizes.length - 1];
                for (Size size : sizes) {
                    if (size.getWidth() <= 1280) {
                        videoSize = size;
                        break;
                    }
                }
            }
            // The state callbacks are delivered on backgroundHandler.
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Cannot access the camera", Toast.LENGTH_SHORT).show();
        }
    }

    public void closeCamera() {
        // The session is closed before the device that owns it.
        closeSession();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Resets the flag and icon so the next resume starts with a fresh record button.
        if (isRecording) {
            isRecording = false;
            recordButton.setImageResource(R.drawable.ic_start_recording);
        }
    }

    public void closeSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    public void startPreview() {
        // Preview needs an open camera, a ready surface and a chosen size; otherwise it returns
        // quietly.
        if (cameraDevice == null || !textureView.isAvailable() || videoSize == null) {
            return;
        }
        try {
            // A device holds one active session, so the previous one is closed first.
            closeSession();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The preview buffer takes the recording size, so preview and recording frames share
            // their dimensions.
            texture.setDefaultBufferSize(videoSize.getWidth(), videoSize.getHeight());
            Surface previewSurface = new Surface(texture);
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(previewSurface);
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // Runs on backgroundHandler; the session is stored before updatePreview checks
                    // it.
                    captureSession = session;
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.e(TAG, "startPreview: configure failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the current request (preview, or preview plus recorder) on the session.
     */
    public void updatePreview() {
        if (cameraDevice == null || captureSession == null) {
            return;
        }
        try {
            // Lets the camera run auto exposure, focus and white balance.
            previewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            // Frames keep flowing until the session is closed or replaced; no per-frame listener
            // is attached.
            captureSession.setRepeatingRequest(previewBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void setUpMediaRecorder() throws IOException {
        // The app's external movies directory, or its internal files directory when external
        // storage is unavailable.
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getActivity().getFilesDir();
        }
        // File names are "kyc_" plus the current epoch milliseconds plus ".mp4", so each recording
        // gets its own file.
        videoPath = new File(dir, "kyc_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        // MediaRecorder requires this order: sources, then output format, then output file and
        // encoding settings, then prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath);
        // 2,000,000 bits per second, about 250 KB for each second of video.
        mediaRecorder.setVideoEncodingBitRate(2000000);
        mediaRecorder.setVideoFrameRate(30);
        // Without a chosen size the recorder keeps its default video size.
        if (videoSize != null) {
            mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        }
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOrientationHint(sensorOrientation);
        // prepare must come last, and only after it does getSurface return a usable surface.
        mediaRecorder.prepare();
    }

    /**
     * With a camera open, a record session (preview plus recorder) is made and CaptureSessionCallback
     * starts the recorder once it is configured. Without one (a device that cannot record) the
     * recorder is started directly.
     */
    public void startRecordingVideo() {
        try {
            // Recreated here because closeCamera releases and clears the recorder on pause.
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            }
            setUpMediaRecorder();
            if (cameraDevice == null || !textureView.isAvailable() || videoSize == null) {
                recordButton.setImageResource(R.drawable.ic_stop_recording);
                isRecording = true;
                mediaRecorder.start();
                return;
            }
            // The record session replaces the preview session, since a device holds only one
            // session.
            closeSession();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(videoSize.getWidth(), videoSize.getHeight());
            List<Surface> surfaces = new ArrayList<>();
            Surface previewSurface = new Surface(texture);
            // Valid because setUpMediaRecorder already called prepare.
            Surface recorderSurface = mediaRecorder.getSurface();
            surfaces.add(previewSurface);
            surfaces.add(recorderSurface);
            // The record template, targeted at both surfaces so the user keeps seeing the preview
            // while it records.
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            previewBuilder.addTarget(previewSurface);
            previewBuilder.addTarget(recorderSurface);
            cameraDevice.createCaptureSession(surfaces, new CaptureSessionCallback(this), backgroundHandler);
        } catch (CameraAccessException | IOException | RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Cannot start recording", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the recorder and returns the file to the host. A stop that fails (no data was
     * recorded) deletes the output and returns nothing, so the agent records again; a recorder that
     * stopped without writing (no camera to record from) still ends with a file at the output path.
     */
    public void stopRecordingVideo() {
        // The flag and icon are reset before stop, so the UI is ready for another attempt even if
        // stop throws.
        isRecording = false;
        recordButton.setImageResource(R.drawable.ic_start_recording);
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // reset returns the recorder to its idle state so setUpMediaRecorder can configure it
            // again.
            mediaRecorder.reset();
            new File(videoPath).delete();
            Toast.makeText(getActivity(), "Recording failed, please record again", Toast.LENGTH_SHORT).show();
            return;
        }
        // After a successful stop, reset likewise makes the recorder reusable for the next
        // recording.
        mediaRecorder.reset();
        File video = new File(videoPath);
        try {
            // Makes sure a file exists at the path even when the recorder wrote none, leaving it
            // empty.
            if (!video.exists()) {
                video.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The logged length shows 0 for such an empty file.
        Log.e(TAG, "stopRecordingVideo: " + videoPath + " (" + video.length() + " bytes)");
        // The path is passed only when the hosting activity implements the callback; otherwise the
        // file stays on disk and nothing is notified.
        if (getActivity() instanceof VideoPathCallback) {
            ((VideoPathCallback) getActivity()).returnVideoPath(videoPath);
        }
    }
}
