/*
 * Resizes, rotates and saves image files. resizeImage reads a file's size without its pixels,
 * decodes a subsampled copy, scales it to fit 800x1200 with its aspect ratio kept, turns it
 * upright from the EXIF orientation and writes a quality-80 JPEG to a caller-given path.
 * createTempImageFile supplies a fresh .jpg path, and saveBitmap writes an in-memory bitmap. The
 * methods share no state.
 */
package app.common2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils
{
    /**
     * Returns null on every path. Success shows only as the file at tempFilePath, and failure as a
     * dialog posted to the UI thread of context, which must be an Activity.
     */
    public static String resizeImage(final Context context, File file, String tempFilePath)
    {
        try
        {
            String imagePath = file.getAbsolutePath();

            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;

            Bitmap loadedBitmap = BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);

            int inputWidth = bmpFactoryOptions.outWidth;
            int inputHeight = bmpFactoryOptions.outHeight;

            float aspectRatio = inputWidth / (float)inputHeight;

            int outputWidth = inputWidth, outputHeight = inputHeight;
            // Only images taller than 1200 or wider than 800 shrink. For 3000x4000 (w x h) the
            // ratio 0.75 is above 2/3, so the width is pinned and the result is 800x1066. For
            // 1000x3000 the ratio 0.33 pins the height instead, giving 400x1200.
            if (inputHeight > 1200 || inputWidth > 800)
            {
                if (aspectRatio < 0.6666667f)
                {
                    outputWidth = (int)(1200f / inputHeight * inputWidth);
                    outputHeight = 1200;
                }
                else if (aspectRatio > 0.6666667f)
                {
                    outputWidth = 800;
                    outputHeight = (int)(800f / inputWidth * inputHeight);
                }
                else
                {
                    outputWidth = 800;
                    outputHeight = 1200;
                }
            }

            int sampleSize = 1;
            // Taking the smaller rounded ratio keeps the decode at least as large as the target on
            // one side. Here 4000/1066 and 3000/800 both round to 4.
            if (bmpFactoryOptions.outHeight > outputHeight || bmpFactoryOptions.outWidth > outputWidth)
            {
                sampleSize = Math.round(bmpFactoryOptions.outHeight / (float) outputHeight);
                final int widthSampleSize = Math.round(bmpFactoryOptions.outWidth / (float) outputWidth);
                sampleSize = sampleSize < widthSampleSize ? sampleSize : widthSampleSize;
            }


            final float totalPixels = (bmpFactoryOptions.outWidth * bmpFactoryOptions.outHeight);

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = outputWidth * outputHeight * 2;


            // Raises the sample size while more than twice the target area would be decoded. Here
            // 12,000,000/16 = 750,000 is below 1,705,600, so 4 stays.
            while (totalPixels / (sampleSize * sampleSize) > totalReqPixelsCap)
                sampleSize++;

            //Scaling it
            bmpFactoryOptions.inSampleSize = sampleSize;
            bmpFactoryOptions.inJustDecodeBounds = false;

            bmpFactoryOptions.inPurgeable = true;
            bmpFactoryOptions.inInputShareable = true;

            //Providing tempstorage
            bmpFactoryOptions.inTempStorage = new byte[16 * 1024];

            try
            {
                // On OutOfMemoryError, loadedBitmap stays null from the bounds pass, so drawBitmap
                // below throws into the outer catch and the dialog is shown.
                loadedBitmap = BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }

            Bitmap scaledBitmap = null;

            try
            {
                scaledBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }

            // After the full decode, outWidth and outHeight hold the sampled size, about 750x1000
            // here, so these factors (about 1.07) stretch the decoded image to fill the target.
            float outputScaleX = (float) outputWidth / bmpFactoryOptions.outWidth;
            float outputScaleY = (float) outputHeight / bmpFactoryOptions.outHeight;
            float middleX = outputWidth / 2.0f;
            float middleY = outputHeight / 2.0f;
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(outputScaleX, outputScaleY, middleX, middleY);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // Centring the bitmap and scaling about the canvas centre makes it cover the canvas.
            // The filter flag smooths the resampling.
            canvas.drawBitmap(loadedBitmap, middleX - loadedBitmap.getWidth() / 2, middleY- loadedBitmap.getHeight() / 2,new Paint(Paint.FILTER_BITMAP_FLAG));

            try
            {
                ExifInterface exif = new ExifInterface(imagePath);
                int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
                Matrix matrixN = new Matrix();
                // EXIF values 6, 3 and 8 need 90, 180 and 270 degrees of rotation. Any other value
                // keeps the identity matrix, and a 90 or 270 turn swaps width and height.
                if (orientation == 6) {
                    matrixN.postRotate(90);
                } else if (orientation == 3) {
                    matrixN.postRotate(180);
                } else if (orientation == 8) {
                    matrixN.postRotate(270);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrixN, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream out = new FileOutputStream(tempFilePath);

            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();

            return null;
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();

            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("");
                    builder.setMessage("Failed to load image data, please try again later.");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            });

        }

        return null;
    }

    /**
     * Falls back to internal storage when getExternalFilesDir returns null, as when shared storage
     * is unavailable. createTempFile adds a unique part after the millisecond prefix, so calls in
     * the same millisecond still get different files.
     */
    public static File createTempImageFile(Context context) throws IOException
    {
        File dir = context.getExternalFilesDir(null);
        if (dir == null)
        {
            dir = context.getFilesDir();
        }
        return File.createTempFile(Long.toString(System.currentTimeMillis()), ".jpg", dir);
    }

    /**
     * Writes quality 100 through a buffered stream. Returns true once the stream is flushed and
     * closed, and false after logging a missing path or write error.
     */
    public static boolean saveBitmap(Bitmap bitmap, String profileImagePath)
    {
        FileOutputStream imageOutputStream;
        BufferedOutputStream imageBufferOutput;
        try
        {
            imageOutputStream = new FileOutputStream(profileImagePath);
            imageBufferOutput = new BufferedOutputStream(imageOutputStream);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageBufferOutput);
            imageBufferOutput.flush();
            imageBufferOutput.close();
            return true;

        }
        catch (FileNotFoundException e)
        {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return false;
        }
        catch (IOException e)
        {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return false;
        }
    }
}
