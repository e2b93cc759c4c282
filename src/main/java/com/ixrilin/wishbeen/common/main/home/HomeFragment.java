/*
 * Main screen with a pager of region pages and a matching tab strip in the action bar. There is
 * one page and one tab per service in Initializer's serviceHelper. updateServices rebuilds both
 * from the helper at view creation and on every onServiceUpdated call. Pager and tabs drive each
 * other: selecting a tab moves the pager, and a page change selects the tab, marks its service
 * read and clears its badge. A type-1 broadcast names a service type to jump to. If the helper
 * does not exist yet, that type is kept and applied after the next view creation. The action bar
 * also holds a search button, which receives the current tab's service, and an add-region button;
 * a floating write button requires login.
 */
package com.ixrilin.wishbeen.common.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.adapter.RecyclableViewPageAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.main.region.SelectRegionActivity;
import com.ixrilin.wishbeen.common.main.search.MainSearchActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegMethodSelectActivity;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabView;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {
    private ViewPager mPager;
    private WishBeenTabLayout mTabLayout;
    private RecyclableViewPageAdapter pageAdapter;
    private VisibleLayout mFabPostWrite;
    private WishBeenDefaultActionBar actionBar;

    /**
     * Service type from a type-1 broadcast that arrived while Initializer's serviceHelper was
     * still null. onCreateView applies it and resets it to null.
     */
    private String mBroadcastServiceType = null;

    @Override
    public void onServiceUpdated(String serviceType) {
        // Ignores which service changed and rebuilds every tab and page.
        updateServices();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; the result of the search screen, started with request code 15, is not
        // handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void changeTab(int position) {
        mTabLayout.selectTab(position);
    }

    /**
     * Set in updateServices, so getTabIndex relies on updateServices having run at least once.
     */
    private WishBeenServiceHelper wishBeenServiceHelper;

    /**
     * Linear search by service type string, falling back to the first tab when nothing matches.
     * Example: with helper types "a","b", "b" gives 1 and "c" gives 0.
     */
    private int getTabIndex(String serviceType) {
        for(int i = 0 ; i < wishBeenServiceHelper.size() ; i++) {
            if(wishBeenServiceHelper.get(i).getServiceType().equals(serviceType)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onCommonBroadcast(int type, Object object) {
        // Type 1 carries a String service type; every other broadcast type is ignored.
        if(type == 1) {
            String serviceType = (String) object;
            // Checks the singleton's helper rather than the cached field, because the cache may
            // not be filled yet.
            if(Initializer.getInstance().serviceHelper != null) {
                changeTab(getTabIndex(serviceType));
            } else {
                mBroadcastServiceType = serviceType;
            }
        }
    }

    private void setActionBar() {
        actionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        actionBar.reset();
        // Inflated against the action bar for its layout params but not attached; setContentView
        // attaches it.
        View menuFilterView = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_content_home, actionBar, false);
        menuFilterView.findViewById(R.id.layout_actionBar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title returns the pager to the first page.
                mPager.setCurrentItem(0);
            }
        });
        actionBar.setContentView(menuFilterView);

        menuFilterView.findViewById(R.id.img_actionBar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 검색메뉴
                WishBeenServiceHelper.Service service = (WishBeenServiceHelper.Service) mTabLayout.getTab(mPager.getCurrentItem()).getTag();
                Intent intent = new Intent(getBaseActivity(), MainSearchActivity.class);
                intent.putExtra("service", service);

                startActivityForResult(intent, 15);

            }
        });

        // The tab strip lives in the action bar's extra layout, so it is recreated every time
        // setActionBar runs.
        View tabView = actionBar.addLayout(R.layout.action_bar_main_second);
        mTabLayout = tabView.findViewById(R.id.layout_tab);
        mTabLayout.setTabMode(0);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(mPager != null) {
                    // The pager moving fires onPageSelected, which calls changeTab back with the
                    // same position.
                    mPager.setCurrentItem(tab.getPosition());
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // For one app identity, the add-region button is hidden instead of opening
        // SelectRegionActivity.
        if (AppInfos.getInstance().whoAmI().toString().equals("MarieInJeju")) {
            tabView.findViewById(R.id.btn_add_region).setVisibility(View.GONE);

        } else {
            tabView.findViewById(R.id.btn_add_region).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SelectRegionActivity.class);
                    startActivity(intent);
                }
            });

        }

        VisibleLayoutController controller = new VisibleLayoutController();
        // mFabPostWrite must already be assigned here; onCreateView sets it before calling
        // setActionBar.
        controller.addVisibleLayout(mFabPostWrite);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout params are not applied.
        View view = inflater.inflate(R.layout.fragment_main, null);

        mPager = view.findViewById(R.id.pager);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step with swipes. It also marks the page's service read,
                // clears the tab's new badge and shows the action bar again.
                changeTab(position);
                pageAdapter.select(position);
                WishBeenTabView tab = mTabLayout.getTab(position);
                WishBeenServiceHelper.Service service = (WishBeenServiceHelper.Service) tab.getTag();
                service.setRead();
                tab.setNew(false);
                getBaseActivity().getTopActionBar().show();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        mFabPostWrite = view.findViewById(R.id.btn_write);
        mFabPostWrite.setVisibility(View.VISIBLE);
        mFabPostWrite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // checkLogin returning false stops here, so nothing is opened and no event is
                // sent.
                if(!WishBeenUtils.checkLogin(getBaseActivity())) return;
                Intent i = new Intent(getBaseActivity(), PostRegMethodSelectActivity.class);
                startActivity(i);
                sendEvent("main", "write", "");
            }
        });

        // Must run before updateServices, which clears and fills the mTabLayout created here.
        setActionBar();

        pageAdapter = new RecyclableViewPageAdapter((Activity) getContext(), CityView.class);
        mPager.setAdapter(pageAdapter);

        // Needs both mTabLayout and pageAdapter, so it comes after the two assignments above.
        updateServices();

        if(mBroadcastServiceType != null) {
            // Applies a tab change deferred by onCommonBroadcast 500 ms later and then clears it
            // so it is used once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeTab(getTabIndex(mBroadcastServiceType));
                    mBroadcastServiceType = null;
                }
            }, 500);
        }

        return view;
    }

    private void updateServices() {
        // Clearing first lets repeated calls rebuild the tabs without duplicates.
        mTabLayout.removeAllTabs();
        ArrayList<BaseParam> paramList = new ArrayList<>();
        wishBeenServiceHelper = Initializer.getInstance().serviceHelper;
        // Each service adds one CityParam page and one tab at the same index, which is what keeps
        // tab index equal to pager position.
        for (int i = 0; i < wishBeenServiceHelper.size(); i++) {
            WishBeenServiceHelper.Service service = wishBeenServiceHelper.get(i);
            CityParam param = new CityParam();
            param.setService(service);
            paramList.add(param);

            WishBeenTabView tabView = new WishBeenTabView(getContext());
            tabView.setText(service.getRegionName());
            tabView.setTag(service);
            tabView.setNew(service.isNew());
            mTabLayout.addTab(tabView);
        }
        mTabLayout.setVisibility(View.VISIBLE);
        // The adapter gets the whole new list and a full refresh rather than per-item changes.
        pageAdapter.setItems(paramList);
        pageAdapter.notifyDataSetChanged();
    }
}
