/*
 * Shows the comments of one or more social posts in a sliding panel over a dimmed background. The
 * post ids arrive as a JSON array string in the KEY_SOCIAL_IDS extra. SocialHelper fetches the
 * counts and comments page by page and reports back through mOnLoadFinishedListener, which appends
 * each page to the adapter and shows the total comment count. A footer item marks that more pages
 * exist, and scrolling to the end asks the helper for the next page only while that footer is
 * present. Tapping the dimmed area or the close button closes the panel.
 */
package com.ixrilin.wishbeen.common.common.social;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class SocialCommentListActivity extends BaseActivity {

    /**
     * Intent extra key; its value must be a JSON array of post ids, passed as a string.
     */
    public static String KEY_SOCIAL_IDS = "KEY_SOCIAL_IDS";

    /**
     * Number of comments delivered per page: 20 on the first load and up to 20 more on each scroll
     * to the end.
     */
    public static int PAGE_ITEM_CNT = 20;

    private SocialHelper mSocialHelper;
    private SocialCommentAdapter mAdapter;
    private TextView mTvCommentCount;
    private SocialHelper.OnLoadFinishedListener mOnLoadFinishedListener = new SocialHelper.OnLoadFinishedListener() {
        @Override
        public void onLoadComments(List<SocialHelper.SocialComment> list) {
            // The old loading footer is dropped before the new page is appended, so the footer
            // stays below the last comment.
            mAdapter.clearFooterItems();
            mAdapter.addBodyItems(list);
            // The footer is added again only when more comments remain, and its presence also
            // gates the load-more scroll handler.
            if (mSocialHelper.hasMoreComments()) {
                mAdapter.addFooterItem(new Object());
            }
            mAdapter.notifyDataSetChangedWithAnimation();
            hideLoadingView();
        }

        @Override
        public void onLoadOverView(SocialHelper.SocialCommentOverview socialComment) {
            // The US number format groups thousands, so 12345 comments shows as 12,345.
            String strHeartCount = String.format("%s",
                    NumberFormat.getNumberInstance(Locale.US).format(socialComment.commentsCount));
            mTvCommentCount.setText(strHeartCount);
        }
    };


    @Override
    public void finish() {
        super.finish();
        // the dim layer is missing when finishing before the content view is set
        View layoutDimm = findViewById(R.id.layout_dimm);
        if (null != layoutDimm) {
            layoutDimm.setAlpha(0);
        }

        // Uses the same slide animation pair as on open.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

        String strPostids = getIntent().getStringExtra(KEY_SOCIAL_IDS);
        if (null != strPostids) {
            ArrayNode idArrayNode = (ArrayNode) JsonUtils.stringToJsonNode(strPostids);
            mSocialHelper = new SocialHelper(this);
            // Loaded pages and counts come back through mOnLoadFinishedListener, which writes into
            // mAdapter and mTvCommentCount, both assigned further down in this method.
            mSocialHelper.requestData(idArrayNode, PAGE_ITEM_CNT, mOnLoadFinishedListener);
        } else {
            finish();
        }

        setContentView(R.layout.activity_social_comment_list);

        // The dim layer starts transparent and fades in over 500 ms.
        findViewById(R.id.layout_dimm).setAlpha(0);
        findViewById(R.id.layout_dimm).animate().alpha(1).setDuration(500).start();


        findViewById(R.id.layout_dimm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvCommentCount = (TextView) findViewById(R.id.tv_comments);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_content);
        ExtLinearLayoutManager llm = new ExtLinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(llm, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {

                // Asks for more only while a footer item is present, that is, while the helper
                // last reported that more comments exist.
                if (mAdapter.getFooterItems().size() > 0) {
                    mSocialHelper.requestMoreComments();
                }
            }
        }));

        mAdapter = new SocialCommentAdapter();
        recyclerView.setAdapter(mAdapter);

        // The loading view stays until the first page arrives and onLoadComments hides it.
        showLoadingView(true);
    }
}
