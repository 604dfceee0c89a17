package fr.zenberel.modules.common.model.item.article;

/**
 * Presentation of a list of items. Any value other than TILE is shown as a list by the super
 * module; MAP opens the map page of the dynamic module.
 */
public enum ViewType {
	/**
	 * Only TILE and MAP change the display; LIST and GLOBAL both give a list.
	 */
	LIST,
	GLOBAL,
	MAP,
	TILE
}
