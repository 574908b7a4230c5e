/*
 * Captures a finger-drawn signature as one Path and paints it with a black five-pixel stroke. Each
 * move or lift extends the path and invalidates only the rectangle around the newest points, then
 * flags the listener's PaymentFlow as having a pending signature.
 */
package app.payment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SignatureView extends FrameLayout {

    public float lastX, lastY;
    public Paint paint = new Paint();
    public Path path = new Path();
    public final RectF bounds = new RectF();

    /**
     * Must hold a PaymentFlow, since onTouchEvent casts it on each move or up event.
     */
    public OfflineListener listener;

    public SignatureView(Context context) {
        super(context, null);
        init();
    }

    private void init() {

        setDrawingCacheEnabled(true);

        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5f);

    }


    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(eventX, eventY);
                lastX = eventX;
                lastY = eventY;
                return true;

            // ACTION_MOVE has no body and falls through, so moves and the final lift are handled
            // alike.
            case MotionEvent.ACTION_MOVE:

            case MotionEvent.ACTION_UP:
                resetDirtyRect(eventX, eventY);
                // Android batches intermediate touch points into one event; adding each historical
                // point keeps fast strokes smooth and widens the dirty rectangle to cover them.
                int historySize = event.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    float historicalX = event.getHistoricalX(i);
                    float historicalY = event.getHistoricalY(i);
                    if (historicalX < bounds.left) {
                        bounds.left = historicalX;
                    } else if (historicalX > bounds.right) {
                        bounds.right = historicalX;
                    }
                    if (historicalY < bounds.top) {
                        bounds.top = historicalY;
                    } else if (historicalY > bounds.bottom) {
                        bounds.bottom = historicalY;
                    }
                    path.lineTo(historicalX, historicalY);
                }
                path.lineTo(eventX, eventY);
                break;

            default:
                return false;
        }

        // redraw the dirty area, widened by half the stroke width
        invalidate((int) (bounds.left - 2.5f),
                (int) (bounds.top - 2.5f),
                (int) (bounds.right + 2.5f),
                (int) (bounds.bottom + 2.5f));

        lastX = eventX;
        lastY = eventY;

        ((PaymentFlow)listener).signaturePending = true;

        return true;
    }

    /**
     * Starts the dirty rectangle from the segment between the last and current point. For example,
     * last (10,40) and current (30,20) give left 10, right 30, top 20 and bottom 40. The
     * invalidate call then widens it by 2.5 and truncates to 7, 17, 32 and 42.
     */
    private void resetDirtyRect(float eventX, float eventY) {
        bounds.left = Math.min(lastX, eventX);
        bounds.right = Math.max(lastX, eventX);
        bounds.top = Math.min(lastY, eventY);
        bounds.bottom = Math.max(lastY, eventY);
    }
}
