/*
 * A two-handle slider that selects a day range from 0 to 30. The start and end buttons sit over a
 * track, with a bar stretched between their centres, and each value is shown as text. Sizes are
 * read when the window gains focus: that sets the pixel scale and redraws both handles from their
 * stored values. Values set earlier through setInitialValue are therefore redrawn once sizes are
 * known. A touch moves the start or end handle and updates its value, position and the bar width
 * together.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

public class RangeBarView extends LinearLayout {

    /**
     * The day count at the track's right end; the end label gets "+" at this value.
     */
    private static final int MAX_VALUE = 30;
    private static final int MIN_VALUE = 0;
    public View mBtnStart;
    public View mBtnEnd;
    public FrameLayout mBar;
    public FrameLayout mRangeBarBG;
    public TextView mTvStartValue;
    public TextView mTvEndValue;
    /**
     * Handle centre x positions in pixels, used for touch choice and the bar width.
     */
    public float mStartPos = 0;
    public float mEndPos = 0;

    public int mStartValue = 0;
    public int mEndValue = 0;

    /**
     * The track width in px: the view width minus half the end button.
     */
    public int mMaxWidth = 0;
    /**
     * Whole pixels per day, truncated by integer division.
     */
    public int mWidthPerDay = 0;

    public RangeBarView(Context context) {
        super(context);
        init(context);
    }

    public RangeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RangeBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public int getEndValue() {
        return mEndValue;
    }

    public int getStartValue() {
        return mStartValue;
    }

    private void drawButtons() {
        // setButtonPos recomputes both centres after each call, so the final bar reflects both
        // handles whatever the order.
        setButtonPos(mBtnEnd, mEndValue);
        setButtonPos(mBtnStart, mStartValue);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Example: view width 640 and button width 50 give mMaxWidth 615 and mWidthPerDay
            // 615/30 = 20.
            mMaxWidth = getWidth() - mBtnEnd.getWidth() / 2;
            mWidthPerDay = mMaxWidth / MAX_VALUE;

            drawButtons();
        }
    }

    public void setInitialValue(int start, int end) {
        mStartValue = start;
        mEndValue = end;

        drawButtons();
    }

    private void init(final Context aContext) {
        LayoutInflater li = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.rangeview, this);
        mBtnStart = findViewById(R.id.btn_range_start);
        mBtnEnd = findViewById(R.id.btn_range_end);
        mRangeBarBG = (FrameLayout) findViewById(R.id.rangebar_bg);
        mBar = (FrameLayout) findViewById(R.id.range_bar);
        mTvStartValue = (TextView) findViewById(R.id.tv_start_value);
        mTvEndValue = (TextView) findViewById(R.id.tv_end_value);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Stops the parent from taking the gesture while a handle is dragged;
                    // ACTION_UP gives it back.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }

                // Only down and move events change the range; other events return false.
                if (event.getAction() != MotionEvent.ACTION_DOWN &&
                        event.getAction() != MotionEvent.ACTION_MOVE) {
                    return false;
                }

                float x = event.getX();

                // ignore touches where a button would leave the view
                if (x - mBtnStart.getWidth() / 2 < 0 || x + mBtnEnd.getWidth() / 2 > v.getWidth()) {
                    return false;
                }

                // A touch left of the start button's left edge moves start, and one right of the
                // end centre moves end. Between them, the nearer handle moves.
                if (x < mBtnStart.getX()) {
                    x -= mBtnStart.getWidth() / 2;
                    setButtonValue(mBtnStart, x, event.getX());
                } else if (x > mEndPos) {
                    x -= mBtnEnd.getWidth() / 2;
                    setButtonValue(mBtnEnd, x, event.getX());
                } else {
                    // Equal distances go to the start handle. The end handle moves only when the
                    // touch is at least one day's width right of the start centre, so the end
                    // cannot be dragged onto the start.
                    if (Math.abs(x - mStartPos) > Math.abs(x - mEndPos)) {
                        x -= mBtnEnd.getWidth() / 2;

                        if (event.getX() >= mStartPos + mWidthPerDay) {
                            setButtonValue(mBtnEnd, x, event.getX());
                        } else {
                            return false;
                        }
                    } else {
                        x -= mBtnStart.getWidth() / 2;
                        setButtonValue(mBtnStart, x, event.getX());
                    }
                }

                return true;
            }
        });

    }

    private void setButtonPos(View v, int value) {
        setTextViewValue(v, value);

        // Value 0 pins the button to the left edge. MAX_VALUE places it by the end button's width,
        // with a 1dp inset.
        if (value == 0) {
            v.setX(0);
        } else if (value == MAX_VALUE) {
            int offset = Utils.getPixelFormDp(getContext(), 1f);
            v.setX(mMaxWidth - mBtnEnd.getWidth() / 2 - offset);
        } else {
            // Example: value 15, mMaxWidth 615, button 50 gives 615*15/30 = 307 in integer
            // arithmetic, then 307-25 = 282.
            v.setX(mMaxWidth * value / MAX_VALUE - v.getWidth() / 2);
        }

        // Both centres are recomputed from the buttons' actual positions.
        mStartPos = mBtnStart.getX() + mBtnStart.getWidth() / 2;
        mEndPos = mBtnEnd.getX() + mBtnEnd.getWidth() / 2;

        ViewGroup.LayoutParams lp = mBar.getLayoutParams();
        // The bar spans from the start centre to the end centre.
        lp.width = (int) (mEndPos - mStartPos);
        mBar.setLayoutParams(lp);
        mBar.setX(mStartPos);
    }

    private void setButtonValue(View v, float x, float posX) {
        // x is the button's left edge, scaled over mMaxWidth minus the button width and rounded.
        // Example: x 282 and 615-50 = 565 give 282/565*30 = 14.97, which rounds to 15.
        double f = x / (mMaxWidth - v.getWidth()) * MAX_VALUE;
        int start = (int) (f + 0.5);

        // Values above MAX_VALUE are clamped to it.
        if (start > MAX_VALUE) {
            start = MAX_VALUE;
        }
        setTextViewValue(v, start);
        v.setX(x);

        // Moving start shifts the bar's left edge to the touch x; moving end only changes the bar
        // width.
        if (v == mBtnStart) {
            mStartValue = start;
            mBar.setX(posX);
            mStartPos = posX;
        } else {
            mEndValue = start;
            mEndPos = posX;
        }

        ViewGroup.LayoutParams lp = mBar.getLayoutParams();
        lp.width = (int) (mEndPos - mStartPos);
        mBar.setLayoutParams(lp);
    }

    private void setTextViewValue(View v, int val) {
        // Labels read like "5 day(s)"; the end label at the maximum becomes "30 day(s)+".
        String text = val + " day(s)";
        if (v.equals(mBtnStart)) {
            mTvStartValue.setText(text);
        } else {
            if (val == MAX_VALUE) {
                text = text + "+";
            }
            mTvEndValue.setText(text);
        }
    }
}
