package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.Config;

/**
 * Marker icons and camera updates for Google Maps. The factory methods need the Maps SDK to be
 * initialised (map ready or MapsInitializer called).
 */
public final class MapUtils {

	public static final float DEFAULT_ZOOM_LEVEL = 15f;

	/** Width of the icons built without an explicit size. */
	private static final int DEFAULT_ICON_SIZE_DP = 32;

	private MapUtils() {
	}

	public static BitmapDescriptor getPrimaryColoredLocationIcon(Context context) {
		// The theme must define the attribute, otherwise the pin is black.
		return getColoredLocationIcon(context, ResourceUtil.getColor(context, R.attr.zenberel_color_primary));
	}

	/**
	 * @param size icon width in pixels; the pin is 1.5 times as tall
	 */
	public static BitmapDescriptor getPrimaryColoredLocationIcon(Context context, int size) {
		// size is in pixels, not dp. It must be at least 1, or createBitmap throws.
		return BitmapDescriptorFactory.fromBitmap(drawPin(ResourceUtil.getColor(context, R.attr.zenberel_color_primary), size));
	}

	public static BitmapDescriptor getColoredLocationIcon(Context context, int color) {
		// For example, density 2.0 gives a pin 64 px wide and 96 px tall.
		int size = Math.round(DEFAULT_ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
		return BitmapDescriptorFactory.fromBitmap(drawPin(color, size));
	}

	/**
	 * Centres on the client location from the configuration, or only sets the zoom when there is
	 * none.
	 */
	public static CameraUpdate getZoomOnClient() {
		LatLng location = Config.getInstance().getLocation();
		if (location == null) {
			// zoomTo keeps the current centre.
			return CameraUpdateFactory.zoomTo(DEFAULT_ZOOM_LEVEL);
		}
		return CameraUpdateFactory.newLatLngZoom(location, DEFAULT_ZOOM_LEVEL);
	}

	/**
	 * Adds both corners of bounds to builder; null bounds add nothing.
	 */
	public static void include(LatLngBounds.Builder builder, LatLngBounds bounds) {
		if (bounds != null) {
			// The two opposite corners are enough, since the built bounds cover everything between
			// them.
			builder.include(bounds.northeast);
			builder.include(bounds.southwest);
		}
	}

	/**
	 * Draws a location pin: a disc of the given colour ending in a point at the bottom centre
	 * (the default marker anchor), with a white dot in its middle.
	 */
	private static Bitmap drawPin(int color, int width) {
		float radius = width / 2f;
		// The tip lies 2 radii below the centre, so the sides touch the disc at +-60 degrees.
		int height = Math.round(radius * 3);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);

		// These are the points where lines from the tip meet the circle: sin 60° ≈ 0.866 r, at 1.5
		// r down. For width 64: r = 32, x ≈ 4.3 and 59.7, y = 48, tip at 96.
		float sideX = (float) (radius * Math.sin(Math.PI / 3));
		float sideY = radius + radius / 2;
		Path tip = new Path();
		tip.moveTo(radius - sideX, sideY);
		tip.lineTo(radius + sideX, sideY);
		tip.lineTo(radius, height);
		tip.close();
		canvas.drawPath(tip, paint);
		canvas.drawCircle(radius, radius, radius, paint);

		paint.setColor(Color.WHITE);
		// The dot is drawn last so it lies on top of the pin.
		canvas.drawCircle(radius, radius, radius * 0.4f, paint);
		return bitmap;
	}
}
