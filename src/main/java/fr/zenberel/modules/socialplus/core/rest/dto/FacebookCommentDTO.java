/*
 * Jackson target for one comment; FacebookCommentsConverter reads the id, message, raw
 * created_time string and the author name nested in from. Any field, and from itself, is null when
 * the JSON omits it.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A Facebook comment (Graph comment object).
 */
public class FacebookCommentDTO {

    private String id;

    private String message;

    @JsonProperty("created_time")
    private String createdTime;

    private From from;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public From getFrom() {
        return from;
    }

    /**
     * The author of the comment.
     */
    public static class From {

        private String name;

        public String getName() {
            return name;
        }
    }
}
