/*
 * Shows a region's community posts as swipeable pages, one page and one tab for each entry of the
 * service's community settings. onCreate reads the PostParam from the intent and makes one copy
 * per setting. It hands those copies to a RecyclableViewPageAdapter that builds a PostListView for
 * each page. Two listeners keep tabs and pages in step: picking a tab moves the pager without
 * animation, and a page change selects its tab, tells the adapter, shows the top action bar again
 * and sends an analytics event.
 */
package com.ixrilin.wishbeen.common.post.list;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.adapter.RecyclableViewPageAdapter;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;

import java.util.ArrayList;

public class PostListActivity extends BaseActivity {

    /**
     * Taken from the incoming param in onCreate, which must happen before setActionBar because
     * that method reads the region name and settings from it.
     */
    public WishBeenServiceHelper.Service service;

    private PostParam param;

    private WishBeenTabLayout mTabLayout;

    private ViewPager mPager;

    /**
     * Builds the top bar with a back button, a region title and a scrollable tab row. It adds one
     * tab per setting, in the same order onCreate uses for pages, so tab position i always maps to
     * page i.
     */
    private void setActionBar() {
        WishBeenDefaultActionBar wishBeenDefaultActionBar = setDefaultTopActionBar(true);
        wishBeenDefaultActionBar.showLeftBackBtn();
        wishBeenDefaultActionBar.showTitle(service.getRegionName() + " 커뮤니티");
        mTabLayout = new WishBeenTabLayout(this);
        wishBeenDefaultActionBar.addLayout(mTabLayout);

        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // mPager is assigned only after setActionBar returns, so any tab selection raised
                // while tabs are still being added is ignored here.
                if (mPager != null) {
                    mPager.setCurrentItem(tab.getPosition(), false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        for (int i = 0; i < service.getNodeCommunitySettings().size(); i++) {
            // Each setting must carry a "name" field, because get returns null for a missing one.
            String name = service.getNodeCommunitySettings().get(i).get("name").asText();
            mTabLayout.addTab(name);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a PostParam under "param", since every later step reads from it.
        param = (PostParam) getIntent().getSerializableExtra("param");
        service = param.getService();
        int currentItem = 0;
        ArrayList<PostParam> postParams = new ArrayList<>();
        for (int i = 0; i < service.getNodeCommunitySettings().size(); i++) {
            // Each page gets its own copy, so setting one page's ParamSetting does not change the
            // shared param or the other pages.
            PostParam currentParam = param.clone();
            PostParam.ParamSetting paramSetting =
                    new PostParam.ParamSetting(service.getNodeCommunitySettings().get(i));
            currentParam.setParamSetting(paramSetting);
            postParams.add(currentParam);
            // Opens on the page whose setting name matches the incoming one. For example, settings
            // named A, B and C with an incoming "B" give currentItem 1. With no incoming setting,
            // or no match, the first page is used.
            if (param.getParamSetting() != null
                    && param.getParamSetting().name.equals(paramSetting.name)) {
                currentItem = i;
            }
        }
        setContentView(R.layout.wrapper_view_pager);
        setActionBar();
        final RecyclableViewPageAdapter pageAdapter =
                new RecyclableViewPageAdapter(this, PostListView.class);
        pageAdapter.setItems(postParams);
        mPager = (ViewPager) findViewById(R.id.view_pager);
        mPager.setAdapter(pageAdapter);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mTabLayout.selectTab(position);
                pageAdapter.select(position);
                getBaseActivity().getTopActionBar().show();

                sendEvent(service.getRegionNameForEvent(),
                        "community",
                        mTabLayout.getTab(position).getText());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener is registered before this call, so a start page above 0 goes through
        // onPageSelected and sends its event there.
        mPager.setCurrentItem(currentItem);
        // setCurrentItem(0) does not trigger onPageSelected, so log the first tab here
        if (currentItem == 0) {
            sendEvent(service.getRegionNameForEvent(), "community", mTabLayout.getTab(0).getText());
        }
    }
}
