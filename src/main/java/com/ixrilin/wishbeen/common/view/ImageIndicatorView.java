/*
 * Draws a centred row of small round dots and colours one of them in full and the others in the
 * same colour at partial alpha. makeImageIndicators rebuilds the row and selects the first dot,
 * and setPosition moves the selection.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * A row of dots, one per banner, the current one filled.
 */
public class ImageIndicatorView extends LinearLayout {
    private static final int COLOR_ON = 0xFF5779BF;
    private static final int COLOR_OFF = 0x665779BF;

    public ImageIndicatorView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void makeImageIndicators(int count) {
        removeAllViews();
        // Each dot is 6 dp square with a 3 dp margin on every side, so neighbouring dots sit 6 dp
        // apart.
        int size = Utils.getPixelFormDp(getContext(), 6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            // Each dot needs its own drawable, since setPosition colours each one separately.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(dot, params);
        }
        // A count of 0 leaves the row empty, and this call then does nothing.
        setPosition(0);
    }

    public void setPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            // Every child must be a dot from makeImageIndicators for this cast to hold; a position
            // outside the row leaves every dot faded.
            dot.setSelected(i == position);
            ((GradientDrawable) dot.getBackground()).setColor(i == position ? COLOR_ON : COLOR_OFF);
        }
    }
}
