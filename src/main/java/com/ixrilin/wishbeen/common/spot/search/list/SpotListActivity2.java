/*
 * Shows a paged spot list with one page per top-level category plus a leading "All" page, a
 * scrollable tab strip in the action bar, and a button that opens the map view for the same
 * search. setActionBar creates the tabs before the pager exists, and the adapter is kept in a
 * field so onActivityResult can reach the page on screen. Tabs and pages are built from one array,
 * so tab i always shows page i.
 */
package com.ixrilin.wishbeen.common.spot.search.list;

import com.google.android.material.tabs.TabLayout;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.adapter.RecyclableViewPageAdapter;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.spot.search.map.SpotMapActivity;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SpotListActivity2 extends BaseActivity {

    private WishBeenTabLayout mTabLayout;
    private ViewPager mPager;
    private SpotParam param;
    private RecyclableViewPageAdapter pageAdapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request code 15: region search result
        if(requestCode == 15 && resultCode == Activity.RESULT_OK) {
            ViewPage viewPage = pageAdapter.getView(mPager.getCurrentItem());
            // Only a SpotListView page can take a region, and only when the result carries a
            // service.
            if(viewPage instanceof SpotListView) {
                WishBeenServiceHelper.Service service = (WishBeenServiceHelper.Service) data.getSerializableExtra("service");
                if(service != null) {
                    ((SpotListView)viewPage).searchByRegion(service);
                }
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A SpotParam under "param" is required; onCreate and setActionBar dereference it without
        // a check.
        param = (SpotParam) getIntent().getSerializableExtra("param");

        // The "All" entry goes in at index 0 of the returned top-level array, so page 0 is queried
        // with an empty category1 key.
        ArrayNode node = Initializer.getInstance().spotCategories.getNodeCategories1();
        ObjectNode objectNode = new ObjectMapper().createObjectNode();
        objectNode.put("_id", "");
        objectNode.put("name", getString(R.string.all));
        node.insert(0,objectNode);
        setContentView(R.layout.wrapper_view_pager);
        setActionBar(node);

        List<SpotParam> items = new ArrayList<>();
        for (int i=0;i<node.size(); i++) {
            JsonNode jsonNode = node.get(i);
            String key = jsonNode.get("_id").asText();
            // Each page gets its own clone with category1 set to its tab's key, while the original
            // param is what the map button passes on.
            SpotParam clone = param.clone();
            clone.setCategory1(key);
            items.add(clone);
        }
        // One page class is chosen for every page: SubView unless StringUtils.isEmpty holds for the scrap board
        // JSON.
        if(!StringUtils.isEmpty(param.getJsonScrapBoard())) {
            pageAdapter = new RecyclableViewPageAdapter(this, SpotListView.SubView.class);
        } else {
            pageAdapter = new RecyclableViewPageAdapter(this, SpotListView.class);
        }
        pageAdapter.setItems(items);
        mPager = findViewById(R.id.view_pager);
        mPager.setAdapter(pageAdapter);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip, adapter selection and action bar in step with a swipe;
                // unlike the per-category list, no analytics event is sent here.
                mTabLayout.selectTab(position);
                pageAdapter.select(position);
                getBaseActivity().getTopActionBar().show();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    private void setActionBar(JsonNode node) {
        WishBeenDefaultActionBar actionbar = setDefaultTopActionBar(true);

        actionbar.showLeftBackBtn();
        // Title priority: an explicit title (used only when StringUtils.isEmpty is false for it), then location,
        // then region service, then the popular-spots default.
        if(!StringUtils.isEmpty(param.getTitle())) {
            actionbar.showTitle(param.getTitle());
        } else if(param.getLatLng() != null) {
            actionbar.showTitle(getString(R.string.near_by) + " " + getString(R.string.spots));
        } else if (param.getService() != null) {
            actionbar.showTitle(param.getService().getRegionName() + " " + getString(R.string.spots));
        } else {
            actionbar.showTitle(getString(R.string.popular_spots));
        }
        actionbar.showRightBtn(R.drawable.ico_top_spotmap_00, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map screen receives the launch param as it arrived, so it does not reflect
                // which tab is selected.
                Intent intent = new Intent(SpotListActivity2.this, SpotMapActivity.class);
                intent.putExtra("param", param);
                startActivity(intent);
            }
        });

        mTabLayout = new WishBeenTabLayout(this);
        actionbar.addLayout(mTabLayout);
        // scrollable tab mode
        mTabLayout.setTabMode(0);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // mPager is assigned only after setActionBar returns, so tab callbacks during tab
                // creation are skipped.
                if(mPager != null) {
                    mPager.setCurrentItem(tab.getPosition(), false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        for(int i=0;i<node.size(); i++) {
            JsonNode jsonNode = node.get(i);

            String name = jsonNode.get("name").asText();
            String key = jsonNode.get("_id").asText();
            WishBeenTabView tabView = new WishBeenTabView(this);
            tabView.setText(name);
            // The tab's position, not this tag, drives page changes, so tab order must match page
            // order.
            tabView.setTag(key);

            mTabLayout.addTab(tabView);
        }
    }
}
