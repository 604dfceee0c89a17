package fr.zenberel.modules.inform.core.rest.dto;

/**
 * Represent an empty result from an API call.
 */
public class EmptyDTO {
}
