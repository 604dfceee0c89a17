/*
 * Jackson target for one tweet as TwitterConverter reads it: id from id_str, short and full text,
 * the raw created_at string and the optional media entities. The nested Entities and Media classes
 * map only the media list and each media's HTTPS URL.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A tweet (v1.1 tweet object).
 */
public class TwitterItemDTO {

    @JsonProperty("id_str")
    private String id;

    private String text;

    /** The untruncated text (extended tweet mode); preferred over text. */
    @JsonProperty("full_text")
    private String fullText;

    /** "Fri Dec 06 08:15:00 +0000 2024". */
    @JsonProperty("created_at")
    private String createdAt;

    private Entities entities;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getFullText() {
        return fullText;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Entities getEntities() {
        return entities;
    }

    public static class Entities {

        /**
         * Null when the tweet has no media key; TwitterConverter checks for null, empty and a null
         * first element.
         */
        private List<Media> media;

        public List<Media> getMedia() {
            return media;
        }
    }

    public static class Media {

        @JsonProperty("media_url_https")
        private String mediaUrlHttps;

        public String getMediaUrlHttps() {
            return mediaUrlHttps;
        }
    }
}
