/*
 * One pager page: a searchable, paged list of posts for a PostParam, with a search box that floats
 * over the list and a write button. PostListView owns the layout, the search box and the write
 * button. Its nested SubView owns the RecyclerView, the adapter and the paged requests. setParam
 * hides the page behind a loading view and passes the param to SubView, which clears the list and
 * requests the first page; when a load ends, SubView calls back and the page is shown. Typing in
 * the search box restarts the list. Scrolling near the end asks for the next page while a footer
 * item exists. A generation counter drops responses that a later reset has replaced.
 */
package com.ixrilin.wishbeen.common.post.list;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegActivity;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;
import com.ixrilin.wishbeen.common.view.SearchBoxView;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenFootLoadingLayout;

public class PostListView extends ViewPage<PostParam> {

    /**
     * This is the same object SubView holds, so search text written by SubView.reset also travels
     * to the write screen.
     */
    private PostParam param;

    private SearchBoxView viewSearchBox;

    private View rootView;

    private View btnWrite;

    private SubView listView;

    /**
     * The search box's measured height. It becomes the list's top padding, so the first row starts
     * below the box, and it is also the offset used while scrolling.
     */
    private int initItemTop;

    /**
     * Both constructors call this, so the views and listeners exist before the pager adapter calls
     * setParam.
     */
    private void init() {
        rootView =
                LayoutInflater.from(getContext()).inflate(R.layout.view_curation_list, this, false);
        addView(rootView);

        ViewGroup viewHolder = (ViewGroup) findViewById(R.id.view_holder);
        listView = new SubView(getContext());
        viewHolder.addView(listView);

        listView.setOnLoadFinishedListener(new DefaultEventListener<Void>() {

            @Override
            public void onEvent(Void data) {
                hideLoadingView();
                rootView.setVisibility(View.VISIBLE);
            }
        });

        viewSearchBox = (SearchBoxView) findViewById(R.id.view_searchBox);

        // Runs once: the listener removes itself on its first layout pass. Until then initItemTop
        // is 0 and the list has no extra top padding.
        viewSearchBox.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Utils.removeOnGlobalLayoutListener(viewSearchBox, this);
                        initItemTop = viewSearchBox.getMeasuredHeight();
                        listView.setPaddingTop(initItemTop);
                    }
                });

        // the search box scrolls along with the first item and hides once it is gone
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager =
                        recyclerView.getLayoutManager();
                ExtLinearLayoutManager linearLayoutManager =
                        (ExtLinearLayoutManager) layoutManager;
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition2();
                // Once the first row has scrolled past, the box is hidden. While the first row is
                // visible, the box sits above it at the row's top minus initItemTop. For example,
                // with a 120px box the first row starts at 120 and the box at 0; after scrolling
                // 50px the row is at 70 and the box at -50, so it moves up with the list.
                if (firstVisibleItem > 0) {
                    viewSearchBox.setVisibility(View.GONE);
                } else {
                    viewSearchBox.setVisibility(View.VISIBLE);
                    View firstItem = linearLayoutManager.getChildAt(0);
                    if (firstItem != null) {
                        int y = firstItem.getTop() - initItemTop;
                        viewSearchBox.setTop(y);
                    }
                }
            }
        });

        viewSearchBox.setOnTextChangedListener(new DefaultEventListener<String>() {

            @Override
            public void onEvent(String text) {
                // Every text change restarts the list from its first page with the new search
                // text.
                listView.reset(text);
            }
        });

        btnWrite = findViewById(R.id.btn_write);
        btnWrite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a logged-in user reaches PostRegActivity, which receives the current param,
                // including any search text.
                if (WishBeenUtils.checkLogin(getContext())) {
                    Intent intent = new Intent(getBaseActivity(), PostRegActivity.class);
                    intent.putExtra("param", param);
                    getBaseActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void setParam(PostParam param) {
        // The page stays hidden behind the loading view until SubView reports a finished load,
        // whether it succeeded or failed.
        rootView.setVisibility(View.INVISIBLE);
        showLoadingView();
        this.param = param;
        // The write button is shown only when the page has a setting and that setting's
        // displayPostWriteYn is true.
        if (param.getParamSetting() != null
                && param.getParamSetting().displayPostWriteYn) {
            btnWrite.setVisibility(VISIBLE);
        } else {
            btnWrite.setVisibility(GONE);
        }
        // Puts the param's text in the search box. listView.setData then loads with the same text.
        viewSearchBox.reset(param.getText());
        listView.setData(param);
    }

    @Override
    public void selected() {
    }

    /**
     * Holds the list, its adapter and the paging state. setData must be called before reset or
     * append, because both read param.
     */
    public static class SubView extends BaseView {

        private PostParam param;

        /**
         * Index of the next page to request. append uses it and then increases it, and reset sets
         * it back to 0.
         */
        private int currPage = 0;

        /**
         * Increased by every reset. Each request keeps the value it started with, and its callback
         * acts only while the two still match.
         */
        private int requestGeneration = 0;

        private ExtRecyclerView listContent;

        private PostListAdapter adapter;

        private com.ixrilin.wishbeen.common.view.NoDataLayout mLayoutNoData;

        private ExtLinearLayoutManager layoutManager;

        /**
         * Body rows are PostListItemView, footer rows are the loading layout, and the header row
         * wraps whatever view setHeaderView stored.
         */
        public class PostListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

            private View headerView;

            @Override
            public RecycleHFAdapter.ViewItemHolder onCreateBodyViewHolder(ViewGroup parent,
                                                                          int viewType) {
                PostListItemView postListItemView = new PostListItemView(parent.getContext());
                return new ViewItemHolder(postListItemView);
            }

            @Override
            public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
                WishBeenFootLoadingLayout footerView =
                        new WishBeenFootLoadingLayout(parent.getContext());
                return new ViewItemHolder(footerView);
            }

            @Override
            public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
                // Wraps the stored headerView, which stays null unless setHeaderView was called.
                return new ViewItemHolder(headerView);
            }

            public void setHeaderView(View headerView) {
                this.headerView = headerView;
                // The empty TextNode is only a placeholder, so the adapter holds a header item for
                // the stored view.
                addHeaderItem(new TextNode(""));
            }

            @Override
            public void onBindBodyViewHolder(ViewItemHolder holder, final JsonNode dataItem,
                                             int position, int viewType) {

                final PostListItemView view = (PostListItemView) holder.itemView;
                view.setData(dataItem, PostListItemView.Type.LIST);

                // Tapping a row opens PostDetailActivity with that row's post id.
                view.setOnItemClickListener(new DefaultEventListener<PostListItemView>() {

                    @Override
                    public void onEvent(PostListItemView data) {
                        Intent intent = new Intent(data.getContext(), PostDetailActivity.class);
                        intent.putExtra("postId", data.getPostId());
                        data.getContext().startActivity(intent);
                    }
                });
            }
        }

        /**
         * Clears the rows and footer, stores the new text and starts again from page 0. The
         * generation is raised before append, so any request still in flight from before is
         * ignored when it returns.
         */
        public void reset(String text) {
            showLoadingView();
            adapter.clearBodyItems();
            adapter.clearFooterItems();
            param.setText(text);
            currPage = 0;
            requestGeneration++;
            append();
        }

        private DefaultEventListener<Void> onLoadFinishedListener;

        public void setOnLoadFinishedListener(DefaultEventListener<Void> onLoadFinishedListener) {
            this.onLoadFinishedListener = onLoadFinishedListener;
        }

        /**
         * The first scroll listener lets VisibleLayoutController show or hide the activity's top
         * action bar as the list scrolls.
         */
        public SubView(Context context) {
            super(context);
            LayoutInflater.from(getContext())
                    .inflate(R.layout.wrapper_recycler_view2, this);
            listContent = ((ExtRecyclerView) findViewById(R.id.listView1));
            listContent.setItemAnimation();
            layoutManager = new ExtLinearLayoutManager(getBaseActivity(),
                    ExtLinearLayoutManager.VERTICAL, false);
            VisibleLayoutController visibleController = new VisibleLayoutController();
            visibleController.addVisibleLayout(getBaseActivity().getTopActionBar());
            listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(
                    layoutManager, visibleController));
            adapter = new PostListAdapter();
            listContent.setAdapter(adapter);
            mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
            mLayoutNoData.showTitle(R.string.message_no_data_post_list_01);
            mLayoutNoData.showMessage(R.string.message_no_data_post_list_02);
            // Hidden at first. After a successful load, the no-data layout is handed to
            // RecyclerViewUtils.checkAndSetListData together with the rows.
            mLayoutNoData.setVisibility(View.GONE);
            listContent.setLayoutManager(layoutManager);

            listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager,
                    new DefaultEventListener<Void>() {

                        @Override
                        public void onEvent(Void data) {
                            // a footer item means more pages can be loaded
                            if (adapter.getFooterItems().size() == 0) {
                                return;
                            }
                            append();
                        }
                    }));
        }

        private void append() {
            // The offset is the page size times the current page, and currPage then moves on. With
            // a size of 20, successive calls request offsets 0, 20 and 40 until a reset.
            param.setOffset(param.getSize() * currPage++);
            final int generation = requestGeneration;
            PostRequester.List listReq = new PostRequester.List(getBaseActivity(), param.toMap());
            listReq.req(new Requester.OnErrorRequestFinishListener() {

                @Override
                public void onError(Exception e) {
                    // The page is shown on a failed load too, so its search box can try again,
                    // and the list drops the rows that reset cleared.
                    if (generation == requestGeneration) {
                        hideLoadingView();
                        adapter.notifyDataSetChanged();
                        if (onLoadFinishedListener != null) {
                            onLoadFinishedListener.onEvent(null);
                        }
                    }
                    // The exception goes to the activity even when the request is stale, though
                    // only a current request reveals the page.
                    getBaseActivity().handleException(e);
                }

                @Override
                public void onSuccess(Response response) {
                    // A response from before the latest reset is dropped, so old rows never mix
                    // into the new search results.
                    if (generation != requestGeneration) {
                        return;
                    }
                    hideLoadingView();
                    ArrayNode newItems = (ArrayNode) response.nodeData.get("notes");
                    // The size is read from the request's own query parameters and must be stored
                    // there as an Integer for this cast.
                    int size = (Integer) response.httpQuery.getParam().get(PostRequester.List.PARAM_SIZE);
                    RecyclerViewUtils.checkAndSetListData(adapter, newItems, size, mLayoutNoData);
                    adapter.notifyDataSetChangedWithAnimation();
                    if (onLoadFinishedListener != null) {
                        onLoadFinishedListener.onEvent(null);
                    }
                }
            });
        }

        public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
            listContent.addOnScrollListener(onScrollListener);
        }

        /**
         * Changes only the top padding and keeps the other three sides.
         */
        public void setPaddingTop(int initItemTop) {
            listContent.setPadding(listContent.getPaddingLeft(), initItemTop,
                    listContent.getPaddingRight(), listContent.getPaddingBottom());

        }

        /**
         * Stores the param and starts a fresh load with its text. reset later writes new search
         * text back into this same object.
         */
        public void setData(PostParam param) {
            this.param = param;
            reset(this.param.getText());
        }

        /**
         * The header is set before the load starts, so the adapter already holds it when the first
         * rows arrive.
         */
        public void setData(View headerView, PostParam param) {
            adapter.setHeaderView(headerView);
            setData(param);
        }
    }

    public PostListView(Context context) {
        super(context);
        init();
    }

    public PostListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
