/*
 * Lets the user adjust a crop of one image file and hands the cropped file path back to the
 * caller. onCreate reads the paths from the launching intent's extras and starts an asynchronous
 * load. Saving is also asynchronous: the save button only asks the view for the crop, and the
 * library later calls onCropImageComplete, which writes the file, sets the result and finishes.
 */
package in.evletix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

import app.common2.BitmapUtils;

import in.evletix.R;

import java.io.File;

/**
 * Loads the image at SourcePath into a crop view and offers rotate, save and cancel buttons.
 * Save writes the crop to DestinationPath and returns it as "cropPath" with RESULT_OK; Cancel
 * returns RESULT_CANCELED.
 */
public class ImageCropScreen extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener {

    public CropImageView cropView;
    public ImageView rotateLeftButton;
    public ImageView rotateRightButton;
    public ImageView saveButton;
    public ImageView cancelButton;

    public String sourcePath;
    public String destinationPath;
    public String tag = ImageCropScreen.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_image_crop_screen);

        cropView = findViewById(R.id.cropImageView);
        rotateLeftButton = findViewById(R.id.imgRotateLeft);
        rotateRightButton = findViewById(R.id.imgRotateRight);
        cancelButton = findViewById(R.id.imgCancel);
        saveButton = findViewById(R.id.imgSave);

        // Must be set before any save click, since the cropped result only arrives through this
        // listener.
        cropView.setOnCropImageCompleteListener(this);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // RequestCode is read only to be logged; it plays no part in the result.
            int reqCode;
            if (bundle.containsKey("RequestCode")) {
                reqCode = bundle.getInt("RequestCode");
                Log.d(tag, "ImageCrop RequestCode: " + reqCode);
            }
            if (bundle.containsKey("SourcePath")) {
                sourcePath = bundle.getString("SourcePath");

                Log.d(tag, "ImageCrop Path: " + sourcePath);
                // The file is loaded asynchronously through a file URI built from the path.
                if (sourcePath != null) {
                    File sourceFile = new File(sourcePath);
                    cropView.setImageUriAsync(Uri.fromFile(sourceFile));
                }
            }

            // Without DestinationPath the screen can still crop, but saving then ends in
            // RESULT_CANCELED.
            if (bundle.containsKey("DestinationPath")) {
                destinationPath = bundle.getString("DestinationPath");
                Log.d(tag, "DestinationPath: " + destinationPath);
            }
        }

        rotateLeftButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View p1) {
                // Rotations add up, so two presses of the same button turn the image by 180
                // degrees.
                cropView.rotateImage(-90);
            }
        });

        rotateRightButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View p1) {
                cropView.rotateImage(90);
            }
        });

        saveButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View p1) {
                cropView.getCroppedImageAsync();
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View p1) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // All three conditions must hold for RESULT_OK, and they are checked left to right, so
        // saveBitmap is never called when there is no destination path. A failed write also gives
        // RESULT_CANCELED, and the activity finishes in every case.
        if (result.isSuccessful() && destinationPath != null && BitmapUtils.saveBitmap(result.getBitmap(), destinationPath)) {
            Intent data = new Intent();
            data.putExtra("cropPath", destinationPath);
            setResult(Activity.RESULT_OK, data);
        } else {
            Log.e(tag, "onCropImageComplete: " + result.getError());
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

}
