/*
 * A VisibleLayout holding one centered white-on-accent TextView that reads the comments label
 * followed by a count. The count starts at 0, and setData replaces the text.
 */
package com.ixrilin.wishbeen.common.plan.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * The button that opens a plan's comments, with their count on it.
 */
public class CommentButton extends VisibleLayout {
    private final TextView mTxtCount;

    /**
     * Delegates with null attributes, so both constructors build the same child view.
     */
    public CommentButton(Context context) {
        this(context, null);
    }

    public CommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTxtCount = new TextView(context);
        mTxtCount.setGravity(Gravity.CENTER);
        mTxtCount.setTextColor(getResources().getColor(R.color.white));
        mTxtCount.setBackgroundColor(getResources().getColor(R.color.default_enable));
        int padding = Utils.getPixelFormDp(context, 10);
        mTxtCount.setPadding(padding, padding, padding, padding);
        addView(mTxtCount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Shows a count of 0 until the first setData call.
        setData(0);
    }

    /**
     * Joins the social_comments string, a space and the number; for example, 12 gives the label
     * followed by " 12".
     */
    public void setData(int commentCount) {
        mTxtCount.setText(getResources().getString(R.string.social_comments) + " " + commentCount);
    }
}
