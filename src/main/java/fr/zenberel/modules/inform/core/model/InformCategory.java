package fr.zenberel.modules.inform.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import fr.zenberel.modules.common.dashboard.data.TileInterface;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.io.Serializable;
import java.util.List;

/**
 * Node of the report category tree. A node either links to content (data), has children
 * (categories), or is a leaf whose sections make the report form. Shown as a tile of the category
 * grid; two categories are equal when their ids are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InformCategory implements TileInterface, Serializable {

    /**
     * Changing the fields incompatibly needs a new serialVersionUID, or stored instances fail to
     * read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Tile size in grid columns: half of the portrait width, square.
     */
    private static final int TILE_SIZE = 6;

    /**
     * Id 0 stands for no category: InformSheet uses it that way, and getCategories(long) returns
     * an empty path for it.
     */
    private long id;
    private String name;
    /**
     * Icon URL, may be null.
     */
    private String icon;
    /**
     * Tile colour "#RRGGBB", may be null.
     */
    private String color;
    private List<InformCategory> categories;
    /**
     * Content opened instead of a form, may be null.
     */
    private BaseItem data;
    /**
     * Form blocks in display order.
     */
    private List<SectionType> sections;
    private boolean photoMandatory;
    private boolean addressMandatory;
    private boolean descriptionMandatory;

    public InformCategory() {
    }

    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    /**
     * @return the children, null or empty for a leaf
     */
    public List<InformCategory> getCategories() {
        return categories;
    }

    public BaseItem getData() {
        return data;
    }

    public List<SectionType> getSections() {
        return sections;
    }

    public boolean isPhotoMandatory() {
        return photoMandatory;
    }

    public boolean isAddressMandatory() {
        return addressMandatory;
    }

    public boolean isDescriptionMandatory() {
        return descriptionMandatory;
    }

    /**
     * Categories bring no tile look of their own; CategoryTileAdapter draws them.
     */
    @JsonIgnore
    @Override
    public TileView getTileView() {
        return null;
    }

    @JsonIgnore
    @Override
    public int getHeight() {
        return TILE_SIZE;
    }

    @JsonIgnore
    @Override
    public int getWidth() {
        return TILE_SIZE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only the id is compared, so a copy with another name or other children still matches.
        return o instanceof InformCategory && ((InformCategory) o).id == id;
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals, which looks at the id alone.
        return Long.hashCode(id);
    }
}
