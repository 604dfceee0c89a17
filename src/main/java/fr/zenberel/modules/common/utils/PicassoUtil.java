/*
 * Provides a Picasso transformation that recolours a loaded bitmap into a single-colour
 * silhouette.
 */
package fr.zenberel.modules.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.squareup.picasso.Transformation;

public final class PicassoUtil {

	private PicassoUtil() {
	}

	/**
	 * Paints every non-transparent pixel with color, keeping the alpha.
	 */
	public static Transformation tintTransformation(int color) {
		return new Transformation() {
			@Override
			public Bitmap transform(Bitmap source) {
				Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// SRC_IN keeps each pixel's alpha but replaces its colour with the filter colour.
				paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
				new Canvas(result).drawBitmap(source, 0, 0, paint);
				// Picasso expects the source to be recycled when a new bitmap is returned.
				source.recycle();
				return result;
			}

			@Override
			public String key() {
				// The colour in the key keeps differently tinted results apart in Picasso's cache.
				return "tint-" + color;
			}
		};
	}
}
