package fr.zenberel.modules.common.model.item;

import java.io.Serializable;

/**
 * Action attached to the opening of an item. Only ever passed along (every caller gives null); it
 * carries no data of its own.
 */
public class Action implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds no fields, so every instance serializes to the same content.
	 */
	public Action() {
	}
}
