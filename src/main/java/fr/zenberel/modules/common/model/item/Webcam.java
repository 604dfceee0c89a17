package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Webcam view.
 * <p>
 * Read as this class directly (not through BaseItem), a missing or unknown "type" still
 * gives an instance of this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = Webcam.class)
public class Webcam extends BaseItem {

	private static final long serialVersionUID = 1L;

	public Webcam() {
	}

	@Override
	public DynamicType getType() {
		// Must stay WEBCAM, the name this class is registered under in BaseItem.
		return DynamicType.WEBCAM;
	}
}
