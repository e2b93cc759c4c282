package com.ixrilin.wishbeen.common.influencer;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

/**
 * What one shared content earned, day by day.
 */
public class SharedContentDetailRevenueActivity extends BaseActivity {

    /**
     * Static handoff: the caller sets the shared content's JSON, with its cId and cType, before
     * starting the activity. The intent carries it too, as "jsonSharedContent", because the field
     * is empty again when the screen comes back after its process was killed.
     */
    public static JsonNode currentSharedContent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (currentSharedContent == null) {
            currentSharedContent = JsonUtils.stringToJsonNode(getIntent().getStringExtra("jsonSharedContent"));
        }
        setContentView(R.layout.wrapper_default);
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(currentSharedContent.path("contentName").asText());
        sendEvent("sharedContentDetailRevenue", "view", "sharedContentDetailRevenue");

        SharedContentDetailRevenueView view = new SharedContentDetailRevenueView(this);
        SharedContentDetailRevenueParam param = new SharedContentDetailRevenueParam();
        param.setCTypeAndCId(currentSharedContent.path("cType").asText(), currentSharedContent.path("cId").asText());
        view.setParam(param);
        ((FrameLayout) findViewById(R.id.layout_view_holder)).addView(view);
    }
}
