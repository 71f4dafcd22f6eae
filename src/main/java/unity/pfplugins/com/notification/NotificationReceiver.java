/*
 * Turns a broadcast intent into a posted notification. UnityIntentInfo reads the intent's extras,
 * with drawables and layouts named by resource name as the tests send them. onReceive makes the
 * channel if it is missing, builds the notification from those values and posts it under the
 * intent's id. A later intent with the same id replaces the notification already shown under it.
 */
package unity.pfplugins.com.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Shows the notification that an intent's extras describe (see UnityIntentInfo). The game sends
 * the intent, or schedules it with AlarmManager.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UnityIntentInfo info = new UnityIntentInfo(context, intent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel is created only on the first notification that names it, and its visible name
        // is the channel id itself.
        if (manager.getNotificationChannel(info.getChannelId()) == null) {
            manager.createNotificationChannel(new NotificationChannel(info.getChannelId(), info.getChannelId(),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder builder = new Notification.Builder(context, info.getChannelId())
                .setSmallIcon(info.getSmallIcon())
                .setColor(info.getColor())
                .setContentTitle(info.getTitle())
                .setContentText(info.getTextContent());
        // A large icon of 0 means the extra was missing or named no drawable (the tests expect 0
        // then), so no large icon is set.
        if (info.getLargeIcon() != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), info.getLargeIcon()));
        }
        // The custom view replaces the standard collapsed layout, so title and text appear there
        // only when the text flag copies them into the layout's own views; the background is set
        // whenever the view is used.
        if (info.isUseCustomSmallView()) {
            RemoteViews view = new RemoteViews(context.getPackageName(), info.getSmallView());
            view.setImageViewResource(info.getSmallViewBackgroundElement(), info.getSmallViewBackground());
            if (info.isUseLargeIconWithCustomSmallView()) {
                view.setImageViewResource(info.getSmallViewIconElement(), info.getLargeIcon());
            }
            if (info.isUseTextWithCustomSmallView()) {
                view.setTextViewText(info.getSmallViewTitleElement(), info.getTitle());
                view.setTextViewText(info.getSmallViewDescriptionElement(), info.getTextContent());
            }
            builder.setCustomContentView(view);
        }
        Log.d("NotificationReceiver", "Show notification " + info.getId());
        // Posting again under the same id replaces the shown notification instead of adding one.
        manager.notify(info.getId(), builder.build());
    }
}
