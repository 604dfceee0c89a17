/*
 * Immutable record of one tutorial screen: a lang value, a name and a URL, all set once in the
 * constructor and read back through getters.
 */
package fr.zenberel.modules.common.config;

/**
 * One tutorial screen, for one language.
 */
public class TutorialScreen {

    private final String lang;
    private final String name;
    private final String url;

    public TutorialScreen(String lang, String name, String url) {
        this.lang = lang;
        this.name = name;
        this.url = url;
    }

    public String getLang() {
        return lang;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
