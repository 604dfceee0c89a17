package fr.zenberel.modules.common.model.item.article;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.DynamicType;

/**
 * Map attached to an article, opened through the fragment that can show it.
 * <p>
 * Read as this class directly (not through BaseItem), a missing or unknown "type" still
 * gives an instance of this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = MapLink.class)
public class MapLink extends BaseItem {

	private static final long serialVersionUID = 1L;

	public MapLink() {
	}

	@Override
	public DynamicType getType() {
		// MAP_LINK is registered in BaseItem's subtype list, even though this class lives in the
		// article package.
		return DynamicType.MAP_LINK;
	}
}
