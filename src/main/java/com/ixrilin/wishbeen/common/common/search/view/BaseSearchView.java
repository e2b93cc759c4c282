package com.ixrilin.wishbeen.common.common.search.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.search.view.sub.RecentKeywordHandler;
import com.ixrilin.wishbeen.common.common.search.view.sub.RecentKeywordView;

/**
 * A page of the search screen for one kind of thing (places, spots, plans, users, tags). It keeps
 * the recent keywords of its kind in its own file, and hands each result to the screen.
 */
public abstract class BaseSearchView extends BaseView {
    private static final int MAX_RECENT_KEYWORDS = 10;

    /**
     * Told of a result: the kind of search, the keyword, what it stands for, and how it was picked
     * (0 a suggestion, 1 a recent keyword or a fixed item, 2 typed in).
     */
    public interface OnSearchResultListener {
        void onResult(int searchType, String keyword, String result, int type);
    }

    protected OnSearchResultListener mListener;
    private RecentKeywordView mRecentKeywordView;

    public BaseSearchView(Context context) {
        super(context);
    }

    public BaseSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract String getFileName();

    public abstract int getResHint();

    public abstract int getSearchType();

    public abstract void search(String keyword);

    public abstract void result(String keyword);

    public abstract boolean isSearching();

    public void setOnSearchResultListener(OnSearchResultListener listener) {
        mListener = listener;
    }

    /**
     * Shows the recent keywords of this kind, under the page's own views.
     */
    public void setRecentKeywords() {
        if (mRecentKeywordView == null) {
            mRecentKeywordView = new RecentKeywordView(getContext());
            addView(mRecentKeywordView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mRecentKeywordView.setListener(new DefaultEventListener<JsonNode>() {
                @Override
                public void onEvent(JsonNode keyword) {
                    addKeywordAndResult(keyword.get(RecentKeywordHandler.KEYWORD).asText(),
                            keyword.get(RecentKeywordHandler.TITLE).asText(), 1);
                }
            }, new DefaultEventListener<Integer>() {
                @Override
                public void onEvent(Integer index) {
                    RecentKeywordHandler.remove(getFileName(), index);
                    setRecentKeywords();
                }
            }, new DefaultEventListener<Void>() {
                @Override
                public void onEvent(Void data) {
                    RecentKeywordHandler.removeAll(getFileName());
                    setRecentKeywords();
                }
            });
        }
        mRecentKeywordView.setKeywords(RecentKeywordHandler.getNodeKeywords(getFileName()));
    }

    /**
     * Keeps the keyword among the recent ones and hands the result to the screen. False when there
     * is no keyword or nobody to hand it to.
     */
    public boolean addKeywordAndResult(String keyword, String result, int type) {
        if (keyword == null || keyword.trim().isEmpty()) return false;
        RecentKeywordHandler.addKeyword(getFileName(), keyword, result, MAX_RECENT_KEYWORDS);
        setRecentKeywords();
        if (mListener == null) return false;
        mListener.onResult(getSearchType(), keyword, result, type);
        return true;
    }
}
