package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.core.content.ContextCompat;

public final class ResourceUtil {

	private ResourceUtil() {
	}

	/**
	 * Resolves a colour theme attribute of the context's theme. The attribute may hold a colour
	 * value or a colour resource (state lists give their default colour). Returns black when the
	 * theme does not define it.
	 */
	public static int getColor(Context context, @AttrRes int attr) {
		TypedValue value = new TypedValue();
		// Passing true follows references, so the value ends as either a colour literal or a
		// resource id.
		if (!context.getTheme().resolveAttribute(attr, value, true)) {
			return Color.BLACK;
		}
		// This range covers the #rgb, #argb, #rrggbb and #aarrggbb literals.
		if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return value.data;
		}
		if (value.resourceId != 0) {
			return ContextCompat.getColor(context, value.resourceId);
		}
		return Color.BLACK;
	}
}
