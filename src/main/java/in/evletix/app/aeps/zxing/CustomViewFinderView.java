/*
 * Draws the scanner overlay: four white corner brackets around the camera framing rectangle, plus
 * dots for candidate result points reported by the decoder. The decoder adds points to
 * possibleResultPoints. Each draw moves that batch to previousResultPoints and starts a new list,
 * so the current points are drawn large and strong and the previous batch small and faint. The
 * rectangles come from the CameraPreview attached in setCameraPreview. They are refreshed on every
 * draw and when the preview reports its size, and each successful draw schedules the next one
 * about 80 ms later.
 */
package in.evletix.app.aeps.zxing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

public class CustomViewFinderView extends ViewfinderView {

    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG. The one paint is shared by the brackets and the point dots.
     */
    public final Paint paint;
    /**
     * Both rectangles are kept from the last time the preview returned both, and stay null until
     * then.
     */
    public Rect framingRect;
    public Rect previewFramingRect;
    public CameraPreview cameraPreview;
    public List<ResultPoint> possibleResultPoints;
    public List<ResultPoint> previousResultPoints;
    /**
     * Read from the zxing_possible_result_points attribute, falling back to the library's default
     * colour when the layout does not set it.
     */
    public final int possibleResultColor;

    public CustomViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(1);
        paint.setColor(getResources().getColor(android.R.color.white));
        Resources resources = this.getResources();
        TypedArray attributes = this.getContext().obtainStyledAttributes(attrs, R.styleable.zxing_finder);
        attributes.getColor(R.styleable.zxing_finder_zxing_viewfinder_mask,
                resources.getColor(R.color.zxing_viewfinder_mask));
        attributes.getColor(R.styleable.zxing_finder_zxing_result_view, resources.getColor(R.color.zxing_result_view));
        attributes.getColor(R.styleable.zxing_finder_zxing_viewfinder_laser, resources.getColor(R.color.zxing_transparent));
        possibleResultColor = attributes.getColor(R.styleable.zxing_finder_zxing_possible_result_points,
                resources.getColor(R.color.zxing_possible_result_points));
        attributes.recycle();

        possibleResultPoints = new ArrayList<>(5);
        previousResultPoints = null;
    }

    /**
     * Caps the list so it does not grow without bound between draws. Adding the 21st point clears
     * the first 11, which keeps the 10 newest.
     */
    @Override
    public void addPossibleResultPoint(ResultPoint point) {
        final List<ResultPoint> points = possibleResultPoints;
        points.add(point);
        int size = points.size();
        if (size > 20) {
            // trim it
            points.subList(0, size - 10).clear();
        }
    }

    @Override
    protected void refreshSizes() {
        // With no preview attached, or with the preview not yet sized, the earlier rectangles are
        // kept rather than being overwritten with null.
        CameraPreview cameraPreview = this.cameraPreview;
        if (cameraPreview == null) {
            return;
        }

        Rect framingRect = cameraPreview.getFramingRect();
        Rect previewFramingRect = cameraPreview.getPreviewFramingRect();

        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        this.framingRect = framingRect;
        this.previewFramingRect = previewFramingRect;
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        refreshSizes();

        Rect framingRect = this.framingRect;
        Rect previewFramingRect = this.previewFramingRect;
        // Returns before postInvalidateDelayed, so the 80 ms redraw loop only starts after the
        // rectangles exist, kicked off by the invalidate in previewSized.
        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        int height = framingRect.bottom - framingRect.top;
        int length = height / 4;
        // Each corner is two 15 px bars lying outside the frame edge, each about a quarter of the
        // frame height long. A 400 px tall frame gives 100 px arms.
        int lineThickness = 15;

        // Top corners
        canvas.drawRect(framingRect.left - lineThickness, framingRect.top - lineThickness, framingRect.left + length, framingRect.top, paint);
        canvas.drawRect(framingRect.left - lineThickness, framingRect.top, framingRect.left, framingRect.top + length, paint);
        canvas.drawRect(framingRect.right - length, framingRect.top - lineThickness, framingRect.right + lineThickness, framingRect.top, paint);
        canvas.drawRect(framingRect.right, framingRect.top, framingRect.right + lineThickness, framingRect.top + length, paint);

        // Bottom corners
        canvas.drawRect(framingRect.left - lineThickness, framingRect.bottom, framingRect.left + length, framingRect.bottom + lineThickness, paint);
        canvas.drawRect(framingRect.left - lineThickness, framingRect.bottom - length, framingRect.left, framingRect.bottom, paint);
        canvas.drawRect(framingRect.right - length, framingRect.bottom, framingRect.right + lineThickness, framingRect.bottom + lineThickness, paint);
        canvas.drawRect(framingRect.right, framingRect.bottom - length, framingRect.right + lineThickness, framingRect.bottom, paint);

        // Draw possible points
        float scaleX = framingRect.width() / (float) previewFramingRect.width();
        // Point coordinates are in preview space and are scaled to the framing rectangle. With a
        // frame 600 px wide and a preview 300 px wide, scaleX is 2, so a point at x = 50 is drawn
        // at frame left + 100.
        float scaleY = framingRect.height() / (float) previewFramingRect.height();

        List<ResultPoint> currentPossible = possibleResultPoints;
        List<ResultPoint> currentLast = previousResultPoints;
        int frameLeft = framingRect.left;
        int frameTop = framingRect.top;
        // With no new points, the previous batch is dropped, so faint dots disappear one frame
        // after the decoder stops reporting points.
        if (currentPossible.isEmpty()) {
            previousResultPoints = null;
        } else {
            // New points go into a fresh list while the batch being drawn becomes the previous
            // one, which will be drawn faint on the next frame.
            possibleResultPoints = new ArrayList<>(5);
            previousResultPoints = currentPossible;
            // Current points are drawn at alpha 160 of 255 with a 6 px radius.
            paint.setAlpha(160);
            paint.setColor(possibleResultColor);

            for (ResultPoint point : currentPossible) {
                canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                        frameTop + (int) (point.getY() * scaleY),
                        6.0f, paint);
            }
        }
        // The previous batch is drawn fainter and smaller, at alpha 80 with a 3 px radius.
        if (currentLast != null) {
            paint.setAlpha(80);
            paint.setColor(possibleResultColor);

            for (ResultPoint point : currentLast) {
                canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                        frameTop + (int) (point.getY() * scaleY),
                        3.0f, paint);
            }
        }

        // Request another update after a short delay, repainting only the frame region.
        postInvalidateDelayed(80L,
                framingRect.left - 6,
                framingRect.top - 6,
                framingRect.right + 6,
                framingRect.bottom + 6);

    }

    /**
     * Of the listener's callbacks, only previewSized does anything. It refreshes the rectangles
     * and invalidates, so the brackets appear as soon as the preview size is known.
     */
    @Override
    public void setCameraPreview(CameraPreview view) {
        this.cameraPreview = view;
        CameraPreview.StateListener stateListener = new CameraPreview.StateListener() {
            @Override
            public void previewStarted() {

            }

            @Override
            public void previewStopped() {

            }

            @Override
            public void cameraClosed() {

            }

            @Override
            public void cameraError(Exception error) {

            }

            @Override
            public void previewSized() {
                CustomViewFinderView.this.refreshSizes();
                invalidate();
            }
        };
        view.addStateListener(stateListener);
    }
}
