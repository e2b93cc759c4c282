/*
 * Hands every touch event to an optional listener before the normal dispatch to this FrameLayout
 * and its children. The listener sees each event, including the ones a child later consumes. It
 * cannot block or change the dispatch, because the result always comes from the superclass.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.common.common.DefaultEventListener;

public class TouchableWrapper extends FrameLayout {

    private DefaultEventListener<MotionEvent> mListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (mListener != null) {
            mListener.onEvent(event);
        }
        // The result is always that of normal dispatch, whatever the listener does.
        return super.dispatchTouchEvent(event);
    }

    public void setOnDispatchTouchEvent(DefaultEventListener<MotionEvent> listener) {
        mListener = listener;
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
