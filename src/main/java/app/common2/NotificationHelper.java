/*
 * Posts notifications. When the image URL matches the web URL pattern, the image is downloaded and
 * shown as the large icon. A missing URL, a URL that does not match, or a failed download falls
 * back to a text-only notification. Both paths use one channel id, register that channel on
 * Android 8 and later before notifying, and wrap the caller's Intent in an immutable PendingIntent
 * that restarts the task. Each path uses its own fixed notification id, so a new notification
 * replaces the previous one of the same kind only.
 */
package app.common2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import in.evletix.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationHelper {

    /**
     * An empty or null message posts nothing, whatever the URL is. The download runs on the
     * calling thread, so when a URL is given this must be called off the main thread, where
     * Android forbids network access.
     */
    public static void showImageNotification(Context mContext,
                                             String body, String message, Intent intent, String imageUrl) {

        if (TextUtils.isEmpty(message))
            return;

        if (TextUtils.isEmpty(imageUrl)) {

            showTextNotification(mContext, body, message, intent);

        } else if (imageUrl != null && Patterns.WEB_URL.matcher(imageUrl).matches()) {

            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which also sends the call
                // to the text fallback.
                bitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {

                Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/raw/notification");
                NotificationCompat.Builder builders;
                NotificationManager mNotificationManager;
                String CHANNEL_ID = "biznext-channel";// The id of the channel.

                builders = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher);

                // These flags clear the existing task so that tapping opens the target activity as
                // a fresh root.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Request code 0 with FLAG_CANCEL_CURRENT means that, for an equal Intent, a newer
                // notification cancels the earlier PendingIntent before creating its own, so taps
                // on older notifications no longer fire.
                PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                RemoteViews contentView = new RemoteViews(mContext.getPackageName(),R.layout.custom_notification);
                contentView.setImageViewBitmap(R.id.imgNotification, bitmap);
                contentView.setTextViewText(R.id.tvNotificationTitle,body);
                contentView.setTextViewText(R.id.tvNotificationDesc,message);

                builders.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(body)
                        .setLargeIcon(bitmap)
                        .setContentIntent(pi)
                        .setContentText(message);

                Notification notification = builders.build();
                // The flags are added to the built Notification: auto-cancel removes it when
                // tapped, and the default sound and vibration are OR-ed into defaults.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
                mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                //setup notification channel
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Re-creating a channel that already exists keeps its importance and the
                    // user's settings, so this can run on every post.
                    NotificationChannel mChannel = new NotificationChannel(
                            CHANNEL_ID, "Alphy Channel", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                // Will display the notification in the notification bar
                int notifyId = 101;
                // Fixed id 101: each later image notification replaces this one.
                mNotificationManager.notify(notifyId, notification);

            } else {
                showTextNotification(mContext, body, message, intent);
            }
        } else {
            showTextNotification(mContext, body, message, intent);
        }
    }

    /**
     * Builds a text notification whose expanded form is an InboxStyle holding the message as its
     * single line. It uses the app icon as both small and large icon, all defaults (sound,
     * vibration, lights) and auto-cancel. The Intent must not be null, because its flags are set
     * here.
     */
    public static void showTextNotification(Context mContext,
                                            String body, String message, Intent intent) {

        NotificationCompat.Builder builders;
        NotificationManager mNotificationManager;
        String CHANNEL_ID = "biznext-channel";// The id of the channel.

        builders = new NotificationCompat.Builder(mContext, CHANNEL_ID);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.InboxStyle bigPictureStyle = new NotificationCompat.InboxStyle().addLine(message);

        builders.setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(body)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(body)
                .setContentIntent(pi)
                .setStyle(bigPictureStyle)
                .setChannelId(CHANNEL_ID)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setContentText(message);

        Notification notification = builders.build();

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //setup notification channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID, "Alphy Channel", NotificationManager.IMPORTANCE_HIGH);
            // Unlike the image path, this setup also turns on lights and badges. Re-creating an
            // existing channel does not change those settings, so whichever path creates the
            // channel first decides them.
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Will display the notification in the notification bar
        int notifyId = 100;
        // Fixed id 100, kept apart from the image path's 101, so a text notification never
        // replaces an image one.
        mNotificationManager.notify(notifyId, notification);
    }

}
