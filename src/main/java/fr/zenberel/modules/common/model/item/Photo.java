package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Picture, shown full screen from its name and image URL.
 * <p>
 * Read as this class directly (not through BaseItem), a missing or unknown "type" still
 * gives an instance of this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = Photo.class)
public class Photo extends BaseItem {

	private static final long serialVersionUID = 1L;

	public Photo() {
	}

	@Override
	public DynamicType getType() {
		// Must stay PHOTO, the name this class is registered under in BaseItem.
		return DynamicType.PHOTO;
	}
}
