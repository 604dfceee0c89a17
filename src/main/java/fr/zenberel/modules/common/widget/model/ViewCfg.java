package fr.zenberel.modules.common.widget.model;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * One view of a configured widget layout (json/theme_*.json). The "type" property picks the
 * subclass ("image", "text"); without it the entry only places a view the widget already has.
 * <p>
 * The view is constrained to the four sides of the widget and placed inside them by the biases.
 * Sizes and margins are in dp; a width or height of 0 fills the space between the constraints
 * (minus margins), a negative one wraps the content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type", defaultImpl = ViewCfg.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = ImageViewCfg.class, name = "image"),
        @JsonSubTypes.Type(value = TextViewCfg.class, name = "text")
})
public class ViewCfg implements Serializable {

    /**
     * Name of the widget field the view is bound to.
     */
    private String id;
    private float width;
    private float height;
    // 0.5 centres the view when the JSON gives no bias.
    private float horizontalBias = 0.5f;
    private float verticalBias = 0.5f;
    private float marginStart;
    private float marginTop;
    private float marginEnd;
    private float marginBottom;
    private float cornerRadius;

    public String getId() {
        return id;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getHorizontalBias() {
        return horizontalBias;
    }

    public float getVerticalBias() {
        return verticalBias;
    }

    public float getMarginStart() {
        return marginStart;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public float getMarginEnd() {
        return marginEnd;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    /**
     * In dp.
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * @return a new view when the widget has none for this entry; null here, as a plain entry only
     * places an existing view
     */
    public View createView(Context context) {
        // Subclasses return their own view type.
        return null;
    }

    /**
     * Adds the view to the layout if it has no parent yet, then sets its size and position. A
     * view that belongs to another parent is left where it is.
     */
    public void configure(ConstraintLayout parent, View view) {
        if (view.getParent() == null) {
            // The view must have an id by now: ConstraintSet works by view id and needs every
            // child of parent to have one.
            parent.addView(view);
        }
        // Also true when the view was just added above. Only a view owned by another parent
        // returns here.
        if (view.getParent() != parent) {
            return;
        }

        Context context = parent.getContext();
        int viewId = view.getId();
        ConstraintSet set = new ConstraintSet();
        // Cloning keeps the constraints of the other children, since applyTo rewrites them all.
        set.clone(parent);
        set.constrainWidth(viewId, toLayoutSize(context, width));
        set.constrainHeight(viewId, toLayoutSize(context, height));
        // With both opposite sides connected, the biases decide where the view sits between them.
        // Margins are converted from dp to px.
        set.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, Math.round(convertSize(context, marginStart)));
        set.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, Math.round(convertSize(context, marginEnd)));
        set.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, Math.round(convertSize(context, marginTop)));
        set.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, Math.round(convertSize(context, marginBottom)));
        set.setHorizontalBias(viewId, horizontalBias);
        set.setVerticalBias(viewId, verticalBias);
        set.applyTo(parent);
    }

    private int toLayoutSize(Context context, float size) {
        // Negative sizes wrap the content; 0 fills between the constraints. Otherwise dp become
        // px, e.g. 48 dp at density 3.0 gives 144 px.
        if (size < 0) {
            return ConstraintSet.WRAP_CONTENT;
        }
        if (size == 0) {
            return ConstraintSet.MATCH_CONSTRAINT;
        }
        return Math.round(convertSize(context, size));
    }

    /**
     * @return dp converted to pixels
     */
    protected float convertSize(Context context, float dp) {
        // Scales by display density, e.g. 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
