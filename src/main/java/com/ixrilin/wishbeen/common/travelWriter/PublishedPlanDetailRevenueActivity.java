package com.ixrilin.wishbeen.common.travelWriter;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

public class PublishedPlanDetailRevenueActivity extends BaseActivity {

    /**
     * Static handoff: the caller must set this to the plan's JSON, including "_id", before
     * starting the activity. The fragment reads it in onCreateView. The intent carries it too, as
     * "jsonPublishedPlan", because the field is empty again when the screen comes back after its
     * process was killed.
     */
    public static JsonNode currentPublishedPlan = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (currentPublishedPlan == null) {
            currentPublishedPlan = JsonUtils.stringToJsonNode(getIntent().getStringExtra("jsonPublishedPlan"));
        }
        setContentView(R.layout.wrapper_default);
        setDefaultTopActionBar(true).showLeftBackBtn();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layout_view_holder, new PublishedPlanDetailRevenueFragment());
        ft.commit();
    }
}
