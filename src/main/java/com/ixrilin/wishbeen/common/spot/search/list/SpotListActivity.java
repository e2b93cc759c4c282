/*
 * Shows a paged list of spots within one top-level category, with one page per second-level
 * category plus a leading "All" page, and a scrollable tab strip in the action bar kept in step
 * with the pager. onCreate must build the tabs through setActionBar before the pager and the first
 * analytics event, because the page listener and sendEvent both read mTabLayout. Tabs and pages
 * come from the same array, so tab i and page i share one category key.
 */
package com.ixrilin.wishbeen.common.spot.search.list;

import com.google.android.material.tabs.TabLayout;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabView;

import java.util.ArrayList;
import java.util.List;

public class SpotListActivity extends BaseActivity {

    private WishBeenTabLayout mTabLayout;
    private ViewPager mPager;
    private SpotParam param;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request code 15: region search result, taken by the page shown as SpotListActivity2 does
        if(requestCode == 15 && resultCode == Activity.RESULT_OK) {
            // Only the page on screen is handed the new region.
            ViewPage viewPage = ((RecyclableViewPageAdapter) mPager.getAdapter()).getView(mPager.getCurrentItem());
            WishBeenServiceHelper.Service service = (WishBeenServiceHelper.Service) data.getSerializableExtra("service");
            if(viewPage instanceof SpotListView && service != null) {
                ((SpotListView)viewPage).searchByRegion(service);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a SpotParam under "param"; every later step dereferences
        // it without a check.
        param = (SpotParam) getIntent().getSerializableExtra("param");

        // The category2 array of the chosen category1 is turned into a string and parsed again,
        // and the "All" entry is inserted into that parsed array at index 0, so index 0 maps to an
        // empty category2 key.
        String nodeStr = Initializer.getInstance().spotCategories.getNodeCategory1(param.getCategory1()).get("category2").toString();
        ArrayNode node = (ArrayNode) JsonUtils.stringToJsonNode(nodeStr);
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
            // Each page gets its own clone with category2 set to its key; with two subcategories,
            // pages 0, 1 and 2 get "", the first id and the second id.
            SpotParam clone = param.clone();
            clone.setCategory2(key);
            items.add(clone);
        }

        final RecyclableViewPageAdapter pageAdapter = new RecyclableViewPageAdapter(this, SpotListView.class);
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
                // Keeps the tab strip, the adapter's selected page and the action bar in line with
                // a swipe, then logs the newly shown tab.
                mTabLayout.selectTab(position);
                pageAdapter.select(position);
                getBaseActivity().getTopActionBar().show();
                sendEvent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first page is shown without a page-selected callback, so its event is sent here.
        sendEvent(0);
    }

    /**
     * Logs the region name, an action word picked from category1 ("0" visit, "1" eat, "2" sleep)
     * and the tab text at position; nothing is sent without a region service or for any other
     * category1.
     */
    private void sendEvent(int position) {
        if(param.getService() != null) {
            if ("0".equals(param.getCategory1())) {
                sendEvent(param.getService().getRegionNameForEvent(), "visit", mTabLayout.getTab(position).getText());
            } else if ("1".equals(param.getCategory1())) {
                sendEvent(param.getService().getRegionNameForEvent(), "eat", mTabLayout.getTab(position).getText());
            } else if ("2".equals(param.getCategory1())) {
                sendEvent(param.getService().getRegionNameForEvent(), "sleep", mTabLayout.getTab(position).getText());
            }
        }
    }

    private void setActionBar(JsonNode node) {
        String category1 = param.getCategory1();
        WishBeenDefaultActionBar actionbar = setDefaultTopActionBar(true);

        actionbar.showLeftBackBtn();
        String category1Name = Initializer.getInstance().spotCategories.getCategory1Name(category1);
        // Title priority: location first, then region service, then an explicit title, then the
        // popular-spots default; a param with both a location and a title shows the near-by title.
        if(param.getLatLng() != null) {
            actionbar.showTitle(getString(R.string.near_by) + " " + category1Name);
        } else if (param.getService() != null) {
            actionbar.showTitle(param.getService().getRegionName() + " " + category1Name);
        } else if(param.getTitle() != null) {
            actionbar.showTitle(param.getTitle());
        } else {
            actionbar.showTitle(getString(R.string.popular_spots));
        }

        mTabLayout = new WishBeenTabLayout(this);
        actionbar.addLayout(mTabLayout);
        // scrollable tab mode
        mTabLayout.setTabMode(0);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // mPager is still null while setActionBar runs inside onCreate, so tab events
                // fired then are ignored.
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
            // The category key is kept as the tab's tag; the tab's position, not the tag, drives
            // page changes.
            tabView.setTag(key);

            mTabLayout.addTab(tabView);
        }
    }
}
