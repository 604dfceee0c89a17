/*
 * Immutable description of the splash-screen tutorial, set in one constructor call. The getters
 * return the stored references, so whoever holds the title or the screens list can still change
 * them.
 */
package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.LocalizedString;

import java.util.ArrayList;

/**
 * Tutorial of the splash screen (/data/app/splashscreen/tutorial).
 */
public class Tutorial {

    private final int id;
    private final int color;
    private final int buttonBackgroundColor;
    private final LocalizedString title;
    private final int backgroundColor;
    private final ArrayList<TutorialScreen> screens;

    /**
     * buttonBackgroundColor comes before title and backgroundColor after it, so two of the three
     * color ints can be swapped at a call site without any error.
     */
    public Tutorial(int id, int color, int buttonBackgroundColor, LocalizedString title, int backgroundColor, ArrayList<TutorialScreen> screens) {
        this.id = id;
        this.color = color;
        this.buttonBackgroundColor = buttonBackgroundColor;
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.screens = screens;
    }

    public int getId() {
        return id;
    }

    public int getColor() {
        return color;
    }

    public int getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public LocalizedString getTitle() {
        return title;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ArrayList<TutorialScreen> getScreens() {
        return screens;
    }
}
