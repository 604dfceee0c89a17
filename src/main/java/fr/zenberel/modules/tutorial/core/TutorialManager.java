package fr.zenberel.modules.tutorial.core;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Tutorial;
import fr.zenberel.modules.common.config.TutorialScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tutorial of the configuration (splash screen tutorial).
 */
public final class TutorialManager {

    private TutorialManager() {
    }

    /**
     * @param iso2 language code, e.g. "fr"
     */
    public static boolean hasScreenForLanguage(String iso2) {
        // Builds the whole filtered list just to test whether it is empty.
        return !getScreensForLanguage(iso2).isEmpty();
    }

    /**
     * @return the screens of that language (ignoring case), in configuration order; empty without
     * a tutorial
     */
    public static List<TutorialScreen> getScreensForLanguage(String iso2) {
        List<TutorialScreen> result = new ArrayList<>();
        Tutorial tutorial = Config.getInstance().getTutorial();
        // A missing tutorial, missing screens or a null language give an empty list, never null,
        // so callers can test isEmpty directly.
        if (tutorial == null || tutorial.getScreens() == null || iso2 == null) {
            return result;
        }
        for (TutorialScreen screen : tutorial.getScreens()) {
            // "FR" matches "fr". Null screens and screens without a language never match.
            if (screen != null && iso2.equalsIgnoreCase(screen.getLang())) {
                result.add(screen);
            }
        }
        return result;
    }
}
