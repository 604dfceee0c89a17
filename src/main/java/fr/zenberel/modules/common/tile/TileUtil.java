package fr.zenberel.modules.common.tile;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

import fr.zenberel.modules.common.dashboard.data.TileInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid arithmetic shared by the tile adapters. Tile sizes are in columns of a 12-column grid in
 * portrait; landscape doubles the columns so tiles keep their size.
 */
public final class TileUtil {

    private static final int PORTRAIT_COLUMNS = 12;
    /**
     * 24 columns in landscape keep a tile of width 6 at the same share of the screen height as in
     * portrait.
     */
    private static final int LANDSCAPE_COLUMNS = 24;
    /**
     * Height of a tile when the configuration gives none (half the portrait width).
     */
    private static final int DEFAULT_TILE_HEIGHT = 6;

    private TileUtil() {
    }

    public static int getColumnsNumber(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? LANDSCAPE_COLUMNS : PORTRAIT_COLUMNS;
    }

    /**
     * Factor applied to a tile's width and height. Tile sizes are already in grid columns, so it
     * is 1.
     */
    public static int getSizeMultiplier(TileInterface tile, int defaultTileHeight, int columnsNumber) {
        // None of the parameters is read.
        return 1;
    }

    /**
     * Smallest positive tile height of the list, or the default height when there is none.
     */
    public static int getDefaultTileHeight(List<? extends TileInterface> tiles) {
        int height = 0;
        if (tiles != null) {
            for (TileInterface tile : tiles) {
                // For example, heights [0, 8, 4] give 4. A list with only zeros, or an empty list,
                // gives 6.
                if (tile.getHeight() > 0 && (height == 0 || tile.getHeight() < height)) {
                    height = tile.getHeight();
                }
            }
        }
        return height > 0 ? height : DEFAULT_TILE_HEIGHT;
    }

    /**
     * When fillGaps is set, moves tiles forward so that each row is filled: a tile too wide for
     * the space left in a row gives way to the first following tile that fits. Otherwise returns
     * the list as it is.
     */
    public static <T extends TileInterface> List<T> reOrderData(List<T> data, boolean fillGaps, int defaultTileHeight,
                                                                int columnsNumber) {
        if (!fillGaps || data == null) {
            return data;
        }
        List<T> remaining = new ArrayList<>(data);
        List<T> result = new ArrayList<>(data.size());
        // For example, with 12 columns and widths [8, 6, 4]: 8 leaves 4 free, 6 does not fit, and
        // 4 does. The row is then full, free resets to 12, and 6 follows, giving [8, 4, 6].
        int free = columnsNumber;
        while (!remaining.isEmpty()) {
            T next = null;
            for (T tile : remaining) {
                if (getSpan(tile, defaultTileHeight, columnsNumber) <= free) {
                    next = tile;
                    break;
                }
            }
            // Ends every time: a reset makes free equal columnsNumber, so the next pass always
            // places a tile.
            if (next == null) {
                if (free < columnsNumber) {
                    // Nothing fits in what is left of this row: start a new one.
                    free = columnsNumber;
                    continue;
                }
                // Wider than a whole row: keep it where it is.
                next = remaining.get(0);
            }
            // Removes the first element equal to next, using the tile's equals().
            remaining.remove(next);
            result.add(next);
            free -= getSpan(next, defaultTileHeight, columnsNumber);
            // A tile wider than the row drives free below 0, and the next row starts empty.
            if (free <= 0) {
                free = columnsNumber;
            }
        }
        return result;
    }

    private static int getSpan(TileInterface tile, int defaultTileHeight, int columnsNumber) {
        return getSizeMultiplier(tile, defaultTileHeight, columnsNumber) * tile.getWidth();
    }

    /**
     * @return dp converted to pixels
     */
    public static int convertPadding(Resources resources, int dp) {
        // For example, 8 dp at density 2.0 gives 16 px, rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
