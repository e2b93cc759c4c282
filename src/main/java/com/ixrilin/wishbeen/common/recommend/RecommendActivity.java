/*
 * Shows a service region's recommended content as swipeable pages, one page per curation tag, with
 * matching tabs in the action bar. onCreate reads a RecommendParam from the launching intent and
 * clones it once per tag with that tag's id. It hands the clones to a RecyclableViewPageAdapter
 * that builds RecommendListView pages. Tab selection moves the pager, and page selection selects
 * the tab, activates the page, shows the action bar and sends an event naming the region and tag.
 * The pager must have its adapter before setActionBar runs, because setActionBar jumps the pager
 * to the requested tag.
 */
package com.ixrilin.wishbeen.common.recommend;

import com.google.android.material.tabs.TabLayout;
import org.apache.commons.lang3.StringUtils;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.adapter.RecyclableViewPageAdapter;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;

import java.util.ArrayList;

public class RecommendActivity extends BaseActivity {

    private WishBeenTabLayout mTabLayout;

    private ViewPager mPager;

    /**
     * Taken from the launching param in onCreate; supplies the region name and the ordered tag
     * list that both pages and tabs are built from.
     */
    public WishBeenServiceHelper.Service service;

    /**
     * Needs mPager already created and given its adapter, since a matching tag id calls
     * mPager.setCurrentItem.
     */
    private void setActionBar(String curationTagId) {

        WishBeenDefaultActionBar actionBar = this.setDefaultTopActionBar(true);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(service.getRegionName() + " 추천콘텐츠");

        mTabLayout = new WishBeenTabLayout(this);
        actionBar.addLayout(mTabLayout);
        mTabLayout.setTabMode(0);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Jumps without animation; the resulting onPageSelected then selects the tab,
                // sends the page event and shows the action bar.
                if (mPager != null)
                    mPager.setCurrentItem(tab.getPosition(), false);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tabs are added in the same order as the pages built in onCreate, so tab i and page i are
        // the same tag. For example, if the requested id belongs to the tag at index 2, the pager
        // moves to page 2.
        for (int i = 0; i < service.getNodeCurationTags().size(); i++) {
            JsonNode jsonNode = service.getNodeCurationTags().get(i);
            mTabLayout.addTab(jsonNode.get("name").asText());
            if (jsonNode.get("_id").asText().equals(curationTagId)) {
                // setCurrentItem reports onPageSelected only when the page changes. If the
                // matching tag is the first one, onCreate sends the event instead.
                mPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry a RecommendParam under "param"; its service drives everything
        // below.
        RecommendParam param = (RecommendParam) getIntent().getSerializableExtra("param");
        service = param.getService();

        setContentView(R.layout.wrapper_view_pager);

        // Final because the page-change listener below calls select on it.
        final RecyclableViewPageAdapter pageAdapter = new RecyclableViewPageAdapter(this, RecommendListView.class);

        mPager = (ViewPager) findViewById(R.id.view_pager);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mTabLayout.selectTab(position);
                pageAdapter.select(position);
                getBaseActivity().getTopActionBar().show();
                sendEvent(service.getRegionNameForEvent(), "curation", service.getNodeCurationTags().get(position).get("name").asText());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Each page gets its own clone, so setting one page's tag id leaves the other pages and
        // the original param unchanged.
        ArrayList<RecommendParam> params = new ArrayList<>();

        for (int i = 0; i < service.getNodeCurationTags().size(); i++) {
            JsonNode jsonNode = service.getNodeCurationTags().get(i);
            RecommendParam newParam = (RecommendParam) param.clone();
            newParam.setCurationTagId(jsonNode.get("_id").asText());
            params.add(newParam);
        }

        pageAdapter.setItems(params);
        mPager.setAdapter(pageAdapter);

        setActionBar(param.getCurationTagId());

        // The pager is still on page 0 when the requested tag is the first one or when no tag id
        // matched. The size check keeps get(0) off an empty tag list.
        if (mPager.getCurrentItem() == 0 && service.getNodeCurationTags().size() > 0) {
            sendEvent(service.getRegionNameForEvent(), "curation", service.getNodeCurationTags().get(0).get("name").asText());
        }
    }
}
