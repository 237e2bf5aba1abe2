/*
 * Builds and posts notifications on a single default-importance channel. The constructor registers
 * the channel each time a helper is created, so every post finds it. showNotification fills a
 * Notification.Builder, resolves drawable names to resource ids, and wraps the content tap and
 * each button in a PendingIntent from open. Each PendingIntent takes a fresh request code from a
 * static counter, so intents for different actions and notifications stay distinct and do not
 * overwrite each other's extras.
 */
package com.alteza.unity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;

/**
 * Posts the game's notifications. The content tap and every action button open SpaceApeActivity
 * with the action's parameters and the user id as extras, so they come back through onNewIntent.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "spaceape";
    /**
     * Shared by all helpers and only ever incremented, so each PendingIntent from open gets its
     * own request code.
     */
    private static int requestCode = 0;
    private final Context context;
    private final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists updates that channel rather than
        // adding another, so repeating this for every helper still leaves one channel.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    public void showNotification(int id, String smallIcon, String title, String text, String ticker, String bigTitle, String userId, String bigText, NotificationAction contentAction, NotificationAction[] actions) {
        // Posts without a tag or large icon by delegating with nulls.
        showNotification(null, null, id, smallIcon, title, text, ticker, bigTitle, userId, bigText, contentAction, actions);
    }

    /**
     * The tag and the large icon (a drawable name) may be null.
     */
    public void showNotification(String tag, String largeIcon, int id, String smallIcon, String title, String text, String ticker, String bigTitle, String userId, String bigText, NotificationAction contentAction, NotificationAction[] actions) {
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(drawable(smallIcon))
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setStyle(new Notification.BigTextStyle().setBigContentTitle(bigTitle).bigText(bigText))
                .setContentIntent(open(contentAction, userId))
                .setAutoCancel(true);
        // getIdentifier returns 0 for a name with no drawable, so a null or unknown large icon
        // leaves the notification without one.
        int largeIconId = largeIcon == null ? 0 : drawable(largeIcon);
        if (largeIconId != 0) {
            builder.setLargeIcon(Icon.createWithResource(context, largeIconId));
        }
        for (NotificationAction action : actions) {
            builder.addAction(new Notification.Action.Builder(Icon.createWithResource(context, drawable(action.icon)),
                    action.title, open(action, userId)).build());
        }
        notificationManager.notify(tag, id, builder.build());
    }

    private int drawable(String name) {
        // Looks the name up among this package's drawables; the result is 0 when there is none.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private PendingIntent open(NotificationAction action, String userId) {
        Intent intent = new Intent(context, SpaceApeActivity.class);
        // SINGLE_TOP lets a SpaceApeActivity already on top receive the intent in onNewIntent
        // instead of starting a second instance; NEW_TASK is needed because the context can be a
        // non-activity one, such as Receiver's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        for (Parameter parameter : action.parameters) {
            intent.putExtra(parameter.name, parameter.value);
        }
        // userId is put after the parameters, so it overrides any parameter that is also named
        // userId.
        intent.putExtra("userId", userId);
        return PendingIntent.getActivity(context, requestCode++, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
