/*
 * A filter menu button that inflates btn_filter_menu into itself and keeps its own checked flag.
 * setChecked writes that flag, marks the background image selected to match, and picks one of two
 * text colors resolved once in init. All three constructors share init.
 */
package com.ixrilin.wishbeen.common.view.roboto;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrilin.wishbeen.R;

public class RobotoFilterButton extends FrameLayout {
    /**
     * Starts false, but init does not call setChecked, so the views show the layout's own defaults
     * until the first setChecked call. Writing this public field directly skips the visual update.
     */
    public boolean mIschecked = false;

    public int mColorSelected;
    public int mColorNormal;

    public ImageView mIvBackground;
    public RobotoTextView mTvBtnName;

    public RobotoFilterButton(Context context) {
        super(context);
        init(context);
    }

    public RobotoFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RobotoFilterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.btn_filter_menu, this);

        mIvBackground = findViewById(R.id.iv_background);
        mTvBtnName = findViewById(R.id.tv_btn_name);

        // default_enable colors checked text and default_disable colors unchecked text.
        mColorSelected = ContextCompat.getColor(getContext(), R.color.default_enable);
        mColorNormal = ContextCompat.getColor(getContext(), R.color.default_disable);
    }

    public boolean isChecked() {
        return mIschecked;
    }

    public void setChecked(boolean checked) {
        mIschecked = checked;

        mIvBackground.setSelected(mIschecked);

        if (mIschecked) {
            mTvBtnName.setTextColor(mColorSelected);
        } else {
            mTvBtnName.setTextColor(mColorNormal);
        }
    }

    public void setText(CharSequence text) {
        mTvBtnName.setText(text);
    }

    public void setText(int resId) {
        mTvBtnName.setText(resId);
    }
}
