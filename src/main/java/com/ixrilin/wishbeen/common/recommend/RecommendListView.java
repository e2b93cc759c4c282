/*
 * One pager page, showing a search box floated over a paged grid of curation items for a single
 * tag. setParam hides the page and shows loading, then hands the param to the inner SubView.
 * SubView resets and requests pages from CurationRequester.List, and its load-finished callback
 * hides the loading view and reveals the page. Once laid out, the search box's height sets the
 * list's top padding so the first row starts below it. While scrolling, the box follows the first
 * row up and is hidden once that row leaves. Each text change in the box restarts the list with
 * the new search text.
 */
package com.ixrilin.wishbeen.common.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtGridLayoutManager;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.requester.core.CurationRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;
import com.ixrilin.wishbeen.common.view.SearchBoxView;

public class RecommendListView extends ViewPage<RecommendParam> {

    private View rootView;
    private SubView listView;
    /**
     * Top padding given to the list, equal to the search box height plus default padding; 0 until
     * the first layout pass.
     */
    private int initItemTop;
    private SearchBoxView viewSearchBox;

    public RecommendListView(Context context) {
        super(context);
        init();
    }

    public RecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.view_curation_list, this, false);
        addView(rootView);

        ViewGroup viewHolder = (ViewGroup) this.findViewById(R.id.view_holder);
        listView = new SubView(getContext());
        viewHolder.addView(listView);

        listView.setOnLoadFinishedListener(new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                RecommendListView.this.hideLoadingView();
                rootView.setVisibility(View.VISIBLE);
            }
        });

        viewSearchBox = (SearchBoxView) findViewById(R.id.view_searchBox);
        // The height is only known after layout, and the listener removes itself first so the
        // padding is set once.
        findViewById(R.id.view_searchBox).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.removeOnGlobalLayoutListener(viewSearchBox, this);
                int searchBoxHeight = viewSearchBox.getMeasuredHeight();
                // For example, a 120px search box and 16px padding give 136px.
                initItemTop = searchBoxHeight + getResources().getDimensionPixelSize(R.dimen.content_default_padding);
                listView.setPaddingTop(initItemTop);
            }
        });

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                ExtGridLayoutManager layoutManager = (ExtGridLayoutManager) recyclerView.getLayoutManager();

                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition2();

                // Position 0 is the first row; once it has scrolled past, the box is hidden
                // entirely.
                if (firstVisibleItemPosition > 0) {
                    viewSearchBox.setVisibility(View.GONE);
                } else {
                    viewSearchBox.setVisibility(View.VISIBLE);
                    View view = layoutManager.getChildAt(0);
                    if (view != null) {
                        // At rest the first child's top equals initItemTop, giving 0; after the
                        // list scrolls up 40px the box is placed at -40, moving with the row.
                        int topDiff = view.getTop() - initItemTop;
                        viewSearchBox.setTop(topDiff);
                    }
                }
            }
        });

        viewSearchBox.setOnTextChangedListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(String textToSearch) {
                // Every text change clears the list and requests page 0 again with the new text.
                listView.reset(textToSearch);
            }
        });
    }

    @Override
    public void selected() {

    }

    @Override
    public void setParam(RecommendParam param) {
        // INVISIBLE rather than GONE keeps the page laid out, so the search box still gets
        // measured while loading.
        rootView.setVisibility(View.INVISIBLE);
        showLoadingView();

        viewSearchBox.reset(param.getText());
        listView.setData(param);
    }

    public static class SubView extends BaseView {
        /**
         * Next page number to request; append uses it and then increments it, so the first request
         * after a reset asks for page 0.
         */
        private int currPage = 0;
        /**
         * Incremented by each reset; each request keeps the value current when it was sent, so
         * replies to earlier requests can be recognised.
         */
        private int requestGeneration = 0;
        private RecommendParam param = new RecommendParam();
        /**
         * Four columns on tablets, two otherwise.
         */
        private int columnCount = Utils.isTablet(getContext()) ? 4 : 2;
        private RecommendAdapter adapter;
        private RecyclerView listContent;

        private NoDataLayout mLayoutNoData;
        private DefaultEventListener<Void> onLoadFinishedListener;
        private ExtGridLayoutManager layoutManager;
        private int padding;

        public SubView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.wrapper_recycler_view2, this);

            listContent = (RecyclerView) findViewById(R.id.listView1);
            layoutManager = new ExtGridLayoutManager(getContext(), columnCount);
            // Only the footer row spans the whole width. For example, with 2 columns and 6 items
            // plus a footer, position 6 gets span 2 and every other row gets 1.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter.getFooterItems().size() == 1 && adapter.getItemCount() - 1 == position) {
                        return columnCount;
                    }
                    return 1;
                }
            });

            listContent.setLayoutManager(layoutManager);

            padding = getResources().getDimensionPixelSize(R.dimen.curation_margin);

            int paddingTop = listContent.getPaddingTop() + getResources().getDimensionPixelSize(R.dimen.list_margin);
            listContent.setPadding(padding / 2, paddingTop, padding / 2, listContent.getPaddingBottom());

            adapter = new RecommendAdapter(context);
            listContent.setAdapter(adapter);

            // More pages load only while a footer row exists, so an empty footer list stops
            // paging. reset clears the footer before its own append, so that first request is sent
            // directly.
            listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
                @Override
                public void onEvent(Void data) {
                    if (adapter.getFooterItems().size() == 0) return;
                    append();
                }
            }));

            // Shows and hides the activity's top action bar as the list scrolls.
            VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
            visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
            listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));

            mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
            mLayoutNoData.showTitle(R.string.message_no_data_recommend_list_01);
            mLayoutNoData.setVisibility(View.GONE);
        }


        private void append() {
            // Sends the current page number and then advances, so the next load asks for the
            // following page.
            param.setPageNum(currPage++);
            final int generation = requestGeneration;
            new CurationRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnErrorRequestFinishListener() {
                @Override
                public void onError(Exception e) {
                    // The page is shown on a failed load too, so its search box can try again,
                    // and the list drops the rows that reset cleared.
                    if (generation == requestGeneration) {
                        SubView.this.hideLoadingView();
                        adapter.notifyDataSetChanged();
                        if (onLoadFinishedListener != null) {
                            onLoadFinishedListener.onEvent(null);
                        }
                    }
                    // Runs for stale requests too, so every failure reaches the activity's
                    // exception handling.
                    getBaseActivity().handleException(e);
                }

                @Override
                public void onSuccess(Response response) {
                    // A reply to a request sent before the latest reset is ignored.
                    if (generation != requestGeneration) return;
                    SubView.this.hideLoadingView();

                    // The items arrive as the "specialTips" array in the reply data.
                    ArrayNode arrayNode = (ArrayNode) response.nodeData.get("specialTips");

                    // The page size is read back from the request's own query parameters, where
                    // toMap stored it as an int.
                    int perPage = (Integer) response.httpQuery.getParam().get(CurationRequester.List.PARAM_PER_PAGE);
                    RecyclerViewUtils.checkAndSetListData(adapter, arrayNode, perPage, mLayoutNoData);

                    adapter.notifyDataSetChangedWithAnimation();

                    if (onLoadFinishedListener != null) {
                        onLoadFinishedListener.onEvent(null);
                    }
                }
            });
        }

        /**
         * The generation is bumped before append, so the new request carries the new value and any
         * reply still in flight from before is ignored.
         */
        public void reset(String text) {
            this.showLoadingView();
            adapter.clearBodyItems();
            adapter.clearFooterItems();
            currPage = 0;
            requestGeneration++;
            param.setText(text);
            append();
        }

        /**
         * Keeps the caller's param object itself, so later page and text changes are written into
         * it.
         */
        public void setData(RecommendParam param) {
            this.param = param;
            adapter.setData(param.getService().getRegionNameForEvent(), param.getCurationTagName());
            this.reset(param.getText());
        }

        public void setOnLoadFinishedListener(DefaultEventListener<Void> onLoadFinishedListener) {
            this.onLoadFinishedListener = onLoadFinishedListener;
        }

        public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
            listContent.addOnScrollListener(listener);
        }

        /**
         * Replaces only the top padding, using the left padding for both sides.
         */
        public void setPaddingTop(int initItemTop) {
            listContent.setPadding(listContent.getPaddingLeft(), initItemTop, listContent.getPaddingLeft(), listContent.getPaddingBottom());
        }

        /**
         * Adds a header row that spans the full width at position 0, and keeps the full-width
         * footer rule.
         */
        public void setData(View view, RecommendParam param) {
            adapter.setHeaderView(view);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0) {
                        return columnCount;
                    }
                    if (adapter.getFooterItems().size() == 1 && adapter.getItemCount() - 1 == position) {
                        return columnCount;
                    }
                    return 1;
                }
            });

            setData(param);
        }
    }
}
