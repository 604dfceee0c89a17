package fr.zenberel.modules.common.utils;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public final class StorageUtil {

	/** Connection and read timeout of downloads, in milliseconds. */
	private static final int TIMEOUT = 15000;

	private StorageUtil() {
	}

	/**
	 * File of the given name in the app's private files directory; it may not exist yet.
	 */
	public static File privateFile(Context context, String name) {
		// No file or directory is created here.
		return new File(context.getFilesDir(), name);
	}

	/**
	 * Downloads src into dst, creating parent directories and overwriting dst.
	 */
	public static void copyFile(URL src, File dst) throws IOException {
		// Each timeout covers the connection and each read, not the whole download. On failure dst
		// may keep partial content.
		FileUtils.copyURLToFile(src, dst, TIMEOUT, TIMEOUT);
	}
}
