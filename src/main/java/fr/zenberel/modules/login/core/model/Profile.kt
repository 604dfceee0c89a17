package fr.zenberel.modules.login.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import fr.zenberel.modules.login.core.model.config.BaseProvider

import org.json.JSONObject

/**
 * The signed-in user, as answered by the login and token calls or built from a Facebook login.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Profile {
    /**
     * Set by the app after login, so logout and token know which provider to call.
     */
    var provider: BaseProvider? = null
    /**
     * This is a plain string, separate from provider. Nothing here keeps the two in step.
     */
    var providerType: String? = null
    var username: String? = null
    var firstname: String? = null
    var lastname: String? = null
    var email: String? = null
    /**
     * The text the server sent. Nothing here parses it into a date.
     */
    var birthdate: String? = null

    /**
     * Server data kept as is and sent back as the body of the logout and token calls.
     */
    var specific: JSONObject? = null

    /**
     * First and last name; the username when both are missing.
     */
    val fullname: String
        get() = listOfNotNull(firstname, lastname)
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .ifEmpty { username ?: "" }
}
