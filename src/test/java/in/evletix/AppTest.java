package in.evletix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common2.ApiClient;
import backend.BackendStub;

/** Runs the app's screens under Robolectric against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() throws ReflectiveOperationException {
        // Robolectric runs an endlessly repeating animation only twice, so a screen's loading shimmer
        // would stop on its own after about 2 s of the looper's clock; lists that the code shows only
        // while their shimmer runs would then stay hidden. Slower animations keep it running.
        setDurationScale(10f);
        // The file provider keeps each authority's roots in a static map; every test has its own cache directory.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The snackbar manager is a static singleton: a snackbar an earlier test left showing would make the first one
        // here wait in line (see awaitSnackbar).
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        BackendStub.start();
        BackendStub.reset();
        // Each module keeps its own Volley queue in a static field: a fresh one per test. While a request is out,
        // animations all but stand still: idling (Robolectric's own too, as in setup) moves the clock a frame for
        // each frame an animation asks, and could otherwise run a loading shimmer out before a slow answer.
        for (com.android.volley.RequestQueue queue : queues()) {
            if (queue != null) queue.stop();
        }
        // One queue per module, in the same order as queues() returns them.
        com.android.volley.RequestQueue[] fresh = new com.android.volley.RequestQueue[4];
        for (int i = 0; i < fresh.length; i++) {
            fresh[i] = com.android.volley.toolbox.Volley.newRequestQueue(RuntimeEnvironment.getApplication());
            fresh[i].addRequestEventListener((request, event) -> {
                // A scale of 1e6 all but freezes animations while a request is out; 10 is restored
                // once none is.
                if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED || event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED)
                    setDurationScale(awaitingBackend() ? 1e6f : 10f);
            });
        }
        ApiClient.requestQueue = fresh[0];
        app.common.ApiClient.requestQueue = fresh[1];
        app.dmt.network.ApiClient.requestQueue = fresh[2];
        app.util.ApiClient.requestQueue = fresh[3];
        // On a device the manifest's providers start with the app (FirebaseInitProvider starts Firebase);
        // Robolectric starts a provider on its first use.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("in.evletix.firebaseinitprovider").close();
    }

    /**
     * Runs the main looper, letting Volley's threads answer, until the condition holds (20 s of the
     * looper's clock, or 60 s while the app waits on the backend). While a request is out it moves no
     * time itself, and animations all but stand still (see startBackend): a busy machine's late answer
     * still finds the screen's loading shimmer running (Robolectric runs a repeating animation only twice).
     */
    public static void waitFor(BooleanSupplier condition) {
        // clock counts 10 ms steps of the looper (2000 × 10 ms = 20 s); real counts rounds of at
        // least 15 ms (4000 × 15 ms = 60 s).
        for (int clock = 0, real = 0; clock < 2000 && real < 4000; real++) {
            if (condition.getAsBoolean()) return;
            if (awaitingBackend()) {
                // Runs what is due without moving the clock, so waiting on the backend uses no
                // looper time.
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                clock++;
            }
            try { Thread.sleep(15); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        throw new AssertionError("timed out waiting");
    }

    static void setDurationScale(float scale) {
        try {
            android.animation.ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, scale);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Each module's Volley queue (a static field). */
    static com.android.volley.RequestQueue[] queues() {
        return new com.android.volley.RequestQueue[]{ApiClient.requestQueue, app.common.ApiClient.requestQueue,
                app.dmt.network.ApiClient.requestQueue, app.util.ApiClient.requestQueue};
    }

    /** Whether a module's Volley queue holds a request not yet answered and delivered. */
    static boolean awaitingBackend() {
        try {
            java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            for (com.android.volley.RequestQueue queue : queues()) {
                java.util.Set<?> requests = (java.util.Set<?>) current.get(queue);
                // The set is changed from Volley's threads, so it is read under its own lock.
                synchronized (requests) {
                    if (!requests.isEmpty()) return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity, and returns its intent. */
    public static Intent awaitStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Every text shown in the activity's window and in any dialog or snackbar over it. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only the latest dialog is read, and only while it is showing.
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Waits until the activity shows the text. */
    public static void awaitText(Activity activity, String text) {
        waitFor(() -> texts(activity).contains(text));
    }

    /**
     * Waits for a snackbar's message, then lets the snackbar run out: a snackbar shown meanwhile would
     * wait in line, held only weakly by the snackbar manager, and could be collected before it shows.
     */
    public static void awaitSnackbar(Activity activity, String text) {
        awaitText(activity, text);
        // At most 40 × 500 ms = 20 s of the looper's clock for the snackbar to run out.
        for (int i = 0; i < 40 && texts(activity).contains(text); i++) idle(500);
        org.junit.Assert.assertFalse(texts(activity).contains(text));
    }
}
