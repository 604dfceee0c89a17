package fr.zenberel.modules.common.model.item.article;

import fr.zenberel.modules.common.model.item.BaseItem;

import java.io.Serializable;
import java.util.List;

/**
 * Named group of items associated with an article.
 */
public class AssociatedDataCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Items of any type; an element of unknown type is null.
	 */
	private List<BaseItem> data;

	public AssociatedDataCategory() {
	}

	public String getName() {
		return name;
	}

	/**
	 * Null when the JSON has no "data". Callers must also skip the null elements.
	 */
	public List<BaseItem> getData() {
		return data;
	}
}
