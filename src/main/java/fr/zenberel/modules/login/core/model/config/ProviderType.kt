package fr.zenberel.modules.login.core.model.config

import fr.zenberel.modules.common.utils.EnumUtils

/**
 * The value of a provider's "provider" key; the key is the constant's name.
 */
enum class ProviderType : EnumUtils.KeyEnum {
    IN_APP,
    FACEBOOK;

    /**
     * The key is the constant name, so renaming a constant changes the configuration value it
     * matches.
     */
    override fun getKey(): String = name
}
