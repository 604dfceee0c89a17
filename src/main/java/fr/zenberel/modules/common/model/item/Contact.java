package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Contact card: e-mail and phone numbers, plus the name, address and position of any item.
 * <p>
 * Read as this class directly (not through BaseItem), a missing or unknown "type" still
 * gives an instance of this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = Contact.class)
public class Contact extends BaseItem {

	private static final long serialVersionUID = 1L;

	/**
	 * There are no setters, so Jackson fills these fields directly, inferring them from the
	 * getters.
	 */
	private String email;

	private String mobile;

	private String telephone;

	public Contact() {
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	@Override
	public DynamicType getType() {
		// Must stay CONTACT to match the subtype name in BaseItem.
		return DynamicType.CONTACT;
	}
}
