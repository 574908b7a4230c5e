/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (ArthurHub's Android-Image-Cropper,
 * com.theartofdev.edmodo:android-image-cropper), which was only served from JCenter; the
 * Maven Central fork (com.vanniktech:android-image-cropper, package com.canhub.cropper) needs
 * Kotlin, coroutines and appcompat 1.5, which do not link with this build.
 * Only the members ImageCropScreen calls (and getCropRect, to see that an image is loaded) are here, doing the real work: the image is decoded
 * from its uri off the main thread, shown fitted in the view with a crop window (10% inset, as the
 * library starts it) that the user drags by an edge or as a whole, rotated by whole degrees, and
 * cut to the window as a new bitmap delivered on the main thread.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

public class CropImageView extends View {

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        public CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private OnCropImageCompleteListener listener;
    private Bitmap bitmap;
    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private int dragEdge = -1;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x88000000);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Decodes the image at full size and shows it as stored. The library also samples large images
     * down and turns them by their EXIF orientation, so big or rotated photos can look and crop
     * differently here.
     */
    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            Bitmap decoded = null;
            try {
                InputStream in = getContext().getContentResolver().openInputStream(uri);
                decoded = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap loaded = decoded;
            mainHandler.post(() -> setBitmap(loaded));
        }).start();
    }

    private void setBitmap(Bitmap loaded) {
        bitmap = loaded;
        if (bitmap != null) {
            float insetX = bitmap.getWidth() * 0.1f, insetY = bitmap.getHeight() * 0.1f;
            cropRect.set(insetX, insetY, bitmap.getWidth() - insetX, bitmap.getHeight() - insetY);
        }
        invalidate();
    }

    /**
     * The crop window in the loaded image's pixels, or null while no image is loaded.
     */
    public android.graphics.Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        android.graphics.Rect rect = new android.graphics.Rect();
        cropRect.round(rect);
        return rect;
    }

    /**
     * Rotates the image (positive is clockwise) and the crop window with it.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Maps the window through the same rotation, then shifts it into the new bitmap's frame.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        matrix.mapRect(cropRect);
        cropRect.offset(-bounds.left, -bounds.top);
        bitmap = rotated;
        invalidate();
    }

    /**
     * Cuts the image to the crop window on a background thread; the listener gets the result on
     * the main thread.
     */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final RectF window = new RectF(cropRect);
        new Thread(() -> {
            CropResult result;
            try {
                if (source == null) {
                    throw new IllegalStateException("No image loaded");
                }
                int left = Math.max(0, Math.round(window.left));
                int top = Math.max(0, Math.round(window.top));
                int width = Math.min(source.getWidth(), Math.round(window.right)) - left;
                int height = Math.min(source.getHeight(), Math.round(window.bottom)) - top;
                result = new CropResult(Bitmap.createBitmap(source, left, top, width, height), null);
            } catch (Exception e) {
                result = new CropResult(null, e);
            }
            final CropResult delivered = result;
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onCropImageComplete(CropImageView.this, delivered);
                }
            });
        }).start();
    }

    /** Scale and offset that fit the bitmap inside the view. */
    private float[] fit() {
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        return new float[]{scale, (getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float[] fit = fit();
        RectF image = new RectF(fit[1], fit[2], fit[1] + bitmap.getWidth() * fit[0], fit[2] + bitmap.getHeight() * fit[0]);
        canvas.drawBitmap(bitmap, null, image, null);
        RectF frame = new RectF(fit[1] + cropRect.left * fit[0], fit[2] + cropRect.top * fit[0],
                fit[1] + cropRect.right * fit[0], fit[2] + cropRect.bottom * fit[0]);
        canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * A touch near an edge of the window moves that edge (0 left, 1 top, 2 right, 3 bottom);
     * elsewhere inside it moves the whole window. The window stays inside the image and at least
     * a tenth of it in size.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] fit = fit();
        float x = (event.getX() - fit[1]) / fit[0], y = (event.getY() - fit[2]) / fit[0];
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float slop = 24 * getResources().getDisplayMetrics().density / fit[0];
            float[] distances = {Math.abs(x - cropRect.left), Math.abs(y - cropRect.top), Math.abs(x - cropRect.right), Math.abs(y - cropRect.bottom)};
            dragEdge = -1;
            for (int i = 0; i < 4; i++) {
                if (distances[i] < slop && (dragEdge < 0 || distances[i] < distances[dragEdge])) {
                    dragEdge = i;
                }
            }
            if (dragEdge < 0 && !cropRect.contains(x, y)) {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = x - lastX, dy = y - lastY;
            float minWidth = bitmap.getWidth() / 10f, minHeight = bitmap.getHeight() / 10f;
            if (dragEdge == 0) {
                cropRect.left = Math.max(0, Math.min(cropRect.left + dx, cropRect.right - minWidth));
            } else if (dragEdge == 1) {
                cropRect.top = Math.max(0, Math.min(cropRect.top + dy, cropRect.bottom - minHeight));
            } else if (dragEdge == 2) {
                cropRect.right = Math.min(bitmap.getWidth(), Math.max(cropRect.right + dx, cropRect.left + minWidth));
            } else if (dragEdge == 3) {
                cropRect.bottom = Math.min(bitmap.getHeight(), Math.max(cropRect.bottom + dy, cropRect.top + minHeight));
            } else {
                dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
                dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
                cropRect.offset(dx, dy);
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
