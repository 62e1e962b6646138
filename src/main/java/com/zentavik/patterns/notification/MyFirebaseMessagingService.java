package com.zentavik.patterns.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zentavik.patterns.HomeActivity;
import com.zentavik.patterns.R;

import java.util.Map;
import java.util.Random;

/**
 * Turns every incoming message into a notification that opens HomeActivity with the message's data
 * as extras.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //gestion de la notification

        String channelId = getString(R.string.notif_channel);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Recreating an existing channel id does not change its importance or lights; only
            // name and description are updated.
            NotificationChannel channel = new NotificationChannel(channelId, "Your Notifications", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            channel.setDescription("");
            channel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            channel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(channel);
        }

        // The result of the Do Not Disturb check is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.getNotificationChannel(channelId).canBypassDnd();
        }

        // Intent to launch an activity when the notification is tapped
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        // An existing HomeActivity is reused and the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intent_notif_recu", 1);

        Map<String, String> data = remoteMessage.getData();

        // Only keys present in the data map become extras, so the activity must handle each one
        // being absent.
        if (!data.isEmpty()) {

            // On ne gère que les extras qui existent, on ne renseigne que ceux-là dans les data.
            String typeNotification = data.get("fb_notif_type");
            if(typeNotification != null) {
                intent.putExtra("intent_notif_type", typeNotification);
            }

            String value = data.get("fb_notif_value");
            if(value != null) {
                intent.putExtra("intent_notif_value", value);
            }

            String code = data.get("fb_notif_code");
            if(code != null) {
                intent.putExtra("intent_notif_code", code);
            }
        }


        // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent.
        // Tapping an older notification delivers the extras of the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Title and body come from the notification payload; getNotification() is null for
        // data-only messages, which are shown without them. From Android O on, the channel's high
        // importance applies instead of the low builder priority.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentTitle(notification != null ? notification.getTitle() : null)
                .setContentText(notification != null ? notification.getBody() : null)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setAutoCancel(true);

        // A random id in [0, 60000) keeps new notifications from replacing earlier ones, unless
        // two messages draw the same id.
        int notificationId = (new Random()).nextInt(60000);
        notificationManager.notify(notificationId, notificationBuilder.build());

    }

}
