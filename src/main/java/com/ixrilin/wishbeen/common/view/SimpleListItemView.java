/*
 * Shows one list row with a single text line and a bottom divider, both inflated from
 * view_simple_list_item. Both pieces start hidden until set. The theme's selectable background is
 * drawn as a foreground, so taps give touch feedback over the content. The XML constructor reads
 * the ListItemView styleable: index 2 is the text and index 1 is the divider flag.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

/**
 * 리스트 뷰 내 아이템 뷰
 */

public class SimpleListItemView extends FrameLayout {

    private TextView mTxtText;

    private View mBottomLine;

    public SimpleListItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_simple_list_item, this);
        // A foreground is drawn above the child views, so the feedback stays visible over the
        // text.
        setForeground(getSelectedItemDrawable());
        mTxtText = (TextView) findViewById(R.id.txt_text);
        mBottomLine = findViewById(R.id.layout_bottom_line);

        mTxtText.setVisibility(GONE);
        mBottomLine.setVisibility(GONE);
    }

    public Drawable getSelectedItemDrawable() {
        int[] attrs = new int[] { R.attr.selectableItemBackground };
        // This resolves the attribute against the current theme, and the array is recycled before
        // the drawable is returned.
        TypedArray ta = getContext().obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        return drawableFromTheme;
    }

    public String getText() {
        return this.mTxtText.getText().toString();
    }

    public void setText(String text) {
        this.mTxtText.setText(text);
        this.mTxtText.setVisibility(VISIBLE);
    }

    public void showLine(boolean isShow) {
        if (isShow){
            this.mBottomLine.setVisibility(VISIBLE);
        } else {
            this.mBottomLine.setVisibility(GONE);
        }
    }

    public SimpleListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItemView);

        try {
            String text = a.getString(2);
            boolean isShow = a.getBoolean(1, false);
            // The text is made visible even when the attribute is absent and the value is null.
            setText(text);
            showLine(isShow);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
    }
}
