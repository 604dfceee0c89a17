package fr.zenberel.modules.common;

import fr.zenberel.modules.common.config.Source;

/**
 * Configured entry with an id, a title, a visibility and an order (menu entries, dashboard
 * widgets).
 */
public class ConfigHolder extends BaseSourceHolderConfiguration {

    /**
     * This is the only final field, because equals and hashCode rest on it alone.
     */
    private final int id;
    private String title;
    private boolean visible;
    private int order;

    public ConfigHolder(int id, String title, boolean visible, int order, Source source) {
        super(source);
        this.id = id;
        this.title = title;
        this.visible = visible;
        this.order = order;
    }

    /**
     * Visibility and order are left to their defaults (hidden, 0) until the parser sets them.
     */
    public ConfigHolder(int id, String title, Source source) {
        this(id, title, false, 0, source);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Two holders are equal when they are of the same class and have the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The cast cannot fail, because the class check above already matched o's class to this
        // one.
        return id == ((ConfigHolder) o).id;
    }

    @Override
    public int hashCode() {
        // This agrees with equals, which compares only the id. Changing the title, visibility or
        // order keeps a holder's place in a hash set.
        return id;
    }
}
