/*
 * Hands MyFirebaseMessagingService a push message as the RECEIVE intent with title, body and icon
 * extras, then reads what it posted through Robolectric's NotificationManager shadow. With an
 * agent logged in through DashboardTest.dashboard(), two notifications appear, and the image one's
 * tap intent sends the dashboard on to the notification screen. With no agent, nothing is posted
 * and login opens. The last test enqueues MyWorker on a WorkManager initialised in the test and
 * waits for its state to reach SUCCEEDED.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.BackendStub;
import in.evletix.activity.DashboardScreen;
import in.evletix.activity.LoginScreen;
import in.evletix.activity.NotificationScreen;
import in.evletix.fcm.MyFirebaseMessagingService;
import in.evletix.fcm.MyWorker;

/**
 * A push message, as Firebase hands it to the app's messaging service, with and without a stored agent;
 * and the background job {@link MyWorker}, which nothing in the app enqueues, given to WorkManager.
 */
public class PushMessageTest extends AppTest {

    static ShadowNotificationManager push(String icon) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Cashback").putExtra("body", "2% back on recharges").putExtra("icon", icon);
        // A new service is created for each message and given the intent directly through
        // handleIntent.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().handleIntent(message);
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void messageForStoredAgentPostsNotificationsThatOpenTheNotificationScreen() {
        DashboardTest.dashboard();
        while (nextStarted() != null) ;
        // The icon is served from the base address BackendStub.start() returns, so a large icon
        // can be loaded for the image notification.
        ShadowNotificationManager notifications = push(BackendStub.start() + "/images/cashback.png");
        assertEquals(2, notifications.size());
        // The image notification is posted under id 101 and the plain one under id 0.
        Notification image = notifications.getNotification(101), plain = notifications.getNotification(0);
        assertEquals("biznext-channel", image.getChannelId());
        assertEquals("Cashback", image.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(image.getLargeIcon());
        assertEquals("fcm_default_channel", plain.getChannelId());
        assertEquals("2% back on recharges", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent unwraps the PendingIntent. Starting the dashboard with it forwards on to
        // NotificationScreen.
        start(DashboardScreen.class, shadowOf(image.contentIntent).getSavedIntent());
        assertEquals(NotificationScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void messageWithNoStoredAgentOpensLogin() {
        // An empty icon and no stored agent: no notification is posted at all.
        assertEquals(0, push("").size());
        assertEquals(LoginScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void myWorkerGivenToWorkManagerSucceeds() {
        // The caller's part: no code in the app enqueues the job.
        Context context = RuntimeEnvironment.getApplication();
        // WorkManager is initialised explicitly with a default Configuration before getInstance is
        // called.
        WorkManager.initialize(context, new Configuration.Builder().build());
        OneTimeWorkRequest request = OneTimeWorkRequest.from(MyWorker.class);
        List<WorkInfo.State> states = new ArrayList<>();
        // The observer is attached before enqueue so no state change is missed. A null info
        // arrives while the work is not yet known.
        WorkManager.getInstance(context).getWorkInfoByIdLiveData(request.getId()).observeForever(info -> { if (info != null) states.add(info.getState()); });
        WorkManager.getInstance(context).enqueue(request);
        waitFor(() -> states.contains(WorkInfo.State.SUCCEEDED));
    }
}
