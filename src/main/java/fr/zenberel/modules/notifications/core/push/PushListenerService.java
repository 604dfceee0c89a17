/*
 * Receives Firebase Cloud Messaging events: a new token is handed to PushManager, which stores it
 * and registers it with the server, and each data message is posted on EventBus and, when it has a
 * message field, shown as a notification. A message with a numeric id gets a tap intent that opens
 * the app's main activity with the stored notification item; one without an id gets no tap intent.
 * After the notification is shown, the first source configured for the notification key is asked
 * to reload.
 */
package fr.zenberel.modules.notifications.core.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.zenberel.modules.common.SourceUpdateEvent;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.PushNotification;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.notifications.R;
import fr.zenberel.modules.notifications.core.NotificationManager_;
import fr.zenberel.modules.notifications.core.model.NotificationMessage;

import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class PushListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String pushToken) {
        PushManager_.getInstance_(getApplicationContext()).setRegistrationId(pushToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        // The raw message is posted before any parsing, so subscribers see every message, even one
        // without text.
        EventBus.getDefault().post(remoteMessage);

        final Long id = safeParse(data.get("id"));
        final Long appId = safeParse(data.get("appId"));
        final String title = data.get("title");
        final String message = data.get("message");

        // appId is narrowed to int for the intent extra; a missing or unparsable appId stays null.
        sendNotification(id, title, appId == null ? null : appId.intValue(), message);
    }

    private void sendNotification(Long id, String title, Integer appId, String message) {
        Logger.debug("Received push message %s", message);
        if (message != null) {
            // Random value used both as the notification id and as the PendingIntent request code,
            // so each push shows as its own notification with its own intent.
            int uniqueNumber = new Random().nextInt();

            Intent intent;
            PendingIntent pendingIntent = null;

            if (id != null) {
                intent = new Intent();
                final NotificationMessage notificationMessage = retrievePushMessage(id);
                BaseItem baseItem = notificationMessage != null ? notificationMessage.getData() : null;
                // When the stored message carries no item, a PushNotification built from its id is
                // sent instead, so the activity still gets an item; if no message is found, the
                // extra is null.
                if (baseItem == null && notificationMessage != null) {
                    baseItem = new PushNotification(notificationMessage.getId());
                }
                intent.setClassName(this, "fr.zenberel.app.MainActivity_");
                intent.putExtra("baseItem", baseItem);
                intent.putExtra("appId", appId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // FLAG_CANCEL_CURRENT together with the random request code gives each
                // notification fresh extras.
                pendingIntent = PendingIntent.getActivity(this, uniqueNumber, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            // Null or empty titles fall back to the application label.
            if (StringUtils.isEmpty(title)) {
                final PackageManager packageManager = getPackageManager();
                title = packageManager.getApplicationLabel(getApplicationInfo()).toString();
            }

            final Drawable drawable = getPackageManager().getApplicationIcon(getApplicationInfo());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BASE_CHANNEL_ID")
                    .setLargeIcon(DrawableUtils.drawableToBitmap(drawable))
                    .setSmallIcon(R.drawable.lp_cms_notification_icon)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(false)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent);

            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(uniqueNumber, builder.build());
            }

            // Ask the notification source to reload
            Source source = Config.getInstance().getFirstSourceForKey("notification");
            if (source != null) {
                EventBus.getDefault().post(new SourceUpdateEvent(source));
            }
        }
    }

    /**
     * Looks up the message stored under the push id through NotificationManager_; a null result is
     * handled by sendNotification.
     */
    private NotificationMessage retrievePushMessage(long id) {
        return NotificationManager_.getInstance_(this).retrieveMessage(id);
    }

    /**
     * Returns null for null, empty or non-numeric input; "42" gives 42, "4x" gives null.
     */
    private Long safeParse(String value) {
        if (StringUtils.isEmpty(value)) {
            return null;
        } else {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
