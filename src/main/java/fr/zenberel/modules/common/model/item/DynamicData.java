package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Value shown on a dynamic tile; its title is the text displayed.
 * <p>
 * Read as this class directly (not through BaseItem), a missing or unknown "type" still
 * gives an instance of this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = DynamicData.class)
public class DynamicData extends BaseItem {

	private static final long serialVersionUID = 1L;

	private String title;

	public DynamicData() {
	}

	/**
	 * Only the mapper sets this, and it stays null when the JSON has no "title".
	 */
	public String getTitle() {
		return title;
	}

	@Override
	public DynamicType getType() {
		// Must stay DYNAMIC_DATA to match the subtype name in BaseItem.
		return DynamicType.DYNAMIC_DATA;
	}
}
