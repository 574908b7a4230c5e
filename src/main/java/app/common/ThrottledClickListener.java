package app.common;

import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This click listener passes a click on to the delegate and ignores further clicks until the delay has passed.
 */
public class ThrottledClickListener implements View.OnClickListener {

    public View.OnClickListener delegate;
    /**
     * Clicks after the first are ignored for this many milliseconds, 5000 by default.
     */
    public Long delayMillis = 5000l;
    public AtomicBoolean clickAllowed = new AtomicBoolean(true);

    public ThrottledClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // getAndSet makes only one click through until the delay resets the flag.
        if (clickAllowed.getAndSet(false)) {
            // The reset is posted on the clicked view, so a view that is never attached to a
            // window may keep ignoring clicks.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickAllowed.set(true);
                }
            }, delayMillis);

            // The delegate runs after the reset is scheduled, so an exception in it still lets
            // clicks resume.
            delegate.onClick(v);
        }
    }
}
