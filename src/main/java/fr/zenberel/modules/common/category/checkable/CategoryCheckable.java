/*
 * Holder for one checkable category row. The id, name and optional icon are fixed at construction.
 * selected is the only mutable field, and it is changed as the user checks or unchecks the row.
 */
package fr.zenberel.modules.common.category.checkable;

/**
 * One row of a CategoryCheckableActivity.
 */
public class CategoryCheckable {

    private final String id;
    private final String name;
    private final String icon;
    private boolean selected;

    /**
     * @param icon icon URL, may be null
     */
    public CategoryCheckable(String id, String name, String icon, boolean selected) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
