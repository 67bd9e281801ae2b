/*
 * Shows a drawable under a MATRIX scale type. applyMatrix rebuilds the image matrix from a
 * fit-to-view transform followed by the zoom field, which holds only the user's scale and pan. A
 * GestureDetector turns double taps into setZoomed, drags into pans of zoom, and downward flings
 * into onDismiss. Size changes and new drawables reapply the matrix, and a new drawable also
 * resets to unzoomed.
 */
package com.altero.pugpigbolt.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.altero.pugpigbolt.util.IRunnableWith;

/**
 * An image fitted into the view. A double tap zooms in to ZOOM around the tap (then a drag pans)
 * or back out; a downward fling while not zoomed dismisses.
 */
public class ZoomImageView extends AppCompatImageView {
    private static final float ZOOM = 2.5f;

    /**
     * Applied after the fit: identity when not zoomed, otherwise a ZOOM scale about the tap plus
     * pans and the edge corrections added by applyMatrix.
     */
    private final Matrix zoom = new Matrix();
    private final GestureDetector detector;
    private boolean zoomed;
    private IRunnableWith<Boolean> onZoomChanged;
    private Runnable onDismiss;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down must be claimed, as without it the view gets no later events of the
                // gesture and no double tap or drag is seen.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoomed(!zoomed, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!zoomed) return false;
                // dx and dy are the distance scrolled since the last event, positive when the
                // finger moves left or up, so they are negated to move the image with the finger.
                zoom.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Dismisses only on an unzoomed fling whose downward speed exceeds its sideways
                // speed; an upward fling has a negative vy and fails vy <= |vx|.
                if (zoomed || vy <= Math.abs(vx) || onDismiss == null) return false;
                onDismiss.run();
                return true;
            }
        });
    }

    public void setOnZoomChanged(IRunnableWith<Boolean> onZoomChanged) {
        this.onZoomChanged = onZoomChanged;
    }

    public void setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the super constructor too, before the fields exist.
        if (zoom != null) {
            // A new image always starts unzoomed, and onZoomChanged hears it if it was zoomed.
            setZoomed(false, 0, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    private void setZoomed(boolean zoomIn, float x, float y) {
        zoom.reset();
        if (zoomIn) {
            // Scaling about (x, y) keeps the tapped point still: for a tap at (100, 200), that
            // point stays put and (140, 200) moves to (200, 200).
            zoom.setScale(ZOOM, ZOOM, x, y);
        }
        applyMatrix();
        // The listener hears only real changes, so unzooming an image that is not zoomed stays
        // silent.
        if (zoomIn != zoomed) {
            zoomed = zoomIn;
            if (onZoomChanged != null) {
                onZoomChanged.run(zoomed);
            }
        }
    }

    /**
     * Fits the image, applies the zoom and keeps the zoomed image over the whole view (centred
     * along a side where it is smaller).
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        // The fit needs a drawable and a laid-out size; onSizeChanged calls again once the size is
        // known.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) return;
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        // CENTER scales uniformly to fit and centres: a 1000x500 image in a 500x500 view becomes
        // 500x250 with its top at 125.
        matrix.setRectToRect(image, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoom);
        // image now holds where the drawable lands in the view.
        matrix.mapRect(image);
        // A side no larger than the view is centred; a larger one shifts only when one of its
        // edges has come inside the view.
        float dx = image.width() <= getWidth() ? (getWidth() - image.width()) / 2 - image.left
                : clampShift(image.left, image.right, getWidth());
        float dy = image.height() <= getHeight() ? (getHeight() - image.height()) / 2 - image.top
                : clampShift(image.top, image.bottom, getHeight());
        // The correction goes into zoom too, so later pans start from the clamped position and
        // cannot drift past the edges.
        zoom.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /** The shift that brings an oversized side's edges to cover 0..size. */
    private static float clampShift(float start, float end, float size) {
        // Example with size 500: edges at 20..1270 give -20, edges at -800..450 give 50, and edges
        // at -100..1150 give 0.
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
