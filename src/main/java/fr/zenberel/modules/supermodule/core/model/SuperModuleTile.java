package fr.zenberel.modules.supermodule.core.model;

import fr.zenberel.modules.common.dashboard.data.TileView;

import java.io.Serializable;

/**
 * One sub-module of a super module: the id of a source of the app configuration, its title and
 * the look of its tile (needed only for the tile presentation).
 */
public class SuperModuleTile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A source id absent from the JSON leaves 0.
     */
    private long sourceId;

    private String title;

    /**
     * May be null; the list row then hides its image.
     */
    private TileView tileView;

    public long getSourceId() {
        return sourceId;
    }

    public String getTitle() {
        return title;
    }

    public TileView getTileView() {
        return tileView;
    }
}
