package fr.zenberel.modules.login.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The Graph "me" answer; fields the user did not grant are absent and stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FacebookUser {
    var id: String? = null

    @JsonProperty("first_name")
    var firstName: String? = null

    @JsonProperty("last_name")
    var lastName: String? = null

    var email: String? = null
    /**
     * The raw Graph string. Nothing here parses it into a date.
     */
    var birthday: String? = null
}
