/*
 * Holds one video of a YouTube reply; the field names match the JSON keys, and videoId is what
 * VideoYoutubeActivity_ receives on a tap.
 */
package fr.zenberel.modules.video.core.rest.dto.youtubeDTO;

import java.io.Serializable;

/**
 * One YouTube video: {"videoId", "title", "thumbnail"}.
 */
public class YoutubeVideoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String videoId;

    private String title;

    private String thumbnail;

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
