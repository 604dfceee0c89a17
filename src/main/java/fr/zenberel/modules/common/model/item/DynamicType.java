package fr.zenberel.modules.common.model.item;

/**
 * Kind of an item. The constant names are the values of the JSON "type" property that selects the
 * BaseItem subclass, and the values of a source's "type" string.
 */
public enum DynamicType {
	/**
	 * Renaming a constant changes the JSON value it matches, both here and in BaseItem.get.
	 */
	ARTICLE,
	CONTACT,
	NETWORK,
	PHOTO,
	WEBCAM,
	APP,
	THIRD_PARTY_APPLICATION,
	PUSH_NOTIFICATION,
	DYNAMIC_DATA,
	MODULE,
	MAP_LINK
}
