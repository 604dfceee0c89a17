package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Application of the same maker to switch to; the id is the application id.
 * <p>
 * Read as this class directly (not through BaseItem), a missing or unknown "type" still
 * gives an instance of this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = App.class)
public class App extends BaseItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Item to open once the application is loaded, or null.
	 */
	private BaseItem startItem;

	public App() {
	}

	/**
	 * Refers to another application by its id alone; every other field stays unset.
	 */
	public App(long id) {
		setId(id);
	}

	public BaseItem getStartItem() {
		return startItem;
	}

	public void setStartItem(BaseItem startItem) {
		this.startItem = startItem;
	}

	@Override
	public DynamicType getType() {
		// Fixed whatever the JSON "type" says, including when it is missing.
		return DynamicType.APP;
	}
}
