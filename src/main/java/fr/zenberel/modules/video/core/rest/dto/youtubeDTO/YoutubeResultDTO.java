package fr.zenberel.modules.video.core.rest.dto.youtubeDTO;

import java.io.Serializable;
import java.util.List;

/**
 * The videos of a YouTube channel or playlist: {"items": [...]}.
 */
public class YoutubeResultDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the key is absent; the caller checks for it before looping.
     */
    private List<YoutubeVideoDTO> items;

    public List<YoutubeVideoDTO> getItems() {
        return items;
    }
}
