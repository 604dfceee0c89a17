package fr.zenberel.modules.login.core.model.config

/**
 * This class has no fields of its own. Only its type tells it apart from other providers.
 */
class FacebookProvider : BaseProvider()
