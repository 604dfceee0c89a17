package fr.zenberel.modules.login.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Error body of a failed login, in the OAuth style: {"error": ..., "error_description": ...}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Error {
    /**
     * The OAuth error code. It stays null when the body has no "error" key.
     */
    var error: String? = null

    @JsonProperty("error_description")
    var errorDescription: String? = null
}
