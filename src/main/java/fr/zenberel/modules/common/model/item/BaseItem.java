package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.model.item.article.MapLink;

import java.io.Serializable;

/**
 * Common part of every item the server sends (article, contact, link...). The JSON "type" property,
 * a DynamicType constant name, selects the subclass; an unknown type gives null when the mapper does
 * not fail on invalid subtypes. The type itself is fixed by the subclass, so the JSON value is only
 * read to pick the class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonSubTypes({
		// Each name here must equal the DynamicType constant returned by that subclass's
		// getType(). Serialization writes getType() as "type", so a mismatch would read an item
		// back as another class, or as null.
		@JsonSubTypes.Type(value = Article.class, name = "ARTICLE"),
		@JsonSubTypes.Type(value = Contact.class, name = "CONTACT"),
		@JsonSubTypes.Type(value = Network.class, name = "NETWORK"),
		@JsonSubTypes.Type(value = Photo.class, name = "PHOTO"),
		@JsonSubTypes.Type(value = Webcam.class, name = "WEBCAM"),
		@JsonSubTypes.Type(value = App.class, name = "APP"),
		@JsonSubTypes.Type(value = ThirdPartyApplication.class, name = "THIRD_PARTY_APPLICATION"),
		@JsonSubTypes.Type(value = PushNotification.class, name = "PUSH_NOTIFICATION"),
		@JsonSubTypes.Type(value = DynamicData.class, name = "DYNAMIC_DATA"),
		@JsonSubTypes.Type(value = Module.class, name = "MODULE"),
		@JsonSubTypes.Type(value = MapLink.class, name = "MAP_LINK")
})
@JsonIgnoreProperties(value = "type", allowGetters = true)
public abstract class BaseItem implements Serializable {

	// Changing this value makes previously serialized items unreadable, so it stays at 1 across
	// field changes.
	private static final long serialVersionUID = 1L;

	private long id;

	private String name;

	/**
	 * HTML text.
	 */
	private String description;

	private String imageURL;

	private String importId;

	private String geoJson;

	private Address address;

	// A missing coordinate stays 0, which hasPosition() treats as no position.
	private double latitude;

	private double longitude;

	public BaseItem() {
	}

	/**
	 * Kind of the item; fixed by each subclass.
	 */
	public abstract DynamicType getType();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getImportId() {
		return importId;
	}

	public void setImportId(String importId) {
		this.importId = importId;
	}

	public String getGeoJson() {
		return geoJson;
	}

	public Address getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * True when the coordinates are real ones: (0, 0), which the server sends for "no position",
	 * and out-of-range values do not count.
	 */
	public boolean hasPosition() {
		// For example, (0, 0) gives false, (45.2, 0) gives true and (95, 10) gives false. NaN
		// fails every comparison, so it also gives false.
		if (latitude == 0 && longitude == 0) {
			return false;
		}
		return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
	}

	/**
	 * The coordinates as a map position, or null without a position.
	 */
	@JsonIgnore
	public LatLng getPosition() {
		return hasPosition() ? new LatLng(latitude, longitude) : null;
	}

	/**
	 * An item can be listed only when it has a name to show.
	 */
	@JsonIgnore
	public boolean isValid() {
		// A name of only spaces, such as "   ", counts as no name.
		return name != null && !name.trim().isEmpty();
	}

	/**
	 * Builds an empty item of the class matching the type, with the id set; null for a null type.
	 */
	public static BaseItem get(long id, DynamicType type) {
		if (type == null) {
			return null;
		}
		BaseItem item;
		switch (type) {
			case ARTICLE:
				item = new Article();
				break;
			case CONTACT:
				item = new Contact();
				break;
			case NETWORK:
				item = new Network();
				break;
			case PHOTO:
				item = new Photo();
				break;
			case WEBCAM:
				item = new Webcam();
				break;
			case APP:
				item = new App();
				break;
			case THIRD_PARTY_APPLICATION:
				item = new ThirdPartyApplication();
				break;
			case PUSH_NOTIFICATION:
				item = new PushNotification();
				break;
			case DYNAMIC_DATA:
				item = new DynamicData();
				break;
			case MODULE:
				item = new Module();
				break;
			case MAP_LINK:
				item = new MapLink();
				break;
			// Reached only by a DynamicType constant that has no case above.
			default:
				return null;
		}
		item.setId(id);
		return item;
	}

	/**
	 * Two items are equal when they are of the same class and have the same id, so a copy read back
	 * from the cache equals the item it was stored from.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		// The name and the other fields play no part: two items with the same id and class are
		// equal even when their names differ.
		return id == ((BaseItem) o).id;
	}

	@Override
	public int hashCode() {
		// Built from the same two values as equals(), so equal items always have equal hashes.
		return 31 * getClass().getName().hashCode() + Long.hashCode(id);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{id=" + id + ", name=" + name + "}";
	}
}
