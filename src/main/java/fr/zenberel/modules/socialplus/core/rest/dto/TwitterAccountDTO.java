/*
 * Jackson target for a user, with the string id read from id_str.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A Twitter user (v1.1 user object).
 */
public class TwitterAccountDTO {

    @JsonProperty("id_str")
    private String id;

    private String name;

    /**
     * Exposed through getLikes, the same name the Facebook account count uses.
     */
    @JsonProperty("followers_count")
    private long followersCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The followers count.
     */
    public long getLikes() {
        return followersCount;
    }
}
