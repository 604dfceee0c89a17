/*
 * Measures the distance between two coordinates and turns a distance in meters into a short label
 * in the unit system chosen in the app settings.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.location.Location;

import fr.zenberel.modules.common.SettingsManager_;

public final class LocationUtils {

	private static final double METERS_PER_MILE = 1609.344;
	private static final double METERS_PER_FOOT = 0.3048;

	private LocationUtils() {
	}

	/**
	 * In meters.
	 */
	public static float distance(double latitude1, double longitude1, double latitude2, double longitude2) {
		float[] results = new float[1];
		// Only results[0] is read, the distance in meters, so a one-element array is enough.
		Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
		return results[0];
	}

	/**
	 * "850 m" / "1.5 km", or "500 ft" / "2.3 mi" when the user chose imperial units. A negative
	 * distance means unknown and gives null.
	 */
	public static String formattedDistanceFromUser(Context context, double meters) {
		if (meters < 0) {
			return null;
		}
		if (SettingsManager_.getInstance_(context).isDistanceUnitMetric()) {
			return meters < 1000 ? String.format("%d m", Math.round(meters)) : String.format("%.1f km", meters / 1000);
		}
		double miles = meters / METERS_PER_MILE;
		// Below 0.1 mi (about 161 m) feet are used: 100 m is 0.062 mi, so it shows as 100 /
		// 0.3048, rounded to "328 ft".
		return miles < 0.1 ? String.format("%d ft", Math.round(meters / METERS_PER_FOOT)) : String.format("%.1f mi", miles);
	}
}
