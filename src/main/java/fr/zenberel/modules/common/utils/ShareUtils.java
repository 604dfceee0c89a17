package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.Intent;

public final class ShareUtils {

	private ShareUtils() {
	}

	/**
	 * Opens the system share chooser with a plain-text message: the URL (or text) with the title as
	 * subject. With no URL the title itself is shared.
	 */
	public static void shareUrlOrText(Context context, String title, String urlOrText) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// With both title and urlOrText null, the text is null.
		intent.putExtra(Intent.EXTRA_TEXT, urlOrText != null ? urlOrText : title);
		// Only this call starts the share. A missing share target is not caught, and the title
		// also heads the chooser.
		context.startActivity(Intent.createChooser(intent, title));
	}
}
