/*
 * Receives Firebase Cloud Messaging callbacks. New registration tokens are saved in SecurityStore,
 * and incoming messages become high-priority notifications that open MainActivity with a target
 * URL. showNotification is static, so code outside this service can post the same kind of
 * notification.
 */
package com.synevo.exchange;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MonvexFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The same id is used both when creating the channel and when building each notification; on
     * API 26+ a notification posted to a channel that does not exist is not shown.
     */
    public static final String CHANNEL_ID = "monvex_exchange";

    @Override
    public void onNewToken(String token) {
        // Stored so that MonvexAppBridge.getPushToken can hand it to the web page.
        new SecurityStore(this).saveFcmToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Nothing is shown while push is turned off in the app's settings.
        if (!new SecurityStore(this).isPushEnabled()) {
            return;
        }
        // Data-only messages get the app name as title and an empty body; a notification payload
        // with a null title or body is replaced in showNotification.
        String title = message.getNotification() != null
                ? message.getNotification().getTitle()
                : "Monvex Exchange";
        String body = message.getNotification() != null
                ? message.getNotification().getBody()
                : "";
        // The tap target comes from the data field "url"; a missing or empty value falls back to
        // the fixed exchange page.
        String url = message.getData().get("url");
        if (url == null || url.isEmpty()) {
            url = "https://app.example/exchange/app.html";
        }

        showNotification(this, title, body, url);
    }

    public static void showNotification(Context context, String title, String body, String url) {
        createChannel(context);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Taking the request code from the clock's low 32 bits keeps each notification's
        // PendingIntent distinct. With a shared code, FLAG_UPDATE_CURRENT would rewrite the url
        // extra of earlier notifications. An explicit mutability flag is required on recent
        // Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title != null ? title : "Monvex Exchange")
                .setContentText(body != null ? body : "")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // A time-based id gives each message its own notification instead of replacing the
        // previous one.
        NotificationManagerCompat.from(context).notify((int) System.currentTimeMillis(), builder.build());
    }

    private static void createChannel(Context context) {
        // Channels exist only from API 26. Creating an existing channel again on each call leaves
        // its importance unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Monvex Exchange",
                NotificationManager.IMPORTANCE_HIGH);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }
}
