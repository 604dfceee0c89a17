package fr.zenberel.modules.common.utils.geojson;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a GeoJSON document (FeatureCollection, Feature or bare geometry) into points, lines and
 * polygons that can be drawn on a GoogleMap. Invalid GeoJSON gives an empty shape set.
 */
public class GeoJsonParser {

	/** Alpha of the polygon fill, so the map stays visible under the shape. */
	private static final int FILL_ALPHA = 0x40;

	private final List<LatLng> points = new ArrayList<>();
	private final List<List<LatLng>> lines = new ArrayList<>();
	/** Each polygon is its outer ring followed by its holes. */
	private final List<List<List<LatLng>>> polygons = new ArrayList<>();

	/** 0 keeps the map's default colours. */
	private int color;

	public GeoJsonParser(String geoJson) {
		try {
			// Everything is parsed here, once. Later calls only read the lists.
			parseObject(new JSONObject(geoJson));
		} catch (JSONException e) {
			Logger.warn("Invalid GeoJSON", e);
			// Parsing stops at the first error. Clearing drops shapes already read, so one bad
			// feature empties the whole set.
			points.clear();
			lines.clear();
			polygons.clear();
		}
	}

	/**
	 * @return the bounds of every coordinate read, or null when there is none
	 */
	public LatLngBounds getBoundingBox() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// LatLngBounds.Builder.build() throws IllegalStateException without any point, hence the
		// flag.
		boolean empty = true;
		for (LatLng point : points) {
			builder.include(point);
			empty = false;
		}
		for (List<LatLng> line : lines) {
			for (LatLng point : line) {
				builder.include(point);
				empty = false;
			}
		}
		for (List<List<LatLng>> polygon : polygons) {
			// Holes lie inside the outer ring, so the outer ring gives the bounds.
			for (LatLng point : polygon.get(0)) {
				builder.include(point);
				empty = false;
			}
		}
		return empty ? null : builder.build();
	}

	/**
	 * Colours the shapes drawn by later addToMap calls: lines and polygon outlines in the colour,
	 * polygon insides in a translucent copy, markers in its hue. A missing or invalid colour keeps
	 * the map's defaults.
	 *
	 * @param color "#RRGGBB" or "#AARRGGBB"
	 */
	public void styleWithColor(String color) {
		this.color = ColorUtils.parseColor(color);
	}

	/**
	 * Draws every shape on map. Polygons are clickable; polygons and markers carry item as their tag.
	 */
	public void addToMap(GoogleMap map, DynamicItem item) {
		// Polygons, then lines, then markers are added. Only polygons and markers get the tag;
		// lines are neither tagged nor clickable.
		for (List<List<LatLng>> rings : polygons) {
			// addPolygon guarantees at least one ring, so get(0) cannot fail.
			PolygonOptions options = new PolygonOptions().addAll(rings.get(0)).clickable(true);
			for (int i = 1; i < rings.size(); i++) {
				options.addHole(rings.get(i));
			}
			if (color != 0) {
				// The stroke keeps the colour's own alpha. The fill uses alpha 0x40, about 25 %,
				// e.g. "#FF0000" fills with 0x40FF0000.
				options.strokeColor(color).fillColor(Color.argb(FILL_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));
			}
			Polygon polygon = map.addPolygon(options);
			polygon.setTag(item);
		}
		for (List<LatLng> line : lines) {
			PolylineOptions options = new PolylineOptions().addAll(line);
			if (color != 0) {
				options.color(color);
			}
			map.addPolyline(options);
		}
		for (LatLng point : points) {
			MarkerOptions options = new MarkerOptions().position(point);
			if (color != 0) {
				float[] hsv = new float[3];
				Color.colorToHSV(color, hsv);
				// defaultMarker takes only a hue in 0..360. Saturation, brightness and alpha are
				// lost, and grey, black or white come out red.
				options.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]));
			}
			Marker marker = map.addMarker(options);
			marker.setTag(item);
		}
	}

	private void parseObject(JSONObject object) throws JSONException {
		// A missing "type" throws, which discards the whole document.
		String type = object.getString("type");
		switch (type) {
			case "FeatureCollection": {
				JSONArray features = object.getJSONArray("features");
				for (int i = 0; i < features.length(); i++) {
					parseObject(features.getJSONObject(i));
				}
				break;
			}
			case "Feature": {
				// A feature may have a null geometry (an unlocated feature).
				JSONObject geometry = object.optJSONObject("geometry");
				if (geometry != null) {
					parseObject(geometry);
				}
				break;
			}
			case "GeometryCollection": {
				JSONArray geometries = object.getJSONArray("geometries");
				for (int i = 0; i < geometries.length(); i++) {
					parseObject(geometries.getJSONObject(i));
				}
				break;
			}
			case "Point":
				points.add(toLatLng(object.getJSONArray("coordinates")));
				break;
			case "MultiPoint":
				points.addAll(toLatLngs(object.getJSONArray("coordinates")));
				break;
			case "LineString":
				lines.add(toLatLngs(object.getJSONArray("coordinates")));
				break;
			case "MultiLineString": {
				JSONArray coordinates = object.getJSONArray("coordinates");
				for (int i = 0; i < coordinates.length(); i++) {
					lines.add(toLatLngs(coordinates.getJSONArray(i)));
				}
				break;
			}
			case "Polygon":
				addPolygon(object.getJSONArray("coordinates"));
				break;
			case "MultiPolygon": {
				JSONArray coordinates = object.getJSONArray("coordinates");
				for (int i = 0; i < coordinates.length(); i++) {
					addPolygon(coordinates.getJSONArray(i));
				}
				break;
			}
			default:
				// One unknown type discards the whole document, not just its feature.
				throw new JSONException("Unknown GeoJSON type " + type);
		}
	}

	/**
	 * Rings are kept as given, including the repeated closing position. An empty ring array is an
	 * error.
	 */
	private void addPolygon(JSONArray rings) throws JSONException {
		List<List<LatLng>> polygon = new ArrayList<>();
		for (int i = 0; i < rings.length(); i++) {
			polygon.add(toLatLngs(rings.getJSONArray(i)));
		}
		if (polygon.isEmpty()) {
			throw new JSONException("Polygon without ring");
		}
		polygons.add(polygon);
	}

	private static List<LatLng> toLatLngs(JSONArray positions) throws JSONException {
		List<LatLng> latLngs = new ArrayList<>();
		for (int i = 0; i < positions.length(); i++) {
			latLngs.add(toLatLng(positions.getJSONArray(i)));
		}
		return latLngs;
	}

	/**
	 * A GeoJSON position is [longitude, latitude] with an optional altitude, which is ignored.
	 */
	private static LatLng toLatLng(JSONArray position) throws JSONException {
		// For example, [2.35, 48.85] gives LatLng(48.85, 2.35). Fewer than two numbers throws.
		// LatLng clamps latitude to ±90 and wraps longitude.
		return new LatLng(position.getDouble(1), position.getDouble(0));
	}
}
