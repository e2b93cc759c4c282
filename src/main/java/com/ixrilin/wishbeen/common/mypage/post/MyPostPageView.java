/*
 * Lists the posts written by the page owner, newest first, and loads more pages as the user
 * scrolls. init fixes the query (author, sort, duration) in mPostParam and sets up a vertical
 * RecyclerView with two scroll listeners: one loads more posts and one feeds a
 * VisibleLayoutController that holds the top action bar. It ends by showing a loading view.
 * Nothing is fetched until selected() or onPostUpdated() calls reset(), which clears the adapter
 * and requests the first page. appendPost sends one request per call; on success it hands the
 * "notes" array and the requested page size to RecyclerViewUtils.checkAndSetListData. prevOffset
 * is shared by the load-more listener and reset.
 */
package com.ixrilin.wishbeen.common.mypage.post;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostListItemView;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenFootLoadingLayout;

public class MyPostPageView extends ViewPage{
    private NoDataLayout mLayoutNoData;
    private ExtRecyclerView mListContent;
    /**
     * Holds the query for every request; init sets author, sort and duration once, and appendPost
     * overwrites only the offset before each call.
     */
    private PostParam mPostParam = new PostParam();
    /**
     * Set by the first selected() call; later calls return at once, so tab switches do not reload
     * the list.
     */
    public boolean isSelected = false;
    // Last offset requested. With 20 posts loaded, the first scroll event requests offset
    // 20. Later events are ignored until the body count changes, so one page is never
    // requested twice. reset() sets it back to 0.
    private int prevOffset = 0;

    /**
     * Supplies the context, the owner id, the top action bar, and the owner passed to each
     * PostRequester.List.
     */
    private MyPageFragment mMyPageFragment;

    public MyPostPageView(MyPageFragment fragment) {
        super(fragment.getContext());
        // Field initializers, including mAdapter, run before this body, so init can attach the
        // adapter even though it is declared below.
        mMyPageFragment = fragment;
        init();
    }

    /**
     * Body rows are PostListItemView and footer rows are WishBeenFootLoadingLayout; headers are
     * not overridden here.
     */
    private RecycleHFAdapter mAdapter =  new RecycleHFAdapter<JsonNode, JsonNode, JsonNode>() {

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            PostListItemView itemView = new PostListItemView(parent.getContext());
            itemView.setOnItemClickListener(new DefaultEventListener<PostListItemView>() {
                @Override
                public void onEvent(PostListItemView v) {
                    Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
                    // PostDetailActivity gets only the post id, under the "postId" extra key.
                    intent.putExtra("postId", v.getPostId());
                    v.getContext().startActivity(intent);
                }
            });
            return new ViewItemHolder(itemView);
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            WishBeenFootLoadingLayout footLoadingLayout = new WishBeenFootLoadingLayout(parent.getContext());
            return  new ViewItemHolder(footLoadingLayout);
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {
            ((PostListItemView)holder.itemView).setData(item, PostListItemView.Type.LIST);
        }
    };

    private void appendPost(int offset){
        mPostParam.setOffset(offset);

        // A new requester is built on each call from mPostParam.toMap(), so the offset set just
        // above goes into this request.
        Requester post = new PostRequester.List(mMyPageFragment, mPostParam.toMap());

        post.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // Runs on every success, not only the first page; it is harmless once the loading
                // view is already hidden.
                hideLoadingView();

                ArrayNode posts = (ArrayNode) response.nodeData.get("notes");

                // Reads back the page size that was sent with this request, so checkAndSetListData
                // gets the size the server was asked for.
                int size = (int) response.httpQuery.getParam().get(PostRequester.List.PARAM_SIZE);
                RecyclerViewUtils.checkAndSetListData(mAdapter, (ArrayNode)posts, size, mLayoutNoData);

                mAdapter.notifyDataSetChangedWithAnimation();
            }
        });
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view2, this);
        // Restricts the list to posts by the page owner.
        mPostParam.setAuthorId(mMyPageFragment.ownerId);
        mPostParam.setSortBy("latestCreated");
        mPostParam.setDuration("all");

        mListContent = (ExtRecyclerView)findViewById(R.id.listView1);
        mListContent.setItemAnimation();
        ExtLinearLayoutManager linearLayoutManager  = new ExtLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(ExtLinearLayoutManager.VERTICAL);
        mListContent.setLayoutManager(linearLayoutManager);

        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        // Loads the next page while a footer is shown, once per new offset
        RecyclerViewUtils.OnLoadMoreListener onLoadMoreListener = new RecyclerViewUtils.OnLoadMoreListener(linearLayoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void aVoid) {
                // With no footer row, scroll events fetch nothing.
                if(mAdapter.getFooterItems().size() == 0)return;

                int bodyCnt = mAdapter.getBodyItems().size();
                if(prevOffset == bodyCnt) return;

                // The offset is the body count, so the next page starts just after the last loaded
                // post; with 40 posts loaded the request asks for offset 40. prevOffset is updated
                // before the response arrives, so scroll events during the request are ignored.
                appendPost(bodyCnt);
                prevOffset = bodyCnt;
            }
        });
        mListContent.addOnScrollListener(onLoadMoreListener);

        RecyclerViewUtils.OnVisibleLayoutControlScrollListener onVisibleLayoutControlScrollListener = new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(linearLayoutManager, visibleLayoutController);

        mListContent.addOnScrollListener(onVisibleLayoutControlScrollListener);

        // The adapter is attached after both scroll listeners, so they are in place before any
        // rows are shown.
        mListContent.setAdapter(mAdapter);

        mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
        mLayoutNoData.showTitle(R.string.message_no_data_post_list_01);
        mLayoutNoData.showMessage(R.string.message_no_data_post_list_02);
        // Starts hidden; only checkAndSetListData decides whether it shows.
        mLayoutNoData.setVisibility(View.GONE);

        visibleLayoutController.addVisibleLayout(mMyPageFragment.getBaseActivity().getTopActionBar());

        setBtnGoToTop(mListContent, visibleLayoutController);
        // Stays visible until appendPost gets its first successful response.
        showLoadingView();
    }

    /**
     * The argument is ignored; the page takes all its input from the fragment.
     */
    @Override
    public void setParam(Object o) {

    }

    /**
     * Clears the rows and sets prevOffset back to 0, then requests from the body count left after
     * clearAll. That count is normally 0, so the list restarts from the first page.
     */
    private void reset(){
        mAdapter.clearAll();
        mAdapter.notifyDataSetChanged();
        prevOffset = 0;

        appendPost(mAdapter.getBodyItems().size());
    }

    /**
     * Any post change reloads the whole list, whatever the id or command.
     */
    @Override
    public void onPostUpdated(String id, BroadcastHandler.CRUDCommand command){
        reset();
    }

    @Override
    public void selected() {
        // isSelected is set only after reset has started the request.
        if(isSelected) return;

        reset();
        isSelected = true;
    }
}
