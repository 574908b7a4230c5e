/*
 * Animates PinView digits as they appear: each animation frame scales the digit paint's text size
 * and alpha by the animator's current value, then requests a redraw.
 */
package app.dmt.pinview;

import android.animation.ValueAnimator;

import in.evletix.ui.PinView;

public class PinViewAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final PinView pinView;

    public PinViewAnimatorListener(PinView pinView) {
        this.pinView = pinView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // The animator must produce float values. For example, a value of 0.5 gives half the text
        // size and an alpha of 127.
        float fraction = (float) animation.getAnimatedValue();
        pinView.digitPaint.setTextSize(pinView.getTextSize()*fraction);
        pinView.digitPaint.setAlpha((int) (fraction * 255));
        pinView.postInvalidate();
    }
}
