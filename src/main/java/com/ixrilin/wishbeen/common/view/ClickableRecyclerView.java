/*
 * Reports taps on empty space inside a list: a touch that goes down and comes up where no child
 * item lies calls the outside-click listener. Every event still goes on to normal RecyclerView
 * dispatch.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ClickableRecyclerView extends RecyclerView {

    private View.OnClickListener mListener;
    public boolean isTouchedDown = false;

    public ClickableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // 아이템이 없는 빈 영역을 누르고 뗐을 때만 바깥 클릭으로 처리
        if (findChildViewUnder(event.getX(), event.getY()) == null) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                isTouchedDown = true;

            } else if (isTouchedDown && event.getAction() == MotionEvent.ACTION_UP) {

                isTouchedDown = false;
                if (mListener != null) {
                    mListener.onClick(this);
                }

            }

        } else {

            // A release over an item clears the flag, so a press that starts on empty space and
            // ends on an item is not a click.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                isTouchedDown = false;
            }

        }

        return super.dispatchTouchEvent(event);

    }

    public void setOnOutsideClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

}
