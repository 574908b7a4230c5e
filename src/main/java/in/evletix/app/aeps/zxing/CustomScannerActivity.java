/*
 * Runs a full-screen camera screen that scans a QR code through AadhaarCaptureManager, with this
 * activity registered as the manager's host. Each activity lifecycle step is forwarded to the
 * manager: pause, resume with a fresh decode, save state and destroy. Tapping the close button on
 * the status overlay hides the overlay and restarts decoding. The camera permission decides
 * whether the prompt container is shown. A permanent denial opens a dialog whose only button leads
 * to the app's system settings page.
 */
package in.evletix.app.aeps.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import app.res.IdRes;
import app.res.LayoutRes;
import app.modules.aeps.core.scanner.AadhaarCaptureManager;

public class CustomScannerActivity extends Activity implements AadhaarCaptureManager.ScannerHost {
    public DecoratedBarcodeView barcodeView;
    public AadhaarCaptureManager captureManager;
    public View promptContainer;
    public View statusContainer;
    public ImageView closeButton;
    public ImageView statusCloseButton;
    public String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because Android throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutRes.activity_custom_scanner);

        barcodeView = findViewById(IdRes.barcode_scanner);
        closeButton = findViewById(IdRes.close);
        statusCloseButton = findViewById(IdRes.status_close);
        statusContainer = findViewById(IdRes.status_container);
        TextView failureReason = findViewById(IdRes.failure_reason);
        TextView failureReasonDesc = findViewById(IdRes.failure_reason_desc);
        promptContainer = findViewById(IdRes.prompt_container);
        TextView statusView = findViewById(IdRes.status_view);

        statusView.setText("Scan Aadhaar QR Code");

        // The close button ends the activity, while the status close button only hides the overlay
        // and resumes scanning.
        closeButton.setOnClickListener(v -> finish());
        statusCloseButton.setOnClickListener(v -> hideStatus());

        captureManager = new AadhaarCaptureManager(this, barcodeView);
        // Autofocus is switched on in the preview's camera settings before the manager is
        // initialised and resumed below.
        CameraSettings settings = barcodeView.getBarcodeView().getCameraSettings();
        settings.setAutoFocusEnabled(true);
        // The host is assigned before initializeFromIntent and onResume, so the manager already
        // has this activity as host when scanning starts.
        captureManager.host = this;
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.onResume();

    }

    /**
     * Does nothing unless the status overlay is visible, so repeated taps on the close button do
     * not restart decoding again.
     */
    public final void hideStatus() {
        int visibility = statusContainer.getVisibility();
        if (visibility == View.VISIBLE) {
            statusContainer.setVisibility(View.GONE);
            captureManager.onResume();
            captureManager.decode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shut down the capture manager and drop its pending messages
        captureManager.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, because the user can grant or revoke the camera permission in
        // settings while the activity is in the background.
        boolean permission = ContextCompat
                .checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (permission) {
            promptContainer.setVisibility(View.VISIBLE);
        } else {
            promptContainer.setVisibility(View.GONE);
        }
        // Decoding is restarted on each resume, whatever the permission check above found.
        captureManager.onResume();
        captureManager.decode();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with captureManager.onResume in onResume, so the manager is paused whenever the
        // activity leaves the foreground.
        captureManager.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the orientation lock across recreation under the key the capture manager reads back.
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first, and the activity's default handling runs only when
        // the barcode view returns false.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = false;
        // Only the first result is read. An empty result array, which comes from an interrupted
        // request, leaves isGranted false.
        if (grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                isGranted = true;
            } else {
                // A false rationale after a denial means the system will not show the request
                // again, so the only way forward is the settings page.
                boolean shouldShow = shouldShowRequestPermissionRationale(permissions[0]);
                if (!shouldShow) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("App needs Camera permission for QR code scanning.");
                    builder.setPositiveButton("Open Settings", this::openAppSettings);
                    // Not cancelable, so the dialog can only be closed through its Open Settings
                    // button. It is not shown once the activity is finishing.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
        // The toast also appears when the settings dialog has just been shown, because both cases
        // leave isGranted false.
        if (!isGranted) {
            Toast.makeText(
                    CustomScannerActivity.this,
                    "Please provide necessary permission to capture your Code",
                    Toast.LENGTH_LONG).show();
        } else {
            promptContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The signature matches DialogInterface.OnClickListener, which lets it be passed as a method
     * reference to setPositiveButton. Its arguments are ignored.
     */
    public void openAppSettings(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        //By URI we can send user direct to your App Setting
        Uri packageUri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(packageUri);
        try {
            // If no activity handles the settings intent, the exception is swallowed and the tap
            // has no visible effect.
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }
}
