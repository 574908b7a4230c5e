/*
 * Hands a request's outcome to the thread of a given Handler. postResponse marks the request on
 * the caller's thread, then posts a DeliveryRunnable through an Executor that forwards to
 * handler.post. The runnable later gives the request its result or its error and decides whether
 * the request is finished.
 */
package net.jalvovia;

import android.os.Handler;

import java.util.concurrent.Executor;

public class ExecutorDelivery implements ResponseDelivery {
    public final Executor executor;

    /**
     * Each execute call posts to the handler's queue, so commands run one at a time, in posting
     * order, on that Handler's Looper thread.
     */
    public ExecutorDelivery(final Handler handler) {
        this.executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public void postResponse(Request<?> request, Response<?> response) {
        request.markDelivered();
        request.addMarker("post-response");
        this.executor.execute(new DeliveryRunnable(request, response, null));
    }

    public static class DeliveryRunnable implements Runnable {
        public final Runnable completion;
        public final Request request;
        public final Response response;

        public DeliveryRunnable(Request request, Response response, Runnable completion) {
            this.request = request;
            this.response = response;
            this.completion = completion;
        }

        @Override
        public void run() {
            // A request cancelled after posting is finished without getting either result or
            // error, and completion is skipped.
            if (this.request.isCanceled()) {
                this.request.finish("canceled-at-delivery");
                return;
            }
            if (this.response.error == null) {
                this.request.deliverResponse(this.response.result);
            } else {
                this.request.deliverError(this.response.error);
            }
            // An intermediate response leaves the request unfinished, so a later response can
            // still be delivered to it.
            if (this.response.intermediate) {
                this.request.addMarker("intermediate-response");
            } else {
                this.request.finish("done");
            }
            if (this.completion != null) {
                this.completion.run();
            }
        }
    }
}
