package fr.zenberel.modules.common.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ThreadUtils {

	/**
	 * One thread runs every task in turn, so a slow task delays the rest. A thrown exception stays
	 * in the dropped Future and is never logged.
	 */
	private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

	private ThreadUtils() {
	}

	/**
	 * Runs runnable on a shared background thread once delayMillis have passed.
	 */
	public static void executeOnBackground(Runnable runnable, long delayMillis) {
		EXECUTOR.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
	}
}
