package fr.zenberel.modules.common.dashboard.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ImageConfig;

import java.io.Serializable;

/**
 * Look of one tile: label, colours, images, size in grid columns and corner radii. Built from the
 * configuration file, or read from JSON for tiles sent by modules.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TileView implements Serializable {

    /**
     * How the tile name is shown; the names are also the ids of the theme layouts.
     */
    public enum LabelType {
        /**
         * The names double as theme layout ids, so renaming a constant breaks that match.
         */
        NONE,
        NAME,
        TEXTBOX
    }

    private int id;
    /**
     * A tile read without a label type shows no name.
     */
    private LabelType labelType = LabelType.NONE;
    /**
     * "STATIC" or "DYNAMIC".
     */
    private String configType;
    /**
     * Colours are 0 when absent.
     */
    private int backgroundColor;
    private ImageConfig backgroundImage;
    private ImageConfig icon;
    private int width;
    private int height;
    private int textColor;
    /**
     * False unless set. In EDIT mode only removable tiles offer removal, and setRemovable can
     * change this after reading.
     */
    private boolean removable;
    /**
     * Corner radii in percent of the screen width.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    /**
     * The empty constructor lets a tile be read from JSON. Absent fields keep their defaults: NONE
     * for labelType, zero or null otherwise.
     */
    public TileView() {
    }

    public TileView(int id, LabelType labelType, String configType, int backgroundColor, ImageConfig backgroundImage,
                    ImageConfig icon, int width, int height, int textColor, boolean removable, float topLeftRadius,
                    float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        this.id = id;
        this.labelType = labelType;
        this.configType = configType;
        this.backgroundColor = backgroundColor;
        this.backgroundImage = backgroundImage;
        this.icon = icon;
        this.width = width;
        this.height = height;
        this.textColor = textColor;
        this.removable = removable;
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;
    }

    public int getId() {
        return id;
    }

    public LabelType getLabelType() {
        return labelType;
    }

    public String getConfigType() {
        return configType;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ImageConfig getBackgroundImage() {
        return backgroundImage;
    }

    public ImageConfig getIcon() {
        return icon;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public float getTopLeftRadius() {
        return topLeftRadius;
    }

    public float getTopRightRadius() {
        return topRightRadius;
    }

    public float getBottomLeftRadius() {
        return bottomLeftRadius;
    }

    public float getBottomRightRadius() {
        return bottomRightRadius;
    }

    /**
     * Layout put inside the base widget layout for a static tile: an icon and the name (hidden
     * when the name is empty).
     */
    public int getLayoutId() {
        // Always this one layout, whatever labelType or configType hold.
        return R.layout.lp_common_static_tile;
    }
}
