package app.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A progress drawable for a horizontal ProgressBar: a light track with the filled part drawn in
 * one colour, as wide as the level (0..10000) the bar sets.
 */
public class ColorProgressDrawable extends Drawable {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorProgressDrawable(int color) {
        progressPaint.setColor(color);
        trackPaint.setColor(0xFFE0E0E0);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, trackPaint);
        float right = bounds.left + bounds.width() * getLevel() / 10000f;
        canvas.drawRect(bounds.left, bounds.top, right, bounds.bottom, progressPaint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        progressPaint.setAlpha(alpha);
        trackPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        progressPaint.setColorFilter(colorFilter);
        trackPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
