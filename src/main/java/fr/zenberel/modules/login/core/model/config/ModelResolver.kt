/*
 * Maps Jackson's custom type ids to concrete provider classes and back, using the ProviderType key
 * held by each BaseProvider.
 */
package fr.zenberel.modules.login.core.model.config

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.databind.DatabindContext
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver

import fr.zenberel.modules.common.utils.EnumUtils

class ModelResolver : TypeIdResolver {

    override fun idFromValue(value: Any): String {
        // A value that is not a BaseProvider, or has no provider or key, gives an empty id.
        return (value as? BaseProvider)?.provider?.key ?: ""
    }

    override fun idFromValueAndType(value: Any, suggestedType: Class<*>?): String {
        return this.idFromValue(value)
    }

    override fun idFromBaseType(): String {
        // Ids only come from values; there is no id for the base type on its own.
        throw UnsupportedOperationException()
    }

    override fun typeFromId(context: DatabindContext, id: String): JavaType? {
        val type = EnumUtils.fromKey(ProviderType.values(), id)
        if (type != null) {
            // The when has no else, so every new ProviderType value needs a branch here mapping it
            // to a class.
            return context.constructType(when (type) {
                ProviderType.IN_APP -> InAppProvider::class.java
                ProviderType.FACEBOOK -> FacebookProvider::class.java
            })
        }
        return null
    }

    override fun getMechanism(): JsonTypeInfo.Id {
        return JsonTypeInfo.Id.CUSTOM
    }

    override fun init(baseType: JavaType) {
    }

    override fun getDescForKnownTypeIds(): String? {
        return null
    }
}
