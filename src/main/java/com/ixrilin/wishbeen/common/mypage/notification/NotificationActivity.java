/*
 * Shows the user's notifications in a paged vertical list, fetched through
 * NotificationRequester.List and held by a NotificationListAdapter. onCreate wires the views, a
 * load-more scroll listener and an item click handler, then calls reset to load the first page.
 * Tapping an item marks it confirmed on the server and opens a detail screen chosen by the item's
 * type. The action bar's right button confirms all notifications. Each successful confirm runs
 * refreshList, which reloads the list from page zero and pushes the new unread count to a
 * broadcast and the launcher badge.
 */
package com.ixrilin.wishbeen.common.mypage.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.requester.NotificationRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NotificationActivity extends BaseActivity {

    /**
     * Holds the loaded notification nodes as body items and a loading row as footer; the number of
     * body items is the offset used for the next page.
     */
    private NotificationListAdapter mAdapter;

    private ExtLinearLayoutManager mLayoutManager;

    /**
     * Request parameters reused across every list request; only the page number entry is replaced
     * before each call.
     */
    private Map<UUID, Object> mParam;

    /**
     * View passed to checkAndSetListData together with each page of list data.
     */
    private NoDataLayout mLayoutNoData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_recycler_view);

        ExtRecyclerView listView = (ExtRecyclerView) findViewById(R.id.listView1);
        listView.setItemAnimation();
        // Top padding equal to the action bar height makes the first row start below the top
        // action bar.
        int padding = getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height);
        listView.setPadding(listView.getPaddingLeft(), padding
                , listView.getPaddingRight(), listView.getPaddingBottom());

        setActionBar();

        // Must exist before reset runs at the end of onCreate, because appendNotifications writes
        // the page number into it.
        mParam = new HashMap<>();

        mAdapter = new NotificationListAdapter(this);

        WishBeenActionBar topActionBar = getTopActionBar();

        // The controller receives the top action bar so the scroll listener added below can show
        // or hide it; the go-to-top button is bound to the same controller.
        VisibleLayoutController controller = new VisibleLayoutController();
        controller.addVisibleLayout(topActionBar);

        mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
        mLayoutNoData.showTitle(R.string.message_no_data_notification);

        listView.setAdapter(mAdapter);
        mLayoutManager = new ExtLinearLayoutManager(this);
        // vertical
        mLayoutManager.setOrientation(1);
        listView.setLayoutManager(mLayoutManager);

        // visible layout control
        listView.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(
                mLayoutManager, controller));

        // Load-more callback. An empty footer is taken as the end of the list, so no further page
        // is requested. Otherwise the count of body items already shown becomes the next start
        // offset.
        DefaultEventListener<Void> listener = new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                if (mAdapter.getFooterItems().size() == 0) {
                    return;
                }

                int startNum = mAdapter.getBodyItems().size();

                appendNotifications(startNum);
            }
        };

        listView.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(mLayoutManager, listener));

        setBtnGoToTop(listView, controller);

        // Routes a tapped notification by its integer type. Depending on the branch, linkKey is
        // used as a country code or as a spot, plan or post id.
        mAdapter.setOnItemClickListener(new DefaultEventListener<JsonNode>() {
            @Override
            public void onEvent(JsonNode data) {
                int type = data.get("type").asInt();
                String cc = data.path("linkKey").asText();
                String id = data.get("_id").asText();

                Intent intent = null;

                switch (type) {
                    // Type 1 opens the spot list for the country in linkKey. It uses a JSON
                    // scrap-board filter of type all for the current user, and the country's name
                    // as the title.
                    case 1:
                        intent = new Intent(NotificationActivity.this,
                                SpotListActivity2.class);

                        SpotParam spotParam = new SpotParam();
                        ObjectNode objectNode = new ObjectMapper().createObjectNode();
                        objectNode.put("type", "all");
                        objectNode.put("userId", User.getInstance().getId());
                        objectNode.put("cc", cc);
                        spotParam.setJsonScrapBoard(objectNode.toString());

                        String title = Initializer.getInstance().countries.getCountryName(cc);
                        spotParam.setTitle(title);

                        intent.putExtra("param", spotParam);

                        break;
                    // Types 2 and 4 open the normal spot detail screen for the spot id in linkKey,
                    // just as type 12 does.
                    case 2:
                    case 4:
                        intent = new Intent(NotificationActivity.this,
                                SpotDetailActivity.class);

                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                        intent.putExtra("spotId", cc);
                        intent.putExtra("onOffType", 1);

                        break;
                    // Type 3 opens plan detail like types 5, 6, 7, 10 and 14, but also passes
                    // from=comment.
                    case 3:
                        intent = new Intent(NotificationActivity.this,
                                PlanDetailActivity.class);

                        intent.putExtra("planId", cc);
                        intent.putExtra("onOffType", 1);
                        intent.putExtra("from", "comment");

                        break;
                    case 12:
                        intent = new Intent(NotificationActivity.this,
                                SpotDetailActivity.class);

                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                        intent.putExtra("spotId", cc);
                        intent.putExtra("onOffType", 1);

                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 10:
                    case 14:
                        intent = new Intent(NotificationActivity.this,
                                PlanDetailActivity.class);

                        intent.putExtra("planId", cc);
                        intent.putExtra("onOffType", 1);

                        break;
                    // Types 8 and 13 open post detail for the post id in linkKey.
                    case 8:
                    case 13:
                        intent = new Intent(NotificationActivity.this,
                                PostDetailActivity.class);

                        intent.putExtra("postId", cc);

                        break;
                }

                // Confirm is sent for every tap, including types with no matching branch. The
                // detail screen opens right away without waiting for the confirm reply.
                confirmNotification(id);

                if (intent != null)
                    startActivity(intent);
            }
        });

        // First page load; it runs last so the adapter, listeners and no-data view are all in
        // place.
        reset();
    }

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_notification);
        // The right button marks every notification of the current user as confirmed.
        actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAllNotification(User.getInstance().getId());
            }
        });
    }

    /**
     * Runs after a confirm succeeds. It reloads the list so items are redrawn with fresh confirm
     * flags, then shares the unread count through a broadcast and the app icon badge.
     */
    public void refreshList(int newMyNoticeCount) {
        reset();

        BroadcastHandler.sendNotification(this, newMyNoticeCount);
        Utils.updateIconBadge(getApplicationContext(), newMyNoticeCount);
    }

    /**
     * Shows the loading view, empties the adapter and requests page zero; the loading view is
     * hidden again in the list request's success callback.
     */
    public void reset() {
        showLoadingView();

        mAdapter.clearAll();
        mAdapter.notifyDataSetChanged();

        appendNotifications(0);
    }

    /**
     * Converts an item offset to a page index by integer division by 100; for example, startNum 0
     * gives page 0 and startNum 250 gives page 2.
     */
    private void appendNotifications(int startNum) {
        if (mParam.containsKey(NotificationRequester.List.PARAM_PAGE_NUM))
            mParam.remove(NotificationRequester.List.PARAM_PAGE_NUM);

        mParam.put(NotificationRequester.List.PARAM_PAGE_NUM, startNum / 100);

        new NotificationRequester.List(this, mParam).req(
                new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        // The per-page size is read back from the request's own query parameters.
                        // It is passed to checkAndSetListData along with the adapter, the returned
                        // myNotices array and the no-data view.
                        hideLoadingView();
                        ArrayNode arrayNode = (ArrayNode) response.nodeData.get("myNotices");
                        int perPage = (int) response.httpQuery.getParam().get
                                (NotificationRequester.List.PARAM_PER_PAGE);

                        RecyclerViewUtils.checkAndSetListData(
                                mAdapter, arrayNode, perPage, mLayoutNoData);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Marks one notification as confirmed by its _id; the reply's newMyNoticeCount is handed to
     * refreshList.
     */
    private void confirmNotification(String id) {
        Map<UUID, Object> param = new HashMap<>();
        param.put(NotificationRequester.Confirm.PARAM_ID, id);

        new NotificationRequester.Confirm(this, param)
                .req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        int newMyNoticeCount = response.nodeData.path("newMyNoticeCount").asInt();
                        refreshList(newMyNoticeCount);
                    }
                });
    }

    /**
     * Confirms all notifications for the given user id. The reply body is not read, and the unread
     * count passed to refreshList is fixed at zero.
     */
    private void confirmAllNotification(String userId) {
        Map<UUID, Object> param = new HashMap<>();
        param.put(NotificationRequester.ConfirmAll.PARAM_USER_ID, userId);

        new NotificationRequester.ConfirmAll(this, param)
                .req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        int newMyNoticeCount = 0;
                        refreshList(newMyNoticeCount);
                    }
                });

    }
}
