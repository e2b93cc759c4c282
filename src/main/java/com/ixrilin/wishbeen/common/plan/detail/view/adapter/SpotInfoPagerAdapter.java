/*
 * Pages through a JSON array of spots in a ViewPager, one SpotListItemView per array element, and
 * reuses page views through a small pool. instantiateItem takes a view from the pool, or builds
 * one that opens the spot's detail screen when tapped, fills it and adds it. destroyItem puts the
 * view back in the pool and detaches it.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.adapter;

import androidx.core.util.Pools;
import androidx.viewpager.widget.PagerAdapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;

public class SpotInfoPagerAdapter extends PagerAdapter {

    private BaseActivity mActivity;
    private ArrayNode mData = null;

    private Pools.Pool<SpotListItemView> mSpotItemViewPool;
    /**
     * Up to 10 released views are kept; SimplePool does not keep views released beyond that.
     */
    private static final int MAX_POOL_SIZE = 10;

    public SpotInfoPagerAdapter(BaseActivity activity) {
        super();
        mActivity = activity;
        mSpotItemViewPool = new Pools.SimplePool<>(MAX_POOL_SIZE);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view itself.
        return view == object;
    }

    private View getPagerItemView() {
        SpotListItemView itemView = mSpotItemViewPool.acquire();

        if (itemView == null) {
            // The click listener and layout params are set only on new views, so pooled views keep
            // theirs.
            itemView = new SpotListItemView(mActivity);
            itemView.setOnItemClickListener(new DefaultEventListener<SpotListItemView>() {
                @Override
                public void onEvent(SpotListItemView data) {
                    String spotId = data.getSpotId();
                    Intent intent = new Intent(mActivity, SpotDetailActivity.class);

                    intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                    // onOffType is always 1 here; the spot id comes from the tapped view.
                    intent.putExtra("onOffType", 1);
                    intent.putExtra("spotId", spotId);
                    mActivity.startActivity(intent);
                }
            });

            // Full width, wrap-content height.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if (object instanceof SpotListItemView) {
            mSpotItemViewPool.release((SpotListItemView) object);
        }

        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SpotListItemView view = (SpotListItemView) getPagerItemView();

        view.setData(mData.get(position), true, false);
        container.addView(view, 0);
        return view;
    }

    /**
     * Only replaces the array; it does not notify the pager itself.
     */
    public void setData(ArrayNode data) {
        mData = data;
    }
}
