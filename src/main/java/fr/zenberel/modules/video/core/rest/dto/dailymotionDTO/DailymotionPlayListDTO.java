/*
 * Holds one playlist from a channel reply; VideoListFragment turns its id and name into a row that
 * opens that playlist's videos.
 */
package fr.zenberel.modules.video.core.rest.dto.dailymotionDTO;

import java.io.Serializable;

/**
 * One Dailymotion playlist: {"id", "name"}.
 */
public class DailymotionPlayListDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
