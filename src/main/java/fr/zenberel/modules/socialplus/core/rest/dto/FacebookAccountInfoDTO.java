/*
 * Jackson target for a page answer; FacebookPageConverter copies id, name and fan_count, which
 * stays 0 when the field is absent.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A Facebook page (Graph page object).
 */
public class FacebookAccountInfoDTO {

    private String id;

    private String name;

    @JsonProperty("fan_count")
    private long fanCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getFanCount() {
        return fanCount;
    }
}
