/*
 * Shows one list row with two text lines, a bottom divider and a delete area, all inflated from
 * view_search_list_item. Each text line and the divider start hidden. Setting a text makes its
 * line visible, and showLine toggles the divider. A delete click calls the listener with the index
 * stored as the delete view's tag. The click is wired only once both the delete view and a
 * listener exist, which happens when the public setOnDeleteListener is called.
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
import com.ixrilin.wishbeen.common.common.DefaultEventListener;

/**
 * 리스트 뷰 내 아이템 뷰
 */

public class SearchListItemView extends FrameLayout {

    private TextView mTxtText;
    private TextView mTxtText2;

    private View mBottomLine;
    private View mLayoutDelete;

    private DefaultEventListener<Integer> mOnDeleteListener;
    /**
     * This is the position reported back on delete, set together with the listener.
     */
    private int mDeleteIndex;

    public SearchListItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_list_item, this);
        mTxtText = (TextView) findViewById(R.id.txt_text);
        mTxtText2 = (TextView) findViewById(R.id.txt_text2);
        mBottomLine = findViewById(R.id.layout_bottom_line);
        mLayoutDelete = findViewById(R.id.layout_delete);
        // At this point no listener is set yet, so this call does nothing.
        setOnDeleteListener();

        mTxtText.setVisibility(GONE);
        mTxtText2.setVisibility(GONE);
        mBottomLine.setVisibility(GONE);
    }

    private void setOnDeleteListener() {
        // The delete view may be missing from the layout, and then no click handler is attached.
        if (mLayoutDelete != null && mOnDeleteListener != null) {
            // The index is boxed into the tag and read back on click, so a later call with a new
            // index replaces what the click reports.
            mLayoutDelete.setTag(mDeleteIndex);
            mLayoutDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnDeleteListener.onEvent((Integer)view.getTag());
                }
            });
        }
    }

    public String getText() {
        return this.mTxtText.getText().toString();
    }

    public void setText(String text) {
        this.mTxtText.setText(text);
        // The line is shown even for a null or empty text, so a missing XML attribute still leaves
        // an empty visible line.
        this.mTxtText.setVisibility(VISIBLE);
    }

    public void setText2(String text) {
        this.mTxtText2.setText(text);
        this.mTxtText2.setVisibility(VISIBLE);
    }

    public void showLine(boolean isShow) {
        if (isShow){
            this.mBottomLine.setVisibility(VISIBLE);
        } else {
            this.mBottomLine.setVisibility(GONE);
        }
    }

    public SearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        // In the ListItemView styleable, index 2 feeds the first line, index 0 the second line and
        // index 1 the divider flag, which defaults to false.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItemView);

        try {
            String text = a.getString(2);
            String text2 = a.getString(0);
            boolean isShow = a.getBoolean(1, false);
            setText(text);
            setText2(text2);
            showLine(isShow);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    public void setOnDeleteListener(DefaultEventListener<Integer> listener, int deleteIndex) {
        mOnDeleteListener = listener;
        mDeleteIndex = deleteIndex;
        setOnDeleteListener();
    }
}
