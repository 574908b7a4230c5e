/*
 * Forwards a click to the wrapped listener and then ignores clicks until delayMillis (5000 ms) has
 * passed. The AtomicBoolean is closed by the accepted click in a single getAndSet. A Runnable
 * posted on the clicked view reopens it when that view's queue runs it.
 */
package app.common2;

import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A click listener that ignores further clicks for a set time after a click.
 */
public class DebouncedClickListener implements View.OnClickListener {
    public Long delayMillis = 5000L;
    public View.OnClickListener delegate;
    public AtomicBoolean clickable = new AtomicBoolean(true);

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
        this.delayMillis = delayMillis;
    }

    @Override
    public void onClick(View v) {
        if (clickable.getAndSet(false)) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickable.set(true);
                }
            }, delayMillis);
            delegate.onClick(v);
        }
    }
}
