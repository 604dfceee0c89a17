package fr.zenberel.modules.common.dashboard.data;

/**
 * Anything laid out as a tile of the grid; width and height are in grid columns.
 */
public interface TileInterface {

    /**
     * The dashboard fragment checks this for null before reading removable.
     */
    TileView getTileView();

    String getName();

    int getHeight();

    int getWidth();
}
