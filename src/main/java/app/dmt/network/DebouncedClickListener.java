/*
 * Passes a click on to the wrapped listener, then drops further clicks until a task posted on the
 * clicked view reopens the gate, 5000 ms later by default.
 */
package app.dmt.network;

import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class DebouncedClickListener implements View.OnClickListener{

    public Long intervalMillis=5000l;
    public AtomicBoolean ready = new AtomicBoolean(true);
    public View.OnClickListener delegate;

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        // getAndSet lets only one click through while the gate is open, and closes it before the
        // delegate runs, so the delegate runs at most once per interval.
        if (ready.getAndSet(false)) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ready.set(true);
                }
            }, intervalMillis);
            delegate.onClick(v);
        }
    }
}
