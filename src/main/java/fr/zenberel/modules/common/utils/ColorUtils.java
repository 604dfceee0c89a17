package fr.zenberel.modules.common.utils;

import android.graphics.Color;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class ColorUtils {

	private ColorUtils() {
	}

	/**
	 * "#RRGGBB" or "#AARRGGBB", the "#" being optional. Null, empty or invalid gives 0.
	 */
	public static int parseColor(String color) {
		return parseColor(color, 0);
	}

	/**
	 * "#RRGGBB" or "#AARRGGBB", the "#" being optional. Null, empty or invalid gives defaultColor.
	 */
	public static int parseColor(String color, int defaultColor) {
		if (color == null) {
			return defaultColor;
		}
		try {
			// Color.parseColor needs the "#". Only 6 or 8 hex digits pass, so names such as "red"
			// fall back to the default.
			return Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (IllegalArgumentException e) {
			return defaultColor;
		}
	}

	/**
	 * "#RRGGBBAA" (alpha last) or opaque "#RRGGBB", the "#" being optional. Null or invalid gives
	 * defaultColor.
	 */
	public static int parseRGBAColor(String color, int defaultColor) {
		if (color == null) {
			return defaultColor;
		}
		String hex = color.startsWith("#") ? color.substring(1) : color;
		try {
			if (hex.length() == 6) {
				// Six hex digits always fit an int, and the OR forces full opacity, e.g. "FF0000"
				// gives 0xFFFF0000.
				return 0xFF000000 | Integer.parseInt(hex, 16);
			}
			if (hex.length() == 8) {
				// Eight hex digits can pass Integer.MAX_VALUE, hence the long.
				long rgba = Long.parseLong(hex, 16);
				// The alpha byte moves from last to first, e.g. "FF000080" gives 0x80FF0000,
				// half-transparent red.
				return (int) ((rgba >>> 8) | ((rgba & 0xFF) << 24));
			}
		} catch (NumberFormatException e) {
			// falls through to the default
		}
		return defaultColor;
	}
}
