package fr.zenberel.modules.video.core.rest.dto.dailymotionDTO;

import java.io.Serializable;
import java.util.List;

/**
 * The videos of a Dailymotion playlist: {"list": [...]}, as Dailymotion lists them.
 */
public class DailymotionListVideoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the key is absent; the caller checks for it before looping.
     */
    private List<DailymotionVideoDTO> list;

    public List<DailymotionVideoDTO> getList() {
        return list;
    }
}
