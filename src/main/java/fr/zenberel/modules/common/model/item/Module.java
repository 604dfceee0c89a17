package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Link to a module of the application; the id is the source id of the module.
 * <p>
 * Read as this class directly (not through BaseItem), a missing or unknown "type" still
 * gives an instance of this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = Module.class)
public class Module extends BaseItem {

	private static final long serialVersionUID = 1L;

	public Module() {
	}

	@Override
	public DynamicType getType() {
		// Must stay MODULE, the name this class is registered under in BaseItem.
		return DynamicType.MODULE;
	}
}
