package fr.zenberel.modules.common.tile;

import fr.zenberel.modules.common.dashboard.data.TileInterface;

import java.util.List;

/**
 * An adapter that lays out tiles.
 */
public interface TileAdapterInterface {

    /**
     * May return null; the TileUtil helpers accept a null list.
     */
    List<? extends TileInterface> getData();
}
