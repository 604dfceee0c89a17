package fr.zenberel.modules.common.menu;

/**
 * Section header of the sliding menu; it has no source.
 */
public class MenuSectionHolder extends MenuHolder {

    public MenuSectionHolder(int id, String title, int color) {
        // There is no source, and the single colour becomes the default colour.
        super(id, title, null, color);
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
