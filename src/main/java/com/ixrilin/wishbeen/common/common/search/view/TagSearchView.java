/*
 * Tag search view that fills a grid with one button per post tag, taking the tag type from the
 * host intent's "tagType" extra. A tap on a tag reports it directly through mListener.onResult
 * with type 1, while a submitted keyword goes through addKeywordAndResult with type 2. It sends no
 * request while typing and never reports a search in progress.
 */
package com.ixrilin.wishbeen.common.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.view.FitGridLayout;
import com.ixrilin.wishbeen.common.view.GridDefaultItemView;

/**
 * tag 검색
 */
public class TagSearchView extends BaseSearchView {
    /**
     * Path returned by getFileName; tag search keeps its own Constants entry.
     */
    private static final String mTarget = Constants.PATH_INTERNAL_FILE_RECENT_KEYWORD_TAG;

    /*****************************************************************
     * Constructor and Initializer

     *****************************************************************/

    public TagSearchView(Context context) {
        super(context);
        init();
    }

    public TagSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // 초기화
    private void init() {
        // inflate
        LayoutInflater.from(getContext()).inflate(R.layout.view_tag_search, this, true);

        // 최근 키워드
        setRecentKeywords();

        // tagType
        int tagListId = ((Activity) getContext()).getIntent().getIntExtra("tagType", -1);

        // create View
        GridLayout gridLayout = (FitGridLayout) findViewById(R.id.layout_cities);
        // Empties the grid before the tag buttons are added; the view is cast to FitGridLayout but
        // used as a plain GridLayout.
        gridLayout.removeAllViewsInLayout();

        // A missing "tagType" extra gives -1, which is passed to getPostTagsInType as is; the
        // context must be an Activity to read the intent.
        ArrayNode itemReader = Initializer.getInstance().postTags.getPostTagsInType(tagListId);

        for (int i = 0; i < itemReader.size(); i++) {
            GridDefaultItemView itemView = new GridDefaultItemView(getContext());
            // The tag text becomes both the label and the view tag, and the click handler reads it
            // back from the view tag.
            String keyword = itemReader.get(i).asText();

            // set data
            itemView.setTag(keyword);
            itemView.setText(keyword);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String str = (String) v.getTag();
                    // A tag tap calls the listener directly instead of going through
                    // addKeywordAndResult; mListener must be set before any tag is tapped.
                    mListener.onResult(getSearchType(), str, str, 1);
                }
            });

            gridLayout.addView(itemView);
        }
    }

    /*****************************************************************
     * Overriding

     *****************************************************************/

    /** File 이름 [필수] */
    public String getFileName() { return mTarget; }

    /** hint 리소스 ID [필수] */
    public int getResHint() { return R.string.message_124; }

    /** Search type [필수] Activity에서 검색을 위한 구분자. */
    public int getSearchType() { return 6; }


    /** request */
    public void search(final String keyword) {

    }

    /** result */
    public void result(String keyword) {
        addKeywordAndResult(keyword, keyword, 2);
    }

    /** 현재 검색 중인지 여부 */
    @Override
    public boolean isSearching() {
        return false;
    }
}
