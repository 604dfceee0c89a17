/*
 * Static front for Timber at debug, info, warn and error levels, passing the format string and
 * arguments to the planted trees.
 */
package fr.zenberel.modules.common.utils;

import timber.log.Timber;

/**
 * Formats like Timber: the message goes through String.format only when args are given.
 */
public final class Logger {

	private Logger() {
	}

	public static void debug(String message, Object... args) {
		Timber.d(message, args);
	}

	public static void info(String message, Object... args) {
		Timber.i(message, args);
	}

	public static void warn(String message, Object... args) {
		Timber.w(message, args);
	}

	/**
	 * Timber takes the throwable first, so these overloads move it ahead of the message.
	 */
	public static void warn(String message, Throwable t, Object... args) {
		Timber.w(t, message, args);
	}

	public static void error(String message, Object... args) {
		Timber.e(message, args);
	}

	public static void error(String message, Throwable t, Object... args) {
		Timber.e(t, message, args);
	}
}
