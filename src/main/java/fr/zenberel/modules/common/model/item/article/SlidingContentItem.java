package fr.zenberel.modules.common.model.item.article;

import java.io.Serializable;

/**
 * One page of an article's sliding content.
 */
public class SlidingContentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * HTML text.
	 */
	private String content;

	public SlidingContentItem() {
	}

	/**
	 * Null when the JSON has no "content".
	 */
	public String getContent() {
		return content;
	}
}
