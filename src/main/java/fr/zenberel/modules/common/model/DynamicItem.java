package fr.zenberel.modules.common.model;

import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.DynamicData;

import java.io.Serializable;
import java.util.List;

/**
 * Item of a dynamic tile: what the tile shows (title, background, dynamic values) and what a click
 * opens (web link, else Android application, else the data item). Not a BaseItem: its id is a
 * string.
 */
public class DynamicItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields keep
	 * compatible types.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String title;

	private String backgroundURL;

	private String webLink;

	/**
	 * Package name of the Android application to launch.
	 */
	private String androidAppLink;

	private boolean refreshEnabled;

	/**
	 * Milliseconds until the next refresh; 0 or less when unknown.
	 */
	private int delayUntilEstimatedRefreshTime;

	/**
	 * ARGB color of the dynamic values' text; 0 keeps the layout color.
	 */
	private int dataTextColor;

	/**
	 * ARGB color behind the dynamic values; 0 keeps the layout color.
	 */
	private int dataBackgroundColor;

	/**
	 * With longitude, (0, 0) means no position.
	 */
	private double latitude;

	private double longitude;

	/**
	 * Opened on a click only when there is neither a web link nor an application link.
	 */
	private BaseItem data;

	private List<DynamicData> dynamicDatas;

	private Params params;

	/**
	 * Fields have no setters, so the no-argument constructor lets a reflective reader build the
	 * object and fill it.
	 */
	public DynamicItem() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBackgroundURL() {
		return backgroundURL;
	}

	public String getWebLink() {
		return webLink;
	}

	public String getAndroidAppLink() {
		return androidAppLink;
	}

	public boolean isRefreshEnabled() {
		return refreshEnabled;
	}

	public int getDelayUntilEstimatedRefreshTime() {
		return delayUntilEstimatedRefreshTime;
	}

	public int getDataTextColor() {
		return dataTextColor;
	}

	public int getDataBackgroundColor() {
		return dataBackgroundColor;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public BaseItem getData() {
		return data;
	}

	public List<DynamicData> getDynamicDatas() {
		return dynamicDatas;
	}

	public Params getParams() {
		return params;
	}

	/**
	 * Map display parameters.
	 */
	public static class Params implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * GeoJSON text of the shape to draw instead of a marker.
		 */
		private String geoJson;

		/**
		 * Color of the shape, as sent by the server (for example "#FF0000").
		 */
		private String geoJsonColor;

		public Params() {
		}

		public String getGeoJson() {
			return geoJson;
		}

		public String getGeoJsonColor() {
			return geoJsonColor;
		}
	}
}
