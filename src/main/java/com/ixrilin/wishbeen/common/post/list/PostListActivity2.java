/*
 * Shows community posts as swipeable pages grouped by post type, one tab and one page per entry of
 * PostTypeHelper's sort array. Each page gets a copy of the intent's PostParam with that page's
 * post type set, and a RecyclableViewPageAdapter turns it into a PostListView. Picking a tab moves
 * the pager without animation. A page change selects the matching tab, tells the adapter and shows
 * the top action bar again. No analytics event is sent and no start page is chosen, so the pager
 * opens on the first type.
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
import com.ixrilin.wishbeen.common.post.common.PostTypeHelper;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

public class PostListActivity2 extends BaseActivity {

    public WishBeenServiceHelper.Service service;

    private PostParam param;

    private WishBeenTabLayout mTabLayout;

    private ViewPager mPager;

    private void setActionBar() {
        WishBeenDefaultActionBar wishBeenDefaultActionBar = setDefaultTopActionBar(true);
        wishBeenDefaultActionBar.showLeftBackBtn();
        // StringUtils.isEmpty is true for both null and "", so either case falls back to the
        // region title.
        if (!StringUtils.isEmpty(param.getTitle())) {
            wishBeenDefaultActionBar.showTitle(param.getTitle());
        } else {
            wishBeenDefaultActionBar.showTitle(service.getRegionName() + " 커뮤니티");
        }
        mTabLayout = new WishBeenTabLayout(this);

        wishBeenDefaultActionBar.addLayout(mTabLayout);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // mPager stays null until onCreate assigns it after the tabs are added, so
                // selections raised during addTab are ignored.
                if (mPager != null) {
                    mPager.setCurrentItem(tab.getPosition(), false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = (PostParam) getIntent().getSerializableExtra("param");
        service = param.getService();
        setContentView(R.layout.wrapper_view_pager);
        // This must run after param and service are set, because it reads them. It must also run
        // before the tab loop below, because it creates mTabLayout.
        setActionBar();

        // The same array and order drive both the tabs and the pages, which keeps tab position i
        // on page i.
        PostTypeHelper.PostType[] arr = PostTypeHelper.getInstance().getSortArr();
        for (int i = 0; i < arr.length; i++) {
            String name = getResources().getString(arr[i].getStringId());
            mTabLayout.addTab(name);
        }

        ArrayList<PostParam> params = new ArrayList<>();

        for (int i = 0; i < arr.length; i++) {
            // Each page works on its own copy, so setting its post type leaves the shared param
            // and the other pages unchanged.
            PostParam currentParam = param.clone();
            currentParam.setPostType(arr[i].getValue());
            params.add(currentParam);
        }

        final RecyclableViewPageAdapter pageAdapter =
                new RecyclableViewPageAdapter(this, PostListView.class);
        pageAdapter.setItems(params);
        mPager = (ViewPager) findViewById(R.id.view_pager);
        mPager.setAdapter(pageAdapter);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mTabLayout.selectTab(position);
                pageAdapter.select(position);
                getBaseActivity().getTopActionBar().show();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
