package fr.zenberel.modules.common.menu;

import fr.zenberel.modules.common.config.ImageConfig;
import fr.zenberel.modules.common.config.Source;

/**
 * Sliding menu entry that starts a module; its icon and title use the selected colour when the row
 * is selected.
 */
public class MenuModuleHolder extends MenuHolder {

    private int colorSelected;
    /**
     * Final, unlike the two colours, which setters can change after parsing.
     */
    private final ImageConfig icon;

    /**
     * The default colour goes to MenuHolder; the selected colour is kept here.
     */
    public MenuModuleHolder(int id, String title, Source source, int colorDefault, int colorSelected, ImageConfig icon) {
        super(id, title, source, colorDefault);
        this.colorSelected = colorSelected;
        this.icon = icon;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    public int getColorSelected() {
        return colorSelected;
    }

    public void setColorSelected(int colorSelected) {
        this.colorSelected = colorSelected;
    }

    public ImageConfig getIcon() {
        return icon;
    }
}
