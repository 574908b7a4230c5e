/*
 * Draws a set of graphics over a camera preview, scaling preview coordinates to the view's size. A
 * camera-side caller reports the preview size and facing through setCameraInfo, which triggers a
 * redraw. onDraw then recomputes the scale factors and asks each graphic to draw itself. Graphics
 * map their own points with translateX. The preview size, facing and graphics set are guarded by
 * lock.
 */
package in.evletix.app.aeps.barcode.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class GraphicOverlay<T extends GraphicOverlay.OverlayGraphic> extends View {
    /**
     * Shared monitor for previewWidth, previewHeight, facing and graphics, so a camera thread can
     * update them while the UI thread draws.
     */
    public final Object lock = new Object();
    public int previewWidth;
    public float widthScaleFactor = 1.0f;
    public int previewHeight;
    public float heightScaleFactor = 1.0f;

    public int facing = 0;
    public Set<T> graphics = new HashSet<>();

    public static abstract class OverlayGraphic {
        public GraphicOverlay mOverlay;

        public OverlayGraphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Example: canvas 1080 wide and preview 540 gives a factor of 2.0, so x = 100 maps to 200,
         * or to 1080 - 200 = 880 when facing is 1.
         */
        public float translateX(float x) {
            // facing 1 mirrors the x coordinate across the view width
            if (mOverlay.facing == 1) {
                return mOverlay.getWidth() - (x * mOverlay.widthScaleFactor);
            } else {
                return x * mOverlay.widthScaleFactor;
            }
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        // postInvalidate, unlike invalidate, may be called off the UI thread, so setCameraInfo
        // works from a camera callback.
        postInvalidate();
    }

    public List<T> getGraphics() {
        synchronized (lock) {
            // Returns a copy taken under the lock, so callers can iterate it while graphics
            // changes.
            return new Vector<>(graphics);
        }
    }

    public float getWidthScaleFactor() {
        return widthScaleFactor;
    }

    public float getHeightScaleFactor() {
        return heightScaleFactor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // Until a non-zero preview size is known, the factors stay at their previous values,
            // 1.0 at first, which avoids dividing by zero.
            if ((previewWidth != 0) && (previewHeight != 0)) {
                widthScaleFactor = (float) canvas.getWidth() / (float) previewWidth;
                heightScaleFactor = (float) canvas.getHeight() / (float) previewHeight;
            }

            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
