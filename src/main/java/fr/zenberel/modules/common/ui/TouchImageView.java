/*
 * Shows a picture fitted and centred in the view and lets the user pinch to zoom between 1x and 4x
 * and drag to move it. Two matrices hold the state: fitMatrix is rebuilt from the picture and view
 * sizes whenever either changes, and zoomMatrix collects the gestures. Each touch goes to a scale
 * detector and a scroll detector, which edit zoomMatrix and then call applyMatrix. applyMatrix
 * multiplies the two matrices, pulls the picture back into place, and sets the result on the view.
 */
package fr.zenberel.modules.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView showing its picture fitted and centred, that the user can zoom in by pinching and
 * then move by dragging. While zoomed in, the parent (e.g. a ViewPager) does not take the drags.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Upper bound of the user zoom, relative to the fitted size; the lower bound 1 is the fitted
     * size itself.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * Fits the picture in the view.
     */
    private final Matrix fitMatrix = new Matrix();
    /**
     * User zoom and move, applied after fitMatrix.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Product of fitMatrix then zoomMatrix, handed to the view on each update.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF bounds = new RectF();
    /**
     * Scratch buffers reused on every gesture event so no objects are allocated while touching.
     */
    private final float[] values = new float[9];

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                final float zoom = getZoom();
                // Clamps the new zoom rather than the step: at zoom 3 with a scale factor of 2, 6
                // becomes 4, so the matrix is scaled by 4/3 around the fingers' focus point.
                final float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                zoomMatrix.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are previous minus current position, so they are negated to
                // make the picture follow the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the matrices exist.
        if (zoomMatrix != null) {
            // A new picture starts fitted, with any earlier zoom dropped.
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is rebuilt and the user zoom is dropped.
        resetZoom();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed in the parent must not steal drags; at 1x it may intercept them again,
            // for example to page.
            getParent().requestDisallowInterceptTouchEvent(getZoom() > 1f);
        }
        // Always consuming keeps the rest of the gesture coming to this view.
        return true;
    }

    private void resetZoom() {
        zoomMatrix.reset();
        fitMatrix.reset();
        final Drawable drawable = getDrawable();
        // A drawable with no intrinsic size, for example a plain colour, keeps an identity
        // fitMatrix.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getZoom() {
        zoomMatrix.getValues(values);
        // Only uniform scales and translations ever reach zoomMatrix, so its x scale is the
        // current zoom.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Shows the picture through both matrices, after moving it so that it is centred along a side
     * shorter than the view and leaves no empty border along a longer one.
     */
    private void applyMatrix() {
        drawMatrix.set(fitMatrix);
        drawMatrix.postConcat(zoomMatrix);
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
            final float dx = correction(bounds.left, bounds.right, getWidth());
            final float dy = correction(bounds.top, bounds.bottom, getHeight());
            // The correction is also stored in zoomMatrix so the next gesture starts from the
            // pulled-back position, and added to drawMatrix so it need not be rebuilt.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private static float correction(float start, float end, int size) {
        // If the picture is no longer than the view it is centred: for a 600-wide picture at
        // 100..700 in a 1000-wide view, (1000 - 600) / 2 - 100 = 100 moves it to 200..800.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // A longer picture leaving a gap at the start moves back by that gap, and one leaving a
        // gap at the end, such as -1100..900 in a 1000-wide view, moves forward by 1000 - 900 =
        // 100.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
