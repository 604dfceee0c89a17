package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Postal address of an item. Every part may be missing.
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty
	private String street;

	@JsonProperty
	private String complement;

	@JsonProperty
	private String zipCode;

	@JsonProperty
	private String city;

	@JsonProperty
	private String country;

	public Address() {
	}

	/**
	 * True when at least one part holds some text.
	 */
	@JsonIgnore
	public boolean isFilled() {
		return hasText(street) || hasText(complement) || hasText(zipCode) || hasText(city) || hasText(country);
	}

	/**
	 * Joins the non-empty parts on one line, for example "1 rue de la Paix, 75002 Paris, France".
	 * Returns an empty string when nothing is filled.
	 */
	public String toFormattedString() {
		StringBuilder builder = new StringBuilder();
		append(builder, street);
		append(builder, complement);
		// Example: zipCode "75002" and city "Paris" give "75002 Paris"; with only one of them,
		// that one alone; with neither, city, which append then skips.
		String town = hasText(zipCode) && hasText(city) ? zipCode.trim() + " " + city.trim() : hasText(zipCode) ? zipCode : city;
		append(builder, town);
		append(builder, country);
		return builder.toString();
	}

	@Override
	public String toString() {
		return toFormattedString();
	}

	private static void append(StringBuilder builder, String part) {
		if (hasText(part)) {
			// The separator goes only between parts, never before the first.
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(part.trim());
		}
	}

	private static boolean hasText(String value) {
		// Text made only of whitespace counts as empty.
		return value != null && !value.trim().isEmpty();
	}
}
