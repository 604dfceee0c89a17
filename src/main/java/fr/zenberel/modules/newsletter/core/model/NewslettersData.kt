package fr.zenberel.modules.newsletter.core.model

import java.io.Serializable

/**
 * A newsletter subscription, sent as {"email": ...}.
 */
class NewslettersData(var email: String? = null) : Serializable
