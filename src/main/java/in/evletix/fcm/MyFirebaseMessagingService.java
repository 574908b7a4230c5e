/*
 * Receives push messages from Firebase Cloud Messaging and turns a message's data payload into
 * output the user sees. onMessageReceived converts the data map to a JSONObject and passes it to
 * handleNotificationData. That method reads title, body and icon, then counts the rows in the
 * local UserMaster table. With at least one row it posts an image notification through
 * NotificationHelper and also a plain one through showNotification; with none it opens the login
 * screen instead. A notification-only payload is only logged, and a refreshed token is logged
 * before an empty method is called.
 */
package in.evletix.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.common2.NotificationHelper;

import app.data.user.DatabaseHelper;

import in.evletix.R;
import in.evletix.activity.DashboardScreen;
import in.evletix.activity.LoginScreen;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Runs once for each incoming message. The two payload checks are independent, so a message
     * that carries both data and notification parts takes both branches.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "onMessageReceived: ");

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            try {
                // The data map's keys become JSON fields unchanged. Any exception that escapes the
                // conversion or the handling is only logged, and the message is then dropped.
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleNotificationData(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    /**
     * Called when the FCM registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {


        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer();
    }

    /**
     * Does nothing; the refreshed token is not sent anywhere.
     */
    public final void sendRegistrationToServer() {
    }

    public final void handleNotificationData(JSONObject jsonObject) {

        // Fields that are missing or JSON null stay as empty strings. For example, {"title":"Hi"}
        // gives title "Hi", message "" and image "".
        String title = "", message = "", image = "";
        try {

            if (jsonObject.has("title") && !jsonObject.isNull("title")) {
                title = jsonObject.getString("title");
            }

            if (jsonObject.has("body") && !jsonObject.isNull("body")) {
                message = jsonObject.getString("body");
            }

            if (jsonObject.has("icon") && !jsonObject.isNull("icon")) {
                image = jsonObject.getString("icon");
            }

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "image: " + image);

            final Context appContext = getApplicationContext();
            // The database is opened writable only to run this read. The cursor and the database
            // are both closed before any UI work starts.
            DatabaseHelper db = new DatabaseHelper(appContext);
            SQLiteDatabase localDb = db.getWritableDatabase();
            Cursor c = localDb.rawQuery("select count(*) as CNT from UserMaster", null);
            int count = 0;
            if (c != null) {
                // count(*) returns exactly one row, so moveToFirst lands on it and CNT holds the
                // row count, which is 0 for an empty table.
                c.moveToFirst();
                count = c.getInt(c.getColumnIndex("CNT"));
            }

            c.close();
            localDb.close();

            // Any row in UserMaster counts as a stored user and leads to notifications; an empty
            // table leads to the login screen.
            if (count > 0) {

                Intent iDashboard = new Intent(this, DashboardScreen.class);
                // Redirect=true and RedirectDest="Notification" travel as extras on the intent
                // handed to NotificationHelper.
                Bundle b = new Bundle();
                b.putBoolean("Redirect", true);
                b.putString("RedirectDest", "Notification");
                iDashboard.putExtras(b);

                // One message posts two notifications here: the image one from the helper and a
                // plain one from showNotification.
                NotificationHelper.showImageNotification(getApplicationContext(), title, message, iDashboard, image);
                showNotification(title, message);
            } else {

                Intent iLogin = new Intent(getApplicationContext(), LoginScreen.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // service context, not from an activity.
                iLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(iLogin);

            }
        } catch (JSONException ex) {
            // getString can throw JSONException. That exception, and any other, including database
            // errors, is logged and printed, and the message produces no output.
            Log.e(TAG, "Json Exception: " + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception exp) {
            Log.e(TAG, "Exception: " + exp.getMessage());
            exp.printStackTrace();
        }

    }

    public final void showNotification(String title, String message) {

        Intent intent = new Intent(this, DashboardScreen.class);
        // If a DashboardScreen is already running in the task, CLEAR_TOP closes the activities
        // above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the PendingIntent fire only once. FLAG_IMMUTABLE states its
        // mutability, which newer Android releases require.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


        // The same channel id is used by the builder and by the channel created below, so the
        // notification lands in that channel.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Paywave",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // This runs on every call. Creating a channel whose id already exists does not add a
            // duplicate channel.
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each notification from this method replace the previous one instead
        // of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }


}
