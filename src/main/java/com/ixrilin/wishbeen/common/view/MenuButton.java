/*
 * Builds a menu row in code: one text view that takes the free width and a second one, in another
 * colour, for the value at the right end. setValue fills both and hides the value view when there
 * is no value, and getText reads the row's text back.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * A row of a menu: its text, and a value at its right end when there is one.
 */
public class MenuButton extends LinearLayout {
    private final TextView mTxtText;
    private final TextView mTxtValue;

    public MenuButton(Context context) {
        // Chaining to the two-argument constructor keeps the building of the children in one
        // place.
        this(context, null);
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Clickable so that the row itself takes touches.
        setClickable(true);
        int padding = Utils.getPixelFormDp(context, 16);
        setPadding(padding, padding, padding, padding);
        mTxtText = new TextView(context);
        mTxtText.setTextColor(getResources().getColor(R.color.font_default));
        // Width 0 with weight 1 lets the text take all the width the value leaves, which pushes
        // the value to the right end.
        addView(mTxtText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mTxtValue = new TextView(context);
        mTxtValue.setTextColor(getResources().getColor(R.color.font_default_02));
        addView(mTxtValue, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setValue(String text, String value) {
        mTxtText.setText(text);
        mTxtValue.setText(value);
        // GONE, so a null value takes no space; an empty string keeps the value view visible but
        // blank.
        mTxtValue.setVisibility(value == null ? GONE : VISIBLE);
    }

    public CharSequence getText() {
        return mTxtText.getText();
    }
}
