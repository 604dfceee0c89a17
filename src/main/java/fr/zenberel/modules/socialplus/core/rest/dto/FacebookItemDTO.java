package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A Facebook post (Graph post object).
 */
public class FacebookItemDTO {

    private String id;

    /**
     * May be absent or empty; the converter then uses story instead.
     */
    private String message;

    /** Text Facebook writes for posts without message ("... updated their cover photo"). */
    private String story;

    /** "2024-12-06T09:30:00+0000". */
    @JsonProperty("created_time")
    private String createdTime;

    /** photo, video, link, status... */
    private String type;

    /**
     * Copied unchanged to FacebookItem; null when absent.
     */
    @JsonProperty("object_id")
    private String objectId;

    /**
     * Used as the item image as it arrives.
     */
    @JsonProperty("full_picture")
    private String fullPicture;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getStory() {
        return story;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getType() {
        return type;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getFullPicture() {
        return fullPicture;
    }
}
