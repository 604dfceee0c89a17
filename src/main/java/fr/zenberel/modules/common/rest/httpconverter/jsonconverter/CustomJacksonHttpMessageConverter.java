package fr.zenberel.modules.common.rest.httpconverter.jsonconverter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

/**
 * Shared Jackson settings for the REST converter and the app's other mappers.
 */
public class CustomJacksonHttpMessageConverter {

    /**
     * Unknown properties are ignored (models map only part of the answers), an unknown subtype
     * gives null instead of failing, and Joda-Time and org.json types are supported.
     */
    public static void configureObjectMapper(ObjectMapper mapper) {
        // Fields that appear in the JSON but not in the model are dropped without error.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // With this, an item of unknown type becomes null. In a list it becomes a null element, so
        // the whole list is not lost.
        mapper.disable(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE);
        mapper.registerModule(new JodaModule());
        mapper.registerModule(new JsonOrgModule());
    }
}
