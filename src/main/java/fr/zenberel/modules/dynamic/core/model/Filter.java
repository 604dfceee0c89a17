/*
 * Abstract base for filters deserialized by Jackson, which reads the "type" property to pick the
 * subclass: PERIOD, CATEGORY or CATEGORIES map to the three listed types.
 */
package fr.zenberel.modules.dynamic.core.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = FilterCalendarInterval.class, name = "PERIOD"),
        @JsonSubTypes.Type(value = FilterCalendarPredefined.class, name = "CATEGORY"),
        @JsonSubTypes.Type(value = FilterTopCategory.class, name = "CATEGORIES")
})
public abstract class Filter implements Serializable {
}
