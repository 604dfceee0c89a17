package fr.zenberel.modules.common.utils;

import java.io.File;

public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Deletes a file or a whole directory tree; a missing file or a failure is ignored.
	 */
	public static void deleteRecursive(File file) {
		// deleteQuietly also accepts a null file, and its result is dropped.
		org.apache.commons.io.FileUtils.deleteQuietly(file);
	}
}
