package fr.zenberel.modules.login.core.model.config

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver

/**
 * A login provider of the configuration. Its "provider" key picks the class (see ModelResolver)
 * and is also kept in the provider property.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.CUSTOM,
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "provider",
    visible = true
)
/**
 * ModelResolver maps the "provider" value to a subclass. Because visible is true, the same key is
 * also read into provider.
 */
@JsonTypeIdResolver(ModelResolver::class)
@JsonIgnoreProperties(ignoreUnknown = true)
abstract class BaseProvider {
    var provider: ProviderType? = null
}
