/*
 * A Fresco drawee view that draws its image through the matrix of an AnimatedZoomableController
 * and lets that controller handle touch events first. setZoomableController links the two both
 * ways, so the controller can redraw this view after each change.
 */
package com.ixrilin.wishbeen.common.common.image.fresco.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

/**
 * An image view whose picture the user can move and pinch; the controller keeps the transform.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {
    private AnimatedZoomableController mController;

    public ZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
    }

    public void setZoomableController(AnimatedZoomableController controller) {
        mController = controller;
        // The controller must not be null here; it keeps this view so it can invalidate it.
        mController.setView(this);
    }

    public boolean isZoomed() {
        // The small margin above 1 keeps rounding errors from counting as zoomed.
        return mController != null && mController.getScaleFactor() > 1.01f;
    }

    public RectF getViewBound() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Applied before the drawee draws, so the whole image is moved and scaled; restoreToCount
        // undoes it for anything drawn afterward.
        if (mController != null) canvas.concat(mController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the controller does not take go to the default handling.
        if (mController != null && mController.onTouchEvent(event)) return true;
        return super.onTouchEvent(event);
    }
}
