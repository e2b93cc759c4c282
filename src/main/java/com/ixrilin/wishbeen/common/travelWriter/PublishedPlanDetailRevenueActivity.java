package com.ixrilin.wishbeen.common.travelWriter;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class PublishedPlanDetailRevenueActivity extends BaseActivity {

    /**
     * Static handoff: the caller must set this to the plan's JSON, including "_id", before
     * starting the activity. The fragment reads it in onCreateView.
     */
    public static JsonNode currentPublishedPlan = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_default);
        setDefaultTopActionBar(true).showLeftBackBtn();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layout_view_holder, new PublishedPlanDetailRevenueFragment());
        ft.commit();
    }
}
