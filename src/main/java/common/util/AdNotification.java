/*
 * Builds a single Notification.Builder at construction and binds it to one id, so every show
 * replaces the notification posted under that id and cancel removes it. On Android 8 and later it
 * first registers the "ad" channel that the builder posts to. The click action is fixed once,
 * through PendingIntentUtil with the id as request code. Later shows change only the icon, title,
 * text and ticker.
 */
package common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * One ad notification, posted under the given id; a click sends clickIntent through a pending
 * intent of the given PendingIntentUtil type.
 */
public final class AdNotification {

    private static final String CHANNEL = "ad";

    private final int id;
    private final NotificationManager manager;
    private final Notification.Builder builder;

    public AdNotification(Context context, int id, String title, int type, Intent clickIntent) {
        this.id = id;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // The title set here is overwritten by the one passed to show or showWithIcon.
        builder.setSmallIcon(android.R.drawable.stat_notify_more).setContentTitle(title)
                .setContentIntent(PendingIntentUtil.create(context, id, type, clickIntent));
    }

    public void show(String title, String text, String ticker) {
        // Passing no bitmap leaves the notification without a large icon.
        showWithIcon(null, title, text, ticker);
    }

    public void showWithIcon(Bitmap icon, String title, String text, String ticker) {
        builder.setLargeIcon(icon).setContentTitle(title).setContentText(text).setTicker(ticker);
        manager.notify(id, builder.getNotification());
    }

    public void cancel() {
        manager.cancel(id);
    }

}
