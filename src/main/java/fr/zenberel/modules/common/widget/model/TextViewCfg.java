/*
 * Holds the text styling of one entry in a configured layout and applies it after ViewCfg has
 * placed the view. createView supplies an AppCompatTextView when the widget has no view for the
 * entry. configure runs the base placement first, then applies each property that is set to the
 * TextView. The colour setters take strings and parse them to ints, with 0 passed as the fallback.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zenberel.modules.common.utils.ColorUtils;

/**
 * Text element of a configured layout. Unset values (0, null) keep the TextView defaults; the
 * widget may still set colours itself when it binds its data.
 */
public class TextViewCfg extends ViewCfg {

    /**
     * In sp.
     */
    private float textSize;
    /**
     * configure treats 0 as unset, so a colour parsing to 0 is never applied.
     */
    private int textColor;
    private int backgroundColor;
    /**
     * A positive value also ellipsizes the text at its end.
     */
    private int maxLines;
    /**
     * "start", "center" or "end".
     */
    private String gravity;
    private boolean bold;
    /**
     * In dp.
     */
    private float padding;

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = ColorUtils.parseRGBAColor(textColor, 0);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = ColorUtils.parseRGBAColor(backgroundColor, 0);
    }

    public int getMaxLines() {
        return maxLines;
    }

    public String getGravity() {
        return gravity;
    }

    public boolean isBold() {
        return bold;
    }

    public float getPadding() {
        return padding;
    }

    @Override
    public View createView(Context context) {
        // It has no parent yet, so the base configure adds it to the layout.
        return new AppCompatTextView(context);
    }

    @Override
    public void configure(ConstraintLayout constraintLayout, View view) {
        super.configure(constraintLayout, view);
        // Views that are not TextViews get only the base size and position.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textSize > 0) {
                // sp follows the user's font scale.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            if (textColor != 0) {
                textView.setTextColor(textColor);
            }
            if (backgroundColor != 0) {
                textView.setBackgroundColor(backgroundColor);
            }
            if (maxLines > 0) {
                textView.setMaxLines(maxLines);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
            // Any other value, null included, keeps the TextView's own gravity; start and end also
            // centre the text vertically.
            if ("center".equals(gravity)) {
                textView.setGravity(Gravity.CENTER);
            } else if ("end".equals(gravity)) {
                textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            } else if ("start".equals(gravity)) {
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
            if (bold) {
                // Keeps the current typeface family and adds bold.
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            }
            if (padding > 0) {
                // Example: 8 dp at a display density of 2 gives 16 px, which is applied to all
                // four sides.
                int px = Math.round(convertSize(view.getContext(), padding));
                textView.setPadding(px, px, px, px);
            }
        }
    }
}
