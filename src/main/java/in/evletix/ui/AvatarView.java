/*
 * Draws a filled circle with the user's initials centred on it. setUser stores the initials and
 * colour and invalidates the view, and onDraw paints from those fields at the view's current size.
 */
package in.evletix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.common2.AppUtils;
import app.data.model.IdLabel;

/**
 * A round badge with the initials of a user's name on the user's colour (IdLabel.level).
 */
public class AvatarView extends View {
    public String initials = "";
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setUser(IdLabel user) {
        initials = AppUtils.getInitials(user.name).toUpperCase();
        // level is used directly as an ARGB colour int.
        circlePaint.setColor(user.level);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 100x60 view gets a circle of radius 30 at (50,
        // 30).
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circlePaint);
        textPaint.setTextSize(r * 0.8f);
        // ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the glyphs sit centred on the circle's middle.
        canvas.drawText(initials, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
