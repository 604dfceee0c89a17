package fr.zenberel.modules.common.menu;

import fr.zenberel.modules.common.ConfigHolder;
import fr.zenberel.modules.common.config.Source;

/**
 * One entry of the sliding menu parsed from data.xml: a section header or a module entry.
 */
public abstract class MenuHolder extends ConfigHolder {

    /**
     * Values of the menu "type" attribute in data.xml (compared ignoring case).
     */
    public static final String SECTION = "section";
    public static final String ENTRY = "entry";

    /**
     * Colour of the row; MenuModuleHolder switches to its selected colour when the row is
     * selected.
     */
    private int colorDefault;

    protected MenuHolder(int id, String title, Source source, int colorDefault) {
        super(id, title, source);
        this.colorDefault = colorDefault;
    }

    /**
     * Sections return true and have no source.
     */
    public abstract boolean isSection();

    public int getColorDefault() {
        return colorDefault;
    }

    public void setColorDefault(int colorDefault) {
        this.colorDefault = colorDefault;
    }
}
