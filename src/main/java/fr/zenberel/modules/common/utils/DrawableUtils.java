package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawableUtils {

	private DrawableUtils() {
	}

	/**
	 * Tints a mutated copy, so other users of the same drawable keep their colour. Null gives null.
	 */
	public static Drawable getTintedDrawable(Drawable drawable, int color) {
		if (drawable == null) {
			return null;
		}
		// Without mutate() the tint would also reach other drawables sharing this resource's
		// state. wrap() makes tinting work on every API level.
		Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
		DrawableCompat.setTint(wrapped, color);
		return wrapped;
	}

	public static Drawable getTintedDrawable(Resources resources, @DrawableRes int id, int color) {
		// A missing resource throws Resources.NotFoundException; it does not return null.
		return getTintedDrawable(ResourcesCompat.getDrawable(resources, id, null), color);
	}

	/**
	 * Non-bitmap drawables (e.g. adaptive icons) are drawn at their intrinsic size, at least 1 px.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The drawable's own bitmap is returned, not a copy.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The drawable must not be null. Drawables without an intrinsic size report -1, so the
		// floor keeps createBitmap from failing.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The new bounds stay on the drawable after the call.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The app's drawable of that name; 0 when the name is null, empty or unknown.
	 */
	public static int retrieveDrawableRes(Context context, String name) {
		if (StringUtils.isEmpty(name)) {
			return 0;
		}
		// getIdentifier returns 0 for an unknown name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
