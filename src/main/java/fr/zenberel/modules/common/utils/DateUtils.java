package fr.zenberel.modules.common.utils;

import static android.text.format.DateUtils.FORMAT_SHOW_DATE;
import static android.text.format.DateUtils.MINUTE_IN_MILLIS;
import static android.text.format.DateUtils.formatDateRange;
import static android.text.format.DateUtils.getRelativeTimeSpanString;

import android.content.Context;

import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormat;

public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * Short date in the current locale.
	 */
	public static String formatShortDate(ReadableInstant date) {
		return DateTimeFormat.shortDate().print(date);
	}

	/**
	 * Age relative to now, e.g. "3 days ago".
	 */
	public static String formatTimeAgo(Context context, ReadableInstant date) {
		// A minute is the smallest unit, so spans under a minute read as 0 minutes. The context is
		// not read.
		return getRelativeTimeSpanString(date.getMillis(), System.currentTimeMillis(), MINUTE_IN_MILLIS).toString();
	}

	/**
	 * Date range from start to end, or the start date alone when end is null. A null start gives
	 * null.
	 */
	public static String formatInterval(Context context, ReadableInstant start, ReadableInstant end) {
		if (start == null) {
			return null;
		}
		// Equal start and end give a single date.
		long endMillis = end == null ? start.getMillis() : end.getMillis();
		// Only the date is shown, never the time of day.
		return formatDateRange(context, start.getMillis(), endMillis, FORMAT_SHOW_DATE);
	}
}
