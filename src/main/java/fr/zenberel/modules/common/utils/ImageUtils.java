package fr.zenberel.modules.common.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

public final class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * Installs the Picasso singleton, so Picasso.get() works without PicassoProvider. Does nothing
	 * when a singleton already exists (e.g. an earlier Application instance in the same process).
	 */
	public static void initPicasso(Context context) {
		try {
			// This throws once Picasso.get() has run, so it must be called before any image load.
			Picasso.setSingletonInstance(new Picasso.Builder(context).build());
		} catch (IllegalStateException e) {
			Logger.debug("Picasso singleton already set");
		}
	}
}
