package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Link to a web page, a document or a deep link.
 * <p>
 * Read as this class directly (not through BaseItem), a missing or unknown "type" still
 * gives an instance of this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = Network.class)
public class Network extends BaseItem {

	private static final long serialVersionUID = 1L;

	private String url;

	/**
	 * True to open the URL in the external browser rather than in the application.
	 */
	private boolean openOutApp;

	public Network() {
	}

	/**
	 * For links built in code rather than read from JSON. The id stays 0, and the description,
	 * image and position stay unset.
	 */
	public Network(String name, String url, boolean openOutApp) {
		setName(name);
		// Not checked: a null URL is kept as given.
		this.url = url;
		this.openOutApp = openOutApp;
	}

	public String getUrl() {
		return url;
	}

	public boolean isOpenOutApp() {
		return openOutApp;
	}

	@Override
	public DynamicType getType() {
		return DynamicType.NETWORK;
	}
}
