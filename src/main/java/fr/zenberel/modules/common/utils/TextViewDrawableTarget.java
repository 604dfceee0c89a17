package fr.zenberel.modules.common.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target that shows the loaded bitmap, tinted with the given colour, as the left compound
 * drawable of a TextView.
 * <p>
 * Picasso keeps targets only weakly, so the target stores itself as the TextView's tag: it lives
 * as long as the view, and a newer target for the same view replaces it.
 */
public final class TextViewDrawableTarget implements Target {

	private final TextView textView;
	private final int color;

	public TextViewDrawableTarget(TextView textView, int color) {
		this.textView = textView;
		this.color = color;
		// This overwrites any earlier tag, so the view's tag cannot hold anything else.
		textView.setTag(this);
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		// The default tint mode recolours every visible pixel of the bitmap with color.
		Drawable drawable = DrawableUtils.getTintedDrawable(new BitmapDrawable(textView.getResources(), bitmap), color);
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	@Override
	public void onBitmapFailed(Exception e, Drawable errorDrawable) {
		// Null on the other sides also clears any top, right or bottom drawable.
		textView.setCompoundDrawablesWithIntrinsicBounds(errorDrawable, null, null, null);
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		textView.setCompoundDrawablesWithIntrinsicBounds(placeHolderDrawable, null, null, null);
	}
}
