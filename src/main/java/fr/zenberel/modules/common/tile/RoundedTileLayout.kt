/*
 * Clips a ConstraintLayout's children to a rectangle whose four corners each have their own
 * radius. The radii set through applyRoundedCorners and the current view size go into resetPath,
 * which rebuilds a cached Path. onSizeChanged rebuilds that Path whenever the size changes, so
 * radii may be set before or after layout. dispatchDraw then clips the canvas to the Path before
 * the children draw, and a null Path means no clipping.
 */
package fr.zenberel.modules.common.tile

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

class RoundedTileLayout : ConstraintLayout {

    private var topLeftRadius: Float = 0f
    private var topRightRadius: Float = 0f
    private var bottomLeftRadius: Float = 0f
    private var bottomRightRadius: Float = 0f
    /**
     * Stays null until the view is measured, and also while all four radii are zero.
     */
    private var path: Path? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Radii are in pixels, taken as Int and stored as Float, and the Path is rebuilt at once from
     * the current size.
     */
    fun applyRoundedCorners(topLeftRadius: Int, topRightRadius: Int, bottomLeftRadius: Int, bottomRightRadius: Int) {
        this.topLeftRadius = topLeftRadius.toFloat()
        this.topRightRadius = topRightRadius.toFloat()
        this.bottomLeftRadius = bottomLeftRadius.toFloat()
        this.bottomRightRadius = bottomRightRadius.toFloat()

        resetPath(width, height)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetPath(w, h)
    }

    private fun resetPath(width: Int, height: Int) {
        if (width == 0 || height == 0) {
            // Not measured yet
            this.path = null
            return
        }

        if (topLeftRadius == 0f && topRightRadius == 0f && bottomLeftRadius == 0f && bottomRightRadius == 0f) {
            // No need to instantiate a Path if we have no radius
            this.path = null
            return
        }

        // addRoundRect reads x/y radius pairs clockwise from top-left, so bottom-right comes
        // before bottom-left; for example radii 16,16,0,0 give [16,16,16,16,0,0,0,0].
        this.path = Path().apply {
            addRoundRect(
                    RectF(0f, 0f, width.toFloat(), height.toFloat()),
                    floatArrayOf(topLeftRadius, topLeftRadius,
                            topRightRadius, topRightRadius,
                            bottomRightRadius, bottomRightRadius,
                            bottomLeftRadius, bottomLeftRadius),
                    Path.Direction.CW)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Copied to a local val so the nullable var can be smart-cast.
        val path = this.path
        if (path != null) {
            // The clip applies only to what dispatchDraw draws, the children; the view's own
            // background is drawn before this.
            canvas.clipPath(path)
        }

        super.dispatchDraw(canvas)
    }

}
