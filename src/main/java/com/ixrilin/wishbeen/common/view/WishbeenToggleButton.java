/*
 * A toggle control built from an inflated layout whose TextView with id txt_text keeps the checked
 * state as its activated flag. Both constructors inflate through setResLayoutId, which attaches a
 * click handler to that text view when isClickable is true. Each click flips the flag and then
 * calls the listener stored by setOnClickListener, passing this view. performClick and callOnClick
 * forward to the text view, so clicks made in code take the same path.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class WishbeenToggleButton extends FrameLayout {
    private TextView mTxtText;

    private View.OnClickListener mOnClickListener;

    /**
     * Read only inside setResLayoutId, so changing it after inflation neither adds nor removes the
     * click handler.
     */
    public boolean isClickable = true;

    public WishbeenToggleButton(Context context, int resLayoutId) {
        super(context);
        setResLayoutId(resLayoutId);
    }

    public WishbeenToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WishbeenToggleButton);

        try {
            // Styleable index 1 is read as the layout resource, index 2 as the label text, and
            // index 0 as the initial checked flag, which defaults to false.
            int resLayoutId = typedArray.getResourceId(1, -1);
            String text = typedArray.getString(2);
            boolean checked = typedArray.getBoolean(0, false);

            // Read before setResLayoutId, so android:clickable="false" in XML stops the click
            // handler from being attached.
            isClickable = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "clickable", true);

            setResLayoutId(resLayoutId);
            setText(text);
            setChecked(checked);
        } catch (Exception e) {
            throw new IllegalStateException("WishbeenToggleButton could not be set up from its attributes", e);
        } finally {
            typedArray.recycle();
        }
    }

    private void setResLayoutId(int resId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(resId, this);

        // Every other method dereferences this field, so the inflated layout must contain a
        // TextView with id txt_text.
        mTxtText = (TextView) findViewById(R.id.txt_text);

        if (isClickable) {
            mTxtText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(!isChecked());

                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(WishbeenToggleButton.this);
                    }
                }
            });
        }
    }

    @Override
    public boolean isActivated() {
        // Shares the text view's activated flag with isChecked, so activated and checked are one
        // state.
        return mTxtText.isActivated();
    }

    @Override
    public void setActivated(boolean isActivated) {
        mTxtText.setActivated(isActivated);
    }

    public boolean isChecked() {
        return mTxtText.isActivated();
    }

    public void setChecked(boolean checked) {
        mTxtText.setActivated(checked);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Stored rather than registered on this frame, because the text view's handler calls it
        // after toggling and so passes on the new state.
        mOnClickListener = onClickListener;
    }

    @Override
    public boolean performClick() {
        return mTxtText.performClick();
    }

    @Override
    public boolean callOnClick() {
        return mTxtText.callOnClick();
    }

    public void setText(String text) {
        mTxtText.setText(text);
    }
}
