package fr.zenberel.modules.video.core.rest.dto.dailymotionDTO;

import java.io.Serializable;
import java.util.List;

/**
 * The playlists of a Dailymotion channel: {"list": [...]}, as Dailymotion lists them.
 */
public class DailymotionListPlayListDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the key is absent; VideoListFragment checks for it before looping.
     */
    private List<DailymotionPlayListDTO> list;

    public List<DailymotionPlayListDTO> getList() {
        return list;
    }
}
