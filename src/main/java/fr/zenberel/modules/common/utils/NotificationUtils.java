package fr.zenberel.modules.common.utils;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

public final class NotificationUtils {

	/**
	 * Callers (PushListenerService, GeofenceManager) repeat this id as a literal.
	 */
	private static final String BASE_CHANNEL_ID = "BASE_CHANNEL_ID";

	private NotificationUtils() {
	}

	/**
	 * Creates the channel named after the app; does nothing before Android 8.
	 */
	public static void createBaseNotificationChannels(Context context) {
		// The label follows the device language.
		CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
		// Calling again is harmless: an existing channel keeps its importance and only takes the
		// new name.
		NotificationManagerCompat.from(context).createNotificationChannel(
				new NotificationChannelCompat.Builder(BASE_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
						.setName(appName)
						.build());
	}
}
