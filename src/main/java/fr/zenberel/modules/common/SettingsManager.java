/*
 * Reads and writes user settings in the app's default SharedPreferences: language, distance and
 * temperature units, the last checked app version and a per-install id. The context field must be
 * set before any method is called; SettingsManager_ sets it to the application context when it
 * builds its single instance. Every accessor goes through getSharedPreferences, and each write
 * uses apply, so it is stored in the background.
 */
package fr.zenberel.modules.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import fr.zenberel.modules.common.config.ClientConfig;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

public class SettingsManager {

    private static final String LAST_USER_CHECKED_APP_VERSION = "lastUserCheckedAndroidAppVersion";
    private static final String LOCALE_AUTO = "auto";
    private static final String APP_UID = "APP_UID";

    /**
     * Package-private so the generated subclass can set it; every preference lookup depends on it.
     */
    Context context;

    /**
     * Held weakly; fetched again once the referent is collected.
     */
    private WeakReference<SharedPreferences> sharedPreferences;

    /**
     * Only fills keys that are missing, so values the user already chose are kept. The config's
     * default unit selects an index in the resource arrays: a Celsius default writes entry 0 of
     * the temperature keys, otherwise entry 1, and distance works the same way with meters.
     */
    public void initDefaultValues() {

        final Resources resources = context.getResources();

        final String[] temperatureArrayKeys = resources.getStringArray(R.array.preference_temperature_entries_keys);
        if( ClientConfig.getInstance().isDefaultUnitTemperatureCelsius()) {
            initIfNecessary(R.string.preference_temperature_key, temperatureArrayKeys[0]);
        } else {
            initIfNecessary(R.string.preference_temperature_key, temperatureArrayKeys[1]);
        }

        final String distanceArrayKeys[] = resources.getStringArray(R.array.preference_distance_entries_keys);
        if (ClientConfig.getInstance().isDefaultUnitMeasurementMeters()) {
            initIfNecessary(R.string.preference_distance_key, distanceArrayKeys[0]);
        } else {
            initIfNecessary(R.string.preference_distance_key, distanceArrayKeys[1]);
        }
    }

    private void initIfNecessary(final int keyId, final String defaultValue) {
        final String key = context.getString(keyId);
        final SharedPreferences sharedPreferences = getSharedPreferences();
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putString(key, defaultValue).apply();
        }
    }

    private SharedPreferences getSharedPreferences() {
        // Locked on this so concurrent callers don't each create a new reference at once.
        synchronized (this) {
            if( sharedPreferences == null || sharedPreferences.get() == null)
                sharedPreferences = new WeakReference<>(PreferenceManager.getDefaultSharedPreferences(context));

            return sharedPreferences.get();
        }
    }

    private String getPrefKey(int keyId) {
        return context.getString(keyId);
    }

    private String getStringPref(int keyId, int defaultValueId) {
        return getSharedPreferences().getString(getPrefKey(keyId), context.getString(defaultValueId));
    }

    private void setStringPref(int keyId, String value) {
        getSharedPreferences().edit().putString(getPrefKey(keyId), value).apply();
    }

    @SuppressWarnings("WeakerAccess")
    public void setBooleanPref(String prefKey, boolean value ) {
        getSharedPreferences().edit().putBoolean(prefKey, value).apply();
    }

    private boolean getBooleanPref( String prefKey, boolean defaultValue ) {
        return getSharedPreferences().getBoolean(prefKey, defaultValue);
    }

    private boolean isPrefExists( String prefKey ) {
        return getSharedPreferences().contains(prefKey);
    }
    public Locale getSelectedLocale() {
        final String languageTag = getStringPref(R.string.preference_language_key, R.string.preference_language_default_key);
        // The "auto" value is returned as null; any other tag is parsed with
        // Locale.forLanguageTag.
        if(LOCALE_AUTO.equals(languageTag))
            return null;
        return Locale.forLanguageTag(languageTag);
    }

    public void setSelectedLocale(Locale locale) {
        // Only the language is stored, so a locale with region fr-CA is saved as "fr"; null is
        // saved as "auto".
        setStringPref(R.string.preference_language_key, locale == null ? LOCALE_AUTO : locale.getLanguage());
    }

    public boolean isDistanceUnitMetric() {
        // Any stored value other than "metric" reads as imperial.
        return "metric".equals(getStringPref(R.string.preference_distance_key, R.string.preference_distance_default_key));
    }

    public void setDistanceUnitMetric(boolean metric) {
        setStringPref(R.string.preference_distance_key, metric ? "metric" : "imperial");
    }

    public boolean isTemperatureUnitMetric() {
        // Any stored value other than "celsius" reads as Fahrenheit.
        return "celsius".equals(getStringPref(R.string.preference_temperature_key, R.string.preference_temperature_default_key));
    }

    public void setTemperatureUnitMetric(boolean metric) {
        setStringPref(R.string.preference_temperature_key, metric ? "celsius" : "fahrenheit");
    }

    public float getLastUserCheckedAppVersion() {
        // Returns 0 when no version has been stored.
        return getSharedPreferences().getFloat(LAST_USER_CHECKED_APP_VERSION, 0.00f);
    }

    public void setLastUserCheckedAppVersion(double lastUserCheckedAppVersion) {
        // The value is narrowed to float before storing, so precision beyond float is lost.
        getSharedPreferences().edit().putFloat(LAST_USER_CHECKED_APP_VERSION, (float) lastUserCheckedAppVersion).apply();
    }

    public String getUid() {
        // Created once and then reused; clear removes it, so the next call makes a new id.
        String uid = getSharedPreferences().getString(APP_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            getSharedPreferences().edit().putString(APP_UID, uid).apply();
        }
        return uid;
    }

    public void clear() {
        getSharedPreferences().edit().clear().apply();
    }
}
