package fr.zenberel.modules.common.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import fr.zenberel.modules.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Language of the application: the locale chosen in the settings, or the system one ("auto").
 */
public final class LanguageHelper {

    private LanguageHelper() {
    }

    /**
     * Applies the chosen locale to the process and the application resources; a null locale keeps
     * the system one.
     */
    @SuppressWarnings("deprecation")
    public static void init(Context context, Locale selectedLocale) {
        if (selectedLocale == null) {
            return;
        }
        // Sets the JVM default, so getLanguageISO2Value and any formatting that reads the default
        // locale follow the chosen language.
        Locale.setDefault(selectedLocale);
        Resources resources = context.getResources();
        // Copying the current configuration keeps its other fields, such as orientation and
        // density, so only the locale changes.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(selectedLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * @return the ISO 639-1 code of the current language, e.g. "fr"
     */
    public static String getLanguageISO2Value() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return the locales the application is translated into, in the order of
     * R.array.lp_common_available_languages
     */
    public static List<Locale> getAvailableLocales(Resources resources) {
        List<Locale> locales = new ArrayList<>();
        for (String languageTag : resources.getStringArray(R.array.lp_common_available_languages)) {
            // Each entry is a BCP 47 tag such as "en" or "pt-BR"; forLanguageTag does not throw on
            // a malformed tag.
            locales.add(Locale.forLanguageTag(languageTag));
        }
        return locales;
    }
}
