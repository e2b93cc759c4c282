/*
 * Shows the recent-keyword list built from the JSON array kept by RecentKeywordHandler, one
 * SearchListItemView row per entry with its title and an MM.dd date. Actions are not handled here:
 * a row click, a row delete and the delete-all button each forward to a listener the host supplies
 * through setListener. That listener is then expected to change the stored list and call
 * setKeywords again to rebuild the rows. The view hides itself when given an empty array.
 */
package com.ixrilin.wishbeen.common.common.search.view.sub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.DateUtils;
import com.ixrilin.wishbeen.common.view.SearchListItemView;

import java.util.Date;

public class RecentKeywordView extends FrameLayout {

    /**
     * Receives the clicked entry's JSON object, taken from the row's tag.
     */
    private DefaultEventListener<JsonNode> mOnItemClickListener;
    /**
     * Receives the row position, which matches the index RecentKeywordHandler.remove expects.
     */
    private DefaultEventListener<Integer> mOnItemDeleteListener;
    private DefaultEventListener<Void> mOnDeleteAllListener;

    private View mViewContent;
    private ViewGroup mLayoutItems;
    private View mBtnDeleteAll;

    public RecentKeywordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecentKeywordView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // With a non-null root, the inflater attaches the layout to this view and returns that
        // root. mViewContent is therefore this view itself, and hiding it hides the whole widget.
        mViewContent = LayoutInflater.from(getContext()).inflate(R.layout.view_recent_keyword, this);
        mBtnDeleteAll = findViewById(R.id.btn_delete_all);
        mLayoutItems = (ViewGroup) findViewById(R.id.layout_items);
        mLayoutItems.removeAllViewsInLayout();
        // Runs before any listener is set, so it binds nothing here; setListener calls it again
        // once the listener exists.
        setDeleteAllListener();
    }

    /**
     * Binds the delete-all button only when both the button and its listener exist, so calls from
     * init and from setListener work in either order.
     */
    private void setDeleteAllListener() {
        if (null != mBtnDeleteAll && null != mOnDeleteAllListener) {
            mBtnDeleteAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnDeleteAllListener.onEvent(null);
                }
            });
        }
    }

    public void setKeywords(ArrayNode data) {
        // Rows are rebuilt from scratch on every call, so the list mirrors the array passed in
        // last.
        mLayoutItems.removeAllViewsInLayout();
        if(data.size() == 0) {
            mViewContent.setVisibility(GONE);
            return;
        } else {
            mViewContent.setVisibility(VISIBLE);
        }

        for (int i = 0; i < data.size(); i++) {
            JsonNode node = data.get(i);
            String text = node.get(RecentKeywordHandler.TITLE).asText();
            long dateTime = node.get(RecentKeywordHandler.DATE_TIME).asLong();
            Date date = new Date(dateTime);
            String stringDate = DateUtils.getDate(getContext(), date, "MM.dd");

            SearchListItemView itemView = new SearchListItemView(getContext());
            itemView.setText(text);
            itemView.setText2(stringDate);
            // Each row's delete listener is created with its loop position i, so a delete reports
            // that entry's index in data.
            itemView.setOnDeleteListener(new DefaultEventListener<Integer>() {
                @Override
                public void onEvent(Integer index) {
                    mOnItemDeleteListener.onEvent(index);
                }
            }, i);
            // The tag carries the entry, so the shared click handler can hand the whole object to
            // the listener.
            itemView.setTag(node);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onEvent((JsonNode) v.getTag());
                }
            });
            // Every row except the last shows a separator line.
            if(i != (data.size()-1)) {
                itemView.showLine(true);
            }
            mLayoutItems.addView(itemView);
        }
    }

    public void setListener(DefaultEventListener<JsonNode> onItemClickListener,
                            DefaultEventListener<Integer> onItemDeleteListener,
                            DefaultEventListener<Void> onDeleteAllListener) {

        this.mOnItemClickListener = onItemClickListener;
        this.mOnItemDeleteListener = onItemDeleteListener;
        this.mOnDeleteAllListener = onDeleteAllListener;
        setDeleteAllListener();
    }

}
