/*
 * Shows a user's wish board, one row per country, with the rows taken from FavorSpotsRequester.
 * init sets the board Type to MINE when the page owner is the signed-in user, and OTHER otherwise.
 * It builds the request params, sets up the list, the action-bar visibility and the top padding,
 * and adds two click handlers that each open SpotListActivity2. Data loads in reset(), which runs
 * on the first selected() and on every my-info update. The response node itself is the row array,
 * and it is passed with no page size.
 */
package com.ixrilin.wishbeen.common.mypage.wishBoard;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;
import com.ixrilin.wishbeen.common.requester.FavorSpotsRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

import java.util.HashMap;
import java.util.UUID;

public class WishBoardView extends ViewPage {
    /**
     * Built once in init with the owner's user id and reused by every reset; keys are the
     * requester's UUID constants.
     */
    private HashMap<UUID, Object> mParam;
    private ExtRecyclerView mListContent;
    private NoDataLayout mLayoutNoData;
    private WishBoardAdapter mAdapter;
    public boolean isSelected = false;
    public MyPageFragment mMyPageFragment;

    /**
     * MINE turns empty thumbnail slots into add-spot targets; OTHER hides them.
     */
    public enum Type {
        MINE, OTHER
    }

    public WishBoardView(MyPageFragment fragment) {
        super(fragment.getContext());
        mMyPageFragment = fragment;

        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this);

        Type type = Type.OTHER;
        String userId = mMyPageFragment.ownerId;
        // A null owner id yields OTHER.
        if(userId != null && userId.equals(User.getInstance().getId())) type = Type.MINE;

        mParam = new HashMap<>();
        mParam.put(FavorSpotsRequester.PARAM_USER_ID, userId);

        mListContent = (ExtRecyclerView)findViewById(R.id.listView1);
        mListContent.setItemAnimation();
        final ExtLinearLayoutManager extLinearLayoutManager = new ExtLinearLayoutManager(getContext());
        extLinearLayoutManager.setOrientation(ExtLinearLayoutManager.VERTICAL);
        mListContent.setLayoutManager(extLinearLayoutManager);

        mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
        mLayoutNoData.showTitle(R.string.message_no_data_wish_been_01);
        mLayoutNoData.showMessage(R.string.message_no_data_wish_been_02);

        // Final because the layout listener below uses it.
        final WishBeenActionBar actionBar = mMyPageFragment.getBaseActivity().getTopActionBar();
        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(actionBar);

        mAdapter = new WishBoardAdapter(type);
        mListContent.setAdapter(mAdapter);

        RecyclerViewUtils.OnVisibleLayoutControlScrollListener onVisibleLayoutControlScrollListener = new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(extLinearLayoutManager, visibleLayoutController);
        mListContent.addOnScrollListener(onVisibleLayoutControlScrollListener);

        /*
            ActionBar Size에 맞쳐서 RecyclerView의 top padding을 설정해준다.
         */
        actionBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the padding is set once, from
                // the height after that layout pass.
                Utils.removeOnGlobalLayoutListener(actionBar, this);

                int actionBarSize = actionBar.getActionBarHeight();
                // Only the top padding changes; the other sides keep their current values.
                mListContent.setPadding(
                        mListContent.getPaddingLeft(),
                        actionBarSize,
                        mListContent.getPaddingRight(),
                        mListContent.getPaddingBottom()
                );
            }
        });

        // A row click sends a country code. The new screen gets a scrap-board filter of type "all"
        // for this user and country, titled with the country name.
        mAdapter.setOnItemClickListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(String cc) {
                SpotParam param = new SpotParam();
                ObjectNode node = new ObjectMapper().createObjectNode();
                node.put("type", "all");
                node.put("userId", userId);
                node.put("cc", cc);

                param.setJsonScrapBoard(node.toString());
                param.setTitle(Initializer.getInstance().countries.getCountryName(cc));

                Intent intent = new Intent(getContext(), SpotListActivity2.class);
                intent.putExtra("param", param);
                getContext().startActivity(intent);
            }
        });

        // The string from the row is looked up as a country code. The result is formatted into the
        // category title and set as the region.
        mAdapter.setOnAddSpotClickListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(String cc) {
                Resources resources = getResources();
                String fmt = resources.getString(R.string.main_menu_title_spot_category2);
                String name = Initializer.getInstance().countries.getCountryName(cc);
                String title = String.format(fmt, name);

                SpotParam param = new SpotParam();
                param.setRegion(cc, name);
                param.setTitle(title);

                Intent intent = new Intent(getContext(), SpotListActivity2.class);
                intent.putExtra("param", param);
                getContext().startActivity(intent);
            }
        });

        setBtnGoToTop(mListContent, visibleLayoutController);
        showLoadingView();
    }

    @Override
    public void setParam(Object o) {

    }

    /**
     * Reloads after the base handling for any update command. This happens even before the page is
     * selected, and selected() will then reload once more.
     */
    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {
        super.onMyInfoUpdated(command);
        reset();
    }

    private void reset(){
        mAdapter.clearAll();
        mAdapter.notifyDataSetChanged();

        // Each reset makes a new request with the same parameters.
        Requester favorSpots = new FavorSpotsRequester(mMyPageFragment, mParam);
        favorSpots.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();
                JsonNode node = response.nodeData;
                // The response body is cast to an ArrayNode, so it must be a JSON array; -1 is
                // passed where MyPostPageView passes the request's page size.
                RecyclerViewUtils.checkAndSetListData(mAdapter, (ArrayNode)node, -1, mLayoutNoData);

                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void selected() {
        // Later selections keep the loaded rows; only my-info updates reload them.
        if(isSelected) return;

        reset();
        isSelected = true;
    }
}
