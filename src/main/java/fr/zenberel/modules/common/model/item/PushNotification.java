package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Push message opened without item data; the id is the message id.
 * <p>
 * Read as this class directly (not through BaseItem), a missing or unknown "type" still
 * gives an instance of this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = PushNotification.class)
public class PushNotification extends BaseItem {

	private static final long serialVersionUID = 1L;

	public PushNotification() {
	}

	/**
	 * Only the id is set, so the name stays null and isValid() returns false.
	 */
	public PushNotification(long id) {
		setId(id);
	}

	@Override
	public DynamicType getType() {
		return DynamicType.PUSH_NOTIFICATION;
	}
}
