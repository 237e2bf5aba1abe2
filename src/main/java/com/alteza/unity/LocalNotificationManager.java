/*
 * Schedules one-shot notifications through AlarmManager and cancels them in bulk. schedule packs
 * every display field into a broadcast Intent for Receiver and sets an RTC_WAKEUP alarm. It also
 * records the id and tag in the LocalNotifications shared preferences; cancelAll reads that record
 * back, cancels each alarm and shown notification, then clears it. Both the alarm's request code
 * and the posted notification's id are id.hashCode(), which is how cancelAll reaches both without
 * keeping the original Intent.
 */
package com.alteza.unity;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Schedules notifications with AlarmManager. The ids and tags of the alarms it set are kept in
 * shared preferences so that cancelAll also reaches alarms set before a restart.
 */
public class LocalNotificationManager {
    private static final String PREFS = "LocalNotifications";
    private static final String KEY_IDS = "ids";
    private static final String KEY_TAG = "tag.";
    private final Context context;

    public LocalNotificationManager(Context context) {
        this.context = context;
    }

    /**
     * @param when epoch milliseconds
     */
    public void schedule(long when, String id, String title, String message, String ticker, String bigTitle, String bigText, String userId, String tag, String largeIcon) {
        Intent intent = new Intent(context, Receiver.class)
                .putExtra("id", id)
                .putExtra("title", title)
                .putExtra("message", message)
                .putExtra("ticker", ticker)
                .putExtra("bigTitle", bigTitle)
                .putExtra("bigText", bigText)
                .putExtra("userId", userId)
                .putExtra("tag", tag)
                .putExtra("largeIcon", largeIcon);
        // The PendingIntent is keyed by id.hashCode() with FLAG_UPDATE_CURRENT, so scheduling the
        // same id again replaces the earlier alarm and its extras instead of adding a second one.
        alarmManager().set(AlarmManager.RTC_WAKEUP, when, pending(id, intent));

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The set from getStringSet is copied before adding, because the instance
        // SharedPreferences returns must not be modified; a duplicate id leaves the set as it was
        // and only overwrites its tag.
        Set<String> ids = new HashSet<String>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
        ids.add(id);
        prefs.edit().putStringSet(KEY_IDS, ids).putString(KEY_TAG + id, tag).apply();
    }

    /**
     * Cancels the pending alarms and removes the notifications they showed.
     */
    public void cancelAll() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // KEY_IDS is removed on the editor before the loop, yet the loop still sees the old set,
        // because editor changes reach prefs only at apply.
        SharedPreferences.Editor editor = prefs.edit().remove(KEY_IDS);
        for (String id : prefs.getStringSet(KEY_IDS, new HashSet<String>())) {
            // A bare Intent for Receiver matches the scheduled one, since extras play no part in
            // PendingIntent matching; only the component and the request code must agree.
            alarmManager().cancel(pending(id, new Intent(context, Receiver.class)));
            // This uses the same tag and id.hashCode() pair that Receiver passes to notify, so the
            // shown notification is removed; a stored null tag matches a notification posted
            // without a tag.
            notificationManager.cancel(prefs.getString(KEY_TAG + id, null), id.hashCode());
            editor.remove(KEY_TAG + id);
        }
        editor.apply();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent pending(String id, Intent intent) {
        return PendingIntent.getBroadcast(context, id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Declared in the manifest; shows the notification when its alarm goes off.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The notification id is derived from the string id exactly as in pending and
            // cancelAll, so cancelAll can remove what this posts; the small icon is fixed, the
            // content tap carries no parameters, and there are no buttons.
            String id = intent.getStringExtra("id");
            new NotificationHelper(context).showNotification(intent.getStringExtra("tag"), intent.getStringExtra("largeIcon"),
                    id.hashCode(), "ic_chat", intent.getStringExtra("title"), intent.getStringExtra("message"),
                    intent.getStringExtra("ticker"), intent.getStringExtra("bigTitle"), intent.getStringExtra("userId"),
                    intent.getStringExtra("bigText"), new NotificationAction("ic_chat", "", new ArrayList<Parameter>()),
                    new NotificationAction[0]);
        }
    }
}
