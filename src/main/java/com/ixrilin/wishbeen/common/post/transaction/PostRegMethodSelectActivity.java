/*
 * Shows the signed-in user's plans, 20 per page, under a header that offers writing a new post or
 * creating a new plan, and opens a tapped plan for editing in PlanDetailActivity. onCreate sets up
 * the list, its load-more scroll listener and a single empty header item, then calls reset, which
 * clears the rows and requests page 0 through append. Each later page is requested by append when
 * the scroll listener fires. mPageNum is the only paging state, and reset and append share it. The
 * screen closes itself when a plan insert is broadcast, when a child screen started for a result
 * returns RESULT_OK, or when the dim backdrop or the close button is tapped.
 */
package com.ixrilin.wishbeen.common.post.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.transaction.PlanBasicInfoRegActivity;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PostRegMethodSelectActivity extends BaseActivity {
    private ListAdapter mAdapter;
    /**
     * Zero-based index of the next page to request. append sends the current value and then
     * increments it, so after reset the first call asks for page 0 and leaves the counter at 1.
     */
    private int mPageNum;
    private View mLayoutDimm;


    @Override
    public void onPlanUpdated(String planId, BroadcastHandler.CRUDCommand crudCommand) {
        // Any newly inserted plan closes this chooser. Updates and deletions of plans are ignored.
        if(BroadcastHandler.CRUDCommand.INSERT == crudCommand) finish();
    }

    /**
     * Adapter with one header item for the action choices, body rows of plan JSON objects, and a
     * loading footer. All three item types are JsonNode.
     */
    public class ListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(PostRegMethodSelectActivity.this).inflate(R.layout.layout_simple_plan_list, parent, false));
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return new ViewItemHolder((ViewGroup) LayoutInflater.from(PostRegMethodSelectActivity.this).inflate(R.layout.loading_list, parent, false));
        }

        @Override
        public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return new ViewItemHolder(LayoutInflater.from(PostRegMethodSelectActivity.this).inflate(R.layout.layout_post_reg_method_select_header, parent, false));
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode data, int pos, int type) {
            ViewHolder rHolder = (ViewHolder) holder;
            // Each body item is a plan object. Its "_id" serves as the row's view tag and as the
            // marker checked just below.
            final String planId = data.get("_id").asText();

            // A holder that already shows this plan is left as it is, so rebinding after
            // notifyDataSetChanged does not reload the image or replace the listener.
            if (planId.equals(rHolder.planId)) {
                return;
            }

            final String planName = data.get("name").asText();
            JsonNode planImg = data.get("planImg");

            String imagePath;
            // Plans without "planImg" fall back to the app's default plan image, so a thumbnail
            // path is always built.
            if (planImg == null) {
                planImg = Initializer.getInstance().defaultImages.get().get("plan");
            }

            imagePath = WishBeenImagePath.makeThumbnailImagePath(planImg, WishBeenImagePath.SIZE_LIST_MAIN_PLAN);

            View itemView = rHolder.itemView;
            // The id goes on the view tag and the click handler reads it back, so the listener
            // opens whichever plan the row currently shows.
            itemView.setTag(planId);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String planId = (String) v.getTag();
                    Intent intent = new Intent(PostRegMethodSelectActivity.this, PlanDetailActivity.class);
                    intent.putExtra("onOffType", 1);
                    intent.putExtra("planId", planId);
                    intent.putExtra("isEdit", true);
                    PostRegMethodSelectActivity.this.startActivity(intent);

                    // Records the choice with the plan id as the event label. The header actions
                    // use "newPost" and "newPlan" in the same slot.
                    PostRegMethodSelectActivity.this.sendEvent("main", "write", planId);
                }
            });
            rHolder.txtName.setText(planName);
            FrescoHelper.displayImage(rHolder.imgPlan, imagePath);
            rHolder.planId = planId;
        }

        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode data, int pos, int type) {
        }

        @Override
        public void onBindHeaderViewHolder(ViewItemHolder holder, JsonNode data, int pos, int type) {
            View view = holder.itemView;

            View layoutAddToCommunity = view.findViewById(R.id.layout_add_to_community);
            View layoutNewPlan = view.findViewById(R.id.layout_new_plan);

            layoutAddToCommunity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostRegMethodSelectActivity.this, PostRegActivity.class);
                    // Started without a result, so this chooser stays open under the post editor.
                    PostRegMethodSelectActivity.this.startActivity(intent);

                    PostRegMethodSelectActivity.this.sendEvent("main", "write", "newPost");
                }
            });

            layoutNewPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostRegMethodSelectActivity.this, PlanBasicInfoRegActivity.class);
                    // Uses request code 28. When this returns RESULT_OK, onActivityResult closes
                    // this screen as well.
                    PostRegMethodSelectActivity.this.startActivityForResult(intent, 28);

                    PostRegMethodSelectActivity.this.sendEvent("main", "write", "newPlan");
                }
            });

            // The "add to my plan" section is hidden while there are no plans. append calls
            // notifyDataSetChanged after each page, which rebinds the header, so this check runs
            // again once plans arrive.
            List<JsonNode> listBody = getBodyItems();

            if (listBody.size() == 0) {
                view.findViewById(R.id.layout_add_to_my_plan).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.layout_add_to_my_plan).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Body row holder. planId records which plan the row last showed and is null until the first
     * bind.
     */
    public class ViewHolder extends RecycleHFAdapter.ViewItemHolder {

        public TextView txtName;
        public SimpleDraweeView imgPlan;
        public String planId;

        public ViewHolder(View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.txt_plan_name);
            imgPlan = (SimpleDraweeView) itemView.findViewById(R.id.img_plan);
        }
    }

    /**
     * Requests one page of plans owned by the signed-in user and adds the results to the adapter.
     */
    private void append() {
        HashMap<UUID, Object> mapParams = new HashMap<UUID, Object>();
        mapParams.put(PlanRequester.UserList.PARAM_OWNERID, User.getInstance().getId());
        mapParams.put(PlanRequester.UserList.PARAM_PER_PAGE, 20);
        mapParams.put(PlanRequester.UserList.PARAM_PAGE_NUM, mPageNum++);

        PlanRequester.UserList task = new PlanRequester.UserList(this, mapParams);

        task.req(new Requester.OnRequestFinishListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Response response) {

                // Runs for every page, including load-more pages for which reset did not show the
                // loading view.
                hideLoadingView();

                ArrayNode listData = (ArrayNode) response.nodeData.get("plans");
                // The page size is read back from the request's own parameters, so it is the 20
                // set above. It is passed along with the returned "plans" array to
                // checkAndSetListData.
                int perList = (Integer) response.httpQuery.getParam().get(PlanRequester.UserList.PARAM_PER_PAGE);

                RecyclerViewUtils.checkAndSetListData(mAdapter, listData, perList, null);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Starts over from page 0. The body is cleared before the first request so old rows are not
     * kept alongside the reloaded ones.
     */
    private void reset() {
        mPageNum = 0;
        mAdapter.clearBodyItems();
        showLoadingView();
        append();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled child screen leaves this chooser open.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Code 28 comes from the new-plan header action. A successful result for it, or for
            // 26, closes this screen.
            case 28:
            case 26:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_reg_method_select);

        RecyclerView mList = (RecyclerView) findViewById(R.id.list_content);

        ExtLinearLayoutManager mLayoutManager = new ExtLinearLayoutManager(this);
        mLayoutManager.setOrientation(ExtLinearLayoutManager.VERTICAL);
        mList.setLayoutManager(mLayoutManager);

        // Each load-more trigger calls append directly, which uses and advances mPageNum.
        mList.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(mLayoutManager, new DefaultEventListener<Void>() {

            @Override
            public void onEvent(Void event) {
                append();
            }
        }));
        // The adapter field is assigned here, before reset runs, because reset and append both use
        // it.
        mList.setAdapter(mAdapter = new ListAdapter());
        // An empty object serves as the single header item. onBindHeaderViewHolder ignores its
        // content and wires the actions from the layout.
        mAdapter.addHeaderItem(new ObjectMapper().createObjectNode());

        mLayoutDimm = findViewById(R.id.layout_dimm);

        mLayoutDimm.setOnClickListener(new View.OnClickListener() {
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

        // The first load runs last, after the adapter and listeners exist.
        reset();
    }

}
