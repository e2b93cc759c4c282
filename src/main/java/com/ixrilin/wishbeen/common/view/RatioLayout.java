/*
 * Keeps one side of a FrameLayout tied to the other by a ratio read from XML. When the orientation
 * attribute is "vertical", the width is the given height times the ratio. Otherwise the height is
 * the given width times the ratio. The derived side is then passed to the frame as an exact size.
 * With the one-argument constructor, the ratio stays 0 and the orientation stays null, so the
 * height becomes 0.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;

/**
 * 비율을 유지하고 한쪽을 맞추기 위한 레이아웃
 */

public class RatioLayout extends FrameLayout {

    private float ratio;
    private String fixedOrientation;

    public RatioLayout(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if ("vertical".equals(fixedOrientation)) {
            // The cast truncates the result, e.g. a height of 300 with a ratio of 1.5 gives a
            // width of 450, and a ratio of 0.333 gives 99.
            int newWidth = (int) (MeasureSpec.getSize(heightMeasureSpec) * ratio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
        } else {
            // Any orientation other than "vertical", including null, lands here, e.g. a width of
            // 400 with a ratio of 0.75 gives an exact height of 300.
            int newHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        fixedOrientation = a.getString(0);
        ratio = a.getFloat(1, -1);
        // An empty value becomes "horizontal", while a missing attribute stays null, and both take
        // the height branch in onMeasure.
        if ("".equals(fixedOrientation)) {
            fixedOrientation = "horizontal";
        }

        a.recycle();
    }
}
