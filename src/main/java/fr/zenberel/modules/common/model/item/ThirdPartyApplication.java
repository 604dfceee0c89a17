package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Another Android application, launched by its package name.
 * <p>
 * Read as this class directly (not through BaseItem), a missing or unknown "type" still
 * gives an instance of this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = ThirdPartyApplication.class)
public class ThirdPartyApplication extends BaseItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the JSON has no "androidPackageName". Nothing in this class checks that the
	 * package is installed.
	 */
	private String androidPackageName;

	public ThirdPartyApplication() {
	}

	public String getAndroidPackageName() {
		return androidPackageName;
	}

	@Override
	public DynamicType getType() {
		return DynamicType.THIRD_PARTY_APPLICATION;
	}
}
