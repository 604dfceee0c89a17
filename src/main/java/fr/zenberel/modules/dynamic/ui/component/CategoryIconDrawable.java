/*
 * Draws a filled circle in one colour with a single upper-cased letter centred on it. The
 * intrinsic width and height, and so the circle, come from sizeRes and stay zero until it is
 * called. Text size starts at 15sp and can be replaced through textSizeRes or textSizePx, which
 * re-measure the letter. Drawing uses one shared Paint, switching its colour and alpha between the
 * circle and the letter and scaling both by the drawable's own alpha.
 */
package fr.zenberel.modules.dynamic.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.ResourceUtil;

public class CategoryIconDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final String letter;
    /**
     * Holds one slot because getTextWidths writes one width per character and the string holds a
     * single letter. The width is used for horizontal centring.
     */
    private final float[] letterWidth = new float[1];
    private int backgroundColor;
    private int textColor;
    private int size;
    /**
     * Drawable-level alpha from 0 to 255, which draw multiplies into each colour's own alpha.
     */
    private int alpha = 255;

    private final Context context;

    /**
     * Filled on the first draw and never reset, so the text size should be settled before the
     * first draw.
     */
    private Paint.FontMetricsInt fontMetrics;

    public CategoryIconDrawable(Context context, char letter) {
        // The default background is the theme's primary colour attribute.
        this(context, letter, ResourceUtil.getColor(context, fr.zenberel.modules.dynamic.R.attr.zenberel_color_primary));
    }

    public CategoryIconDrawable(Context context, char letter, int backgroundColor) {
        this.context = context;
        this.letter = String.valueOf(Character.toUpperCase(letter));

        final Resources res = context.getResources();

        this.backgroundColor = backgroundColor;
        this.textColor = Color.WHITE;

        paint.setTypeface(ResourcesCompat.getFont(context, R.font.police1));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                15, res.getDisplayMetrics()));
        paint.getTextWidths(this.letter, letterWidth);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Width and height both equal size, so a size of 40 gives radius 20 and a circle centred
        // at (20, 20) that fills the bounds.
        int radius = Math.max(getIntrinsicWidth(), getIntrinsicHeight()) / 2;

        // draw circle
        // setColor also sets the paint's alpha, so the drawable's alpha is applied over it.
        paint.setColor(backgroundColor);
        // Integer scaling: a colour alpha of 200 with a drawable alpha of 128 gives 200*128/255 =
        // 100.
        paint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
        canvas.drawCircle(radius, radius, radius, paint);

        // draw letter
        paint.setColor(textColor);
        paint.setAlpha(Color.alpha(textColor) * alpha / 255);

        // x centres the measured letter width. y puts the baseline where the ascent-to-descent box
        // is centred: with size 40, ascent -14 and descent 4 it is (40+14-4)/2 = 25.
        canvas.drawText(letter, (getIntrinsicWidth() - letterWidth[0]) / 2,
                (getIntrinsicHeight() - getFontMetrics().ascent - getFontMetrics().descent) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return this.size;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.size;
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle stay unpainted and the alpha may be
        // below 255.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    public CategoryIconDrawable sizeRes(@DimenRes int id) {
        this.size = this.context.getResources().getDimensionPixelSize(id);
        return this;
    }

    public CategoryIconDrawable textSizeRes(@DimenRes int res) {
        return textSizePx(this.context.getResources().getDimensionPixelSize(res));
    }

    public CategoryIconDrawable textSizePx(float size) {
        paint.setTextSize(size);
        // The letter is re-measured at the new size so that horizontal centring stays correct.
        paint.getTextWidths(this.letter, letterWidth);
        invalidateSelf();
        return this;
    }

    private Paint.FontMetricsInt getFontMetrics() {
        if (this.fontMetrics == null) {
            this.fontMetrics = paint.getFontMetricsInt();
        }

        return this.fontMetrics;
    }
}
