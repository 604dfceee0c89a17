package fr.zenberel.modules.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public final class IntentUtils {

	private IntentUtils() {
	}

	/**
	 * A null url does nothing.
	 */
	public static void launchWebBrowser(Context context, String url) {
		if (url != null) {
			// Uri.parse does not validate the url. One without a scheme usually finds no activity
			// and is only logged.
			safelyStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	/**
	 * The launch intent of the package when it is installed, otherwise its store page. The intent
	 * is returned, not started.
	 */
	public static Intent thirdApplication(Context context, String packageName) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch != null) {
			return launch;
		}
		// The returned intent is not guarded, so the caller must handle a device without a store
		// app.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	}

	public static void launchMap(Context context, String label, double latitude, double longitude) {
		// Doubles concatenate with a "." separator whatever the locale, e.g. "48.85,2.35".
		String position = latitude + "," + longitude;
		// The label is encoded so spaces or parentheses cannot break the query, e.g.
		// "48.85,2.35(Town%20hall)".
		String query = label == null ? position : position + "(" + Uri.encode(label) + ")";
		safelyStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + query)));
	}

	/**
	 * Searches the address; label is not used.
	 */
	public static void launchMap(Context context, String label, String address) {
		// With position 0,0 the map app locates the place from the query text alone.
		safelyStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}

	/**
	 * Opens the dialer on the number, letting the user choose first when there are several.
	 */
	public static void launchPhone(Context context, List<String> phones) {
		// An empty list shows a dialog with no item.
		if (phones.size() == 1) {
			dial(context, phones.get(0));
		} else {
			new AlertDialog.Builder(context)
					.setItems(phones.toArray(new String[0]), (dialog, which) -> dial(context, phones.get(which)))
					.show();
		}
	}

	private static void dial(Context context, String phone) {
		// ACTION_DIAL only fills in the number, so no call permission is needed.
		safelyStartActivity(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
	}

	/**
	 * Times are epoch milliseconds. The calendar app opens a prefilled editor and inserts nothing
	 * until the user saves.
	 */
	public static void addToAgenda(Context context, String title, String description, String location, long beginMillis, long endMillis) {
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.DESCRIPTION, description)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginMillis)
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
		safelyStartActivity(context, intent);
	}

	public static void launchMail(Context context, String to, String subject) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		safelyStartActivity(context, intent);
	}

	/**
	 * An explicit intent for a class of this app, given by name. The class is not checked.
	 */
	public static Intent getIntentForClass(Context context, String className) {
		// The package is taken from context, so only classes of this app resolve.
		return new Intent().setClassName(context, className);
	}

	/**
	 * Starts the activity, doing nothing when no app can handle the intent.
	 */
	public static void safelyStartActivity(Context context, Intent intent) {
		try {
			// Only ActivityNotFoundException is caught. A non-activity context needs
			// FLAG_ACTIVITY_NEW_TASK on the intent.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.warn("No activity found for %s", e, intent);
		}
	}
}
