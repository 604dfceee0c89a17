package fr.zenberel.modules.common.utils;

import android.content.Context;

public final class ServerUtils {

	private ServerUtils() {
	}

	/**
	 * Returns the icon URL to load for this screen. The server exposes a single URL per icon
	 * (no density variant is known), so the URL is returned unchanged and Picasso scales it.
	 */
	public static String getIconUrlDependingOnScreenDPI(Context context, String url) {
		// The context is not read, and a null url gives null.
		return url;
	}
}
