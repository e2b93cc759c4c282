/*
 * Keyword-only search view that inflates the shared simple search layout and runs the base
 * recent-keyword setup. Each submitted keyword goes straight to addKeywordAndResult with type 2.
 * It sends no request while the user types and never reports a search in progress.
 */
package com.ixrilin.wishbeen.common.common.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.constants.Constants;

/**
 * 여행 검색
 */
public class PlanSearchView extends BaseSearchView {
    /**
     * Path returned by getFileName for the base class; plan search has its own Constants entry,
     * separate from the other search views.
     */
    private static final String mTarget = Constants.PATH_INTERNAL_FILE_RECENT_KEYWORD_PLAN;

    /*****************************************************************
     * Constructor

     *****************************************************************/
    public PlanSearchView(Context context) {
        super(context);
        init();
    }

    public PlanSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the layout is inflated before setRecentKeywords runs,
     * whichever constructor is used.
     */
    private void init() {
        // inflate
        LayoutInflater.from(getContext()).inflate(R.layout.view_simple_search, this, true);

        // 최근 키워드
        setRecentKeywords();
    }

    /*****************************************************************
     * Overrive

     *****************************************************************/

    /** File 이름 [필수] */
    public String getFileName() { return mTarget; }
    /** hint 리소스 ID [필수] */
    public int getResHint() { return R.string.message_051; }
    /** Search type [필수] Activity에서 검색을 위한 구분자. */
    public int getSearchType() { return 4; }


    /** request */
    public void search(final String keyword) {

    }

    /** result */
    public void result(String keyword) {
        // The typed keyword serves as both the keyword and the result, with type 2 on this submit
        // path.
        addKeywordAndResult(keyword, keyword, 2);
    }

    /** 현재 검색 중인지 여부 */
    @Override
    public boolean isSearching() {
        return false;
    }
}
