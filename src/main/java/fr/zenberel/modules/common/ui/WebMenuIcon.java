package fr.zenberel.modules.common.ui;

import fr.zenberel.modules.common.model.item.BaseItem;

/**
 * Toolbar shortcut a web page declares through lp_common.setNavigationBarRightShortcuts (JSON).
 */
public class WebMenuIcon {

    /**
     * Icon URL, resolved for the screen density before loading.
     */
    private String icon;

    private String title;

    /**
     * Item opened on click.
     */
    private BaseItem data;

    /**
     * There are no setters, so the fields are filled only through the JSON mapping.
     */
    public WebMenuIcon() {
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public BaseItem getData() {
        return data;
    }
}
