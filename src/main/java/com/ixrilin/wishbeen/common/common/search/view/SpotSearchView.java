/*
 * Spot search view with autocomplete. A non-blank keyword shows a placeholder row and asks
 * AutoComplete.Spot for matches, which replace the placeholder; an empty reply hides the list. A
 * submitted keyword goes through addKeywordAndResult with type 2, unless the host intent marks the
 * RecommendActivity "_1" screen. The list is hidden whenever that call returns true. List
 * visibility is the search state that isSearching reads. The host must be an Activity, and a
 * BaseActivity once a request is made.
 */
package com.ixrilin.wishbeen.common.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.search.view.sub.SearchAdapter;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.requester.AutoComplete;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.view.ClickableRecyclerView;

import java.util.HashMap;
import java.util.UUID;

/**
 * 스팟 검색 (자동 완성)
 */
public class SpotSearchView extends BaseSearchView {
    /**
     * Path returned by getFileName; spot search has its own Constants entry for its recent
     * keywords.
     */
    private static final String mTarget = Constants.PATH_INTERNAL_FILE_RECENT_KEYWORD_SPOT;

    /* View */
    private ClickableRecyclerView mListContent;

    /* etc */
    private SearchAdapter mSearchAdapter;

    /*****************************************************************
     * Constructor

     *****************************************************************/

    public SpotSearchView(Context context) {
        super(context);
        init();
    }

    public SpotSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** 초기화 */
    private void init() {
        // inflate
        LayoutInflater.from(getContext()).inflate(R.layout.view_simple_search, this, true);
        // view 할당
        mListContent = findViewById(R.id.listView1);

        // RecyclerView 설정
        LinearLayoutManager layoutManager = new ExtLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListContent.setLayoutManager(layoutManager);
        // A tap outside the list closes the suggestions without recording anything.
        mListContent.setOnOutsideClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSuggestionList();
            }
        });

        // SearchAdapter 설정
        mSearchAdapter = new SearchAdapter("name");

        mSearchAdapter.setOnItemClickListener(new DefaultEventListener<JsonNode>() {
            @Override
            public void onEvent(JsonNode data) {
                data.get("id").asText();
                data.get("name").asText();

                ((Activity)getContext()).getIntent();
            }
        });

        mListContent.setAdapter(mSearchAdapter);

        // 최근 키워드
        setRecentKeywords();
    }

    /** 스팟 목록 요청 */
    private void requestSpot(String keyword) {
        // 로딩 목록
        mSearchAdapter.clearAll();
        // The clearAll drops old suggestions, then an empty ObjectNode is added as the footer
        // placeholder shown while the request is pending.
        mSearchAdapter.addFooterItem(new ObjectMapper().createObjectNode());
        mSearchAdapter.notifyDataSetChanged();
        showSuggestionList();

        // request
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(AutoComplete.Spot.PARAM_TEXT, keyword);

        // Requires the context to be a BaseActivity, otherwise the cast throws ClassCastException.
        new AutoComplete.Spot((BaseActivity) getContext(), params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response res) {
                // 결과가 없으면 목록을 숨긴다.
                if (res.nodeData.size() == 0) {
                    // With no matches the list is hidden, so isSearching becomes false and the
                    // placeholder disappears.
                    hideSuggestionList();
                    return;
                }

                // The second clearAll removes the placeholder footer before the results go in;
                // nodeData is cast to ArrayNode.
                mSearchAdapter.clearAll();
                mSearchAdapter.addBodyItems((ArrayNode) res.nodeData);
                mSearchAdapter.notifyDataSetChanged();
            }
        });
    }

    /** 자동 완성 목록을 보여준다. */
    private void showSuggestionList() {
        mListContent.setVisibility(VISIBLE);
    }

    /** 자동 완성 목록을 숨긴다. */
    private void hideSuggestionList() {
        mListContent.setVisibility(GONE);
    }

    /*****************************************************************
     * Overriding

     *****************************************************************/

    /** File 이름 [필수] */
    public String getFileName() {
        return mTarget;
    }
    /** hint 리소스 ID [필수] */
    public int getResHint() { return R.string.message_011; }
    /** Search type [필수] Activity에서 검색을 위한 구분자. */
    public int getSearchType() { return 3; }


    /** request */
    public void search(final String keyword) {
        // Whitespace-only input only hides the list. For example, "  " trims to "" and no request
        // is made, while " ab " is sent with its spaces. A null keyword throws.
        if(keyword.trim().equals("")) {
            hideSuggestionList();
        } else {
            requestSpot(keyword);
        }
    }

    /** result */
    public void result(String keyword) {
        // RecommendActivity 의 "_1" 화면에서는 결과를 처리하지 않는다.
        if ((RecommendActivity.class.getSimpleName() + "_1").equals(
                ((Activity) getContext()).getIntent().getSerializableExtra("screen_type"))) {
            // A screen_type of the simple name plus "_1", that is "RecommendActivity_1", stops
            // here without recording anything. A missing extra is null, fails equals and falls
            // through to record the keyword.
            return;
        }

        addKeywordAndResult(keyword, keyword, 2);
    }

    /** 결과 핸들링 */
    @Override
    public boolean addKeywordAndResult(String keyword, String result, int type) {
        // The base handling runs first; the list is hidden only when it reports true, and that
        // flag is returned unchanged.
        boolean isWorking = super.addKeywordAndResult(keyword, result, type);
        if(isWorking) hideSuggestionList();
        return isWorking;
    }

    /** 현재 검색 중인지 여부 */
    @Override
    public boolean isSearching() {
        // Visible covers both the loading placeholder and shown results.
        return mListContent.getVisibility() == VISIBLE;
    }
}
