/*
 * Holds the server's login settings: whether login is required and which providers are offered.
 */
package fr.zenberel.modules.login.core.model.config

class Configuration {
    var mandatory: Boolean = true
    var providers: List<BaseProvider> = listOf()
}
