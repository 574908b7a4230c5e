/*
 * Wraps another click listener so that after one click, further clicks on the view are ignored
 * until delayMs has passed. The shared AtomicBoolean gate is closed on a click and reopened by a
 * delayed task posted to the view.
 */
package app.util;

import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class DebouncedClickListener implements View.OnClickListener {
    //prevent double click and triple clicks
    public View.OnClickListener delegate;
    public Long delayMs = 5000L;
    public AtomicBoolean clickAllowed;

    public DebouncedClickListener(View.OnClickListener delegate) {
        clickAllowed = new AtomicBoolean(true);
        this.delegate = delegate;
        delayMs = delayMs;
    }

    @Override
    public void onClick(View v) {
        // getAndSet closes the gate and reports whether it was open in one step, so only the first
        // of several rapid clicks reaches the delegate.
        if (clickAllowed.getAndSet(false)) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickAllowed.set(true);
                }
            }, delayMs);
            delegate.onClick(v);
        }
    }
}
