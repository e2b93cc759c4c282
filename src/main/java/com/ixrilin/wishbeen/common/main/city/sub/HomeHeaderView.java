/*
 * Builds the home header: an auto-advancing banner carousel with page indicators, and three "near
 * by" category buttons. setData stores the banner array, sizes the indicator and creates a
 * PrevEventFilter. It then installs a BannerAdapter that reports a very large page count, jumps to
 * the middle page so the user can swipe both ways, and starts rotation. Each page selection maps
 * the virtual position to a banner index for the indicator and queues the next rotation through
 * changeBenner. The category buttons send codes "0", "1" and "2", with true, to the listener from
 * setOnMoreClickListener.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.ImageIndicatorView;

public class HomeHeaderView extends BaseView {
    /**
     * With 10000 virtual pages and a start at 5000, there are 5000 pages before the start and 4999
     * after it, before the user hits either end.
     */
    private static final int MAX_PAGER_COUNT = 10000;
    private static final int MID_PAGER_POSITION = 5000;
    private ViewPager mBannerPager;
    private JsonNode mNodeBanners;
    private ImageIndicatorView imageIndicatorView;
    private PrevEventFilter eventFilter;
    private CityView.OnMoreClickListener onMoreClickListener;

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeHeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_main_home_header, this);
        mBannerPager = (ViewPager) findViewById(R.id.banner_pager);
        imageIndicatorView = (ImageIndicatorView) findViewById(R.id.view_imageIndicator);
        mBannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page selection also comes from the automatic advance in changeBenner, so this
                // call keeps rotation going after both swipes and automatic moves.
                imageIndicatorView.setPosition(getRealPosition(position));
                changeBenner();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ((TextView)findViewById(R.id.txt_attraction)).setText(getResources().getString(R.string.near_by)+" "+Initializer.getInstance().spotCategories.getCategory1Name("0"));
        ((TextView)findViewById(R.id.txt_food)).setText(getResources().getString(R.string.near_by)+" "+Initializer.getInstance().spotCategories.getCategory1Name("1"));
        ((TextView)findViewById(R.id.txt_sleep)).setText(getResources().getString(R.string.near_by)+" "+Initializer.getInstance().spotCategories.getCategory1Name("2"));
        findViewById(R.id.btn_attraction).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These codes are the same values as CitySpotView.CATEGORY1_ATTRACTION, FOOD and
                // SLEEP.
                onMoreClickListener.spot("0", true);
            }
        });
        findViewById(R.id.btn_food).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClickListener.spot("1", true);
            }
        });
        findViewById(R.id.btn_sleep).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClickListener.spot("2", true);
            }
        });
    }

    // Maps the virtually endless pager position onto a banner index
    private int getRealPosition(int pagerPosition) {
        // Example with 3 banners: position 5000 maps to 0, 5004 maps to 1, and 4999 maps to 2.
        // mNodeBanners must be non-empty, or the modulo divides by zero.
        int size = mNodeBanners.size();
        return ((pagerPosition - MID_PAGER_POSITION) % size + size) % size;
    }

    public void changeBenner() {
        // eventFilter is created in setData, so this method must not run before setData. The
        // pushed listener advances the pager and then calls changeBenner again to queue the next
        // step.
        eventFilter.push(new PrevEventFilter.EventListener() {
            @Override
            public void onEvent(Object object) {
                // The page change is posted to the pager's message queue instead of being run
                // inside the filter callback.
                mBannerPager.post(new Runnable() {
                    @Override
                    public void run() {
                        int currentItem = mBannerPager.getCurrentItem() + 1;
                        // getChildCount counts the page views currently attached to the pager, not
                        // the adapter's 10000. The next index resets to 0 only when it equals that
                        // count minus one.
                        if (mBannerPager.getChildCount() - 1 == currentItem) {
                            currentItem = 0;
                        }
                        // A smooth scroll that triggers onPageSelected, which updates the
                        // indicator and calls changeBenner once more.
                        mBannerPager.setCurrentItem(currentItem, true);
                    }
                });
                changeBenner();
            }
        });
    }

    public void setData(JsonNode data) {
        // data must be non-null, because size() is called on it straight away. An empty array
        // makes BannerAdapter report zero pages.
        mNodeBanners = data;

        imageIndicatorView.makeImageIndicators(mNodeBanners.size());
        eventFilter = new PrevEventFilter(3000);
        mBannerPager.setAdapter(new BannerAdapter());
        // getRealPosition(5000) is 0, so the carousel opens on the first banner.
        mBannerPager.setCurrentItem(MID_PAGER_POSITION);

        changeBenner();
    }

    public void setOnMoreClickListener(CityView.OnMoreClickListener listener) {
        this.onMoreClickListener = listener;
    }

    public class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Returning 0 for no banners keeps instantiateItem, and its modulo by the banner
            // count, from ever running with an empty array.
            if (mNodeBanners == null || mNodeBanners.size() == 0) {
                return 0;
            }
            return MAX_PAGER_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the image view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realPos = getRealPosition(position);
            // Each banner entry must have "image" and "url" fields. Many virtual positions map to
            // the same entry and each gets its own view.
            JsonNode data = mNodeBanners.get(realPos);
            JsonNode imageNode = data.get("image");
            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            // The URL is kept in the tag so the click handler can read it back from the clicked
            // view.
            imageView.setTag(data.get("url").asText());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) v.getTag();
                    WishBeenUtils.doActionByUrl(getContext(), url);
                    sendEvent("main", "banner", url);
                }
            });
            FrescoHelper.displayImage(imageView, WishBeenImagePath.makeThumbnailImagePath(imageNode, WishBeenImagePath.SIZE_MAIN_BANNER));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager drops it, which matches the addView in
            // instantiateItem.
            container.removeView((View) object);
        }
    }
}
