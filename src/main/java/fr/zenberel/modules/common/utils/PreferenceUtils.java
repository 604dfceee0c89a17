package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes to the default shared preferences, where AbstractApplication reads the launch count.
 */
public final class PreferenceUtils {

	private final SharedPreferences preferences;

	public PreferenceUtils(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void putInt(String key, int value) {
		// apply() writes to disk in the background. Readers of the same preferences see the value
		// at once.
		preferences.edit().putInt(key, value).apply();
	}
}
