/*
 * Holds one video from a playlist reply; VideoListFragment uses the id for the row and its web
 * page address, the title as label and the thumbnail as image.
 */
package fr.zenberel.modules.video.core.rest.dto.dailymotionDTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One Dailymotion video: {"id", "title", "thumbnail_url"}.
 */
public class DailymotionVideoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String title;

    @JsonProperty("thumbnail_url")
    private String thumbnailUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
