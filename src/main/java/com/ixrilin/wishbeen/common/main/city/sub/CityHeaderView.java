/*
 * Header for a single city showing an image, the city name, local time, weather and currency, plus
 * six shortcut buttons that forward to CityView.OnMoreClickListener. setData wraps the JSON in a
 * CityInfo, fills every view and starts a Handler loop that refreshes the time text every 60
 * seconds. Attaching to a window restarts the loop, and detaching clears it. The buttons read
 * service and onMoreClickListener when tapped, so setData and setOnMoreClickListener must both
 * have run first.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class CityHeaderView extends FrameLayout {
    /**
     * Delay in milliseconds between time refreshes: 60000 ms is 60 s.
     */
    private static final int CITY_INFO_FETCH_DEALY = 60000;

    private SimpleDraweeView mImageView;
    private TextView mTvTime;
    private TextView mTvWeather;
    private TextView mTvCurrency;
    private CityInfo mCityInfo;
    private CityView.OnMoreClickListener onMoreClickListener;
	private WishBeenServiceHelper.Service service;

    /**
     * Each message updates the time and then posts the next one, so a single pending message keeps
     * the loop going.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateTime();
            mHandler.sendEmptyMessageDelayed(0, CITY_INFO_FETCH_DEALY);
            return false;
        }
    });

    public CityHeaderView(Context context) {
        super(context);
        init();
    }

    public CityHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_main_city_header, this);

        mImageView = (SimpleDraweeView) findViewById(R.id.iv_city);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvWeather = (TextView) findViewById(R.id.tv_weather);
        mTvCurrency = (TextView) findViewById(R.id.tv_currency);

        // The info texts stay hidden until setData fills them.
        mTvTime.setVisibility(View.GONE);
        mTvWeather.setVisibility(View.GONE);
		mTvCurrency.setVisibility(View.GONE);

		((TextView)findViewById(R.id.txt_attraction)).setText(Initializer.getInstance().spotCategories.getCategory1Name("0"));
		((TextView)findViewById(R.id.txt_food)).setText(Initializer.getInstance().spotCategories.getCategory1Name("1"));
		((TextView)findViewById(R.id.txt_sleep)).setText(Initializer.getInstance().spotCategories.getCategory1Name("2"));

		// Uses the _id of the first curation tag, so the service needs at least one tag.
		findViewById(R.id.btn_curation).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoreClickListener.recommend(service.getNodeCurationTags().get(0).get("_id").asText());
			}
		});
		findViewById(R.id.btn_community).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoreClickListener.community(null);
			}
		});
		findViewById(R.id.btn_plan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoreClickListener.plan();
			}
		});
		findViewById(R.id.btn_attraction).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same key "0" that labels txt_attraction above; the food and sleep
				// buttons pair "1" and "2" the same way.
				onMoreClickListener.spot("0", false);
			}
		});
		findViewById(R.id.btn_food).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoreClickListener.spot("1", false);
			}
		});
		findViewById(R.id.btn_sleep).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoreClickListener.spot("2", false);
			}
		});
    }

    /**
     * Reads mCityInfo, which is set in setData; the loop is only started after it exists.
     */
    private void updateTime() {
        String time = mCityInfo.getCurrentTime() + "\n" + mCityInfo.getTimeZoneStr();
        mTvTime.setText(time);
    }

    public void setData(WishBeenServiceHelper.Service service, JsonNode data) {
    	this.service = service;
        mCityInfo = new CityInfo(data);

        TextView tvCity = (TextView) findViewById(R.id.tv_city_name);
        tvCity.setText(mCityInfo.CITY_NAME);
        String imagePath = WishBeenImagePath.makeThumbnailImagePath(mCityInfo.IMAGE_NODE, WishBeenImagePath.SIZE_MAIN_BANNER);

        // The image view's tag remembers the last path, so rebinding the same city does not reload
        // the image.
        if (!imagePath.equals(mImageView.getTag())) {
            FrescoHelper.displayImage(mImageView, imagePath);
            mImageView.setTag(imagePath);
        }

        mTvTime.setVisibility(View.VISIBLE);
        mTvWeather.setVisibility(View.VISIBLE);

        String time = mCityInfo.getCurrentTime() + "\n" + mCityInfo.getTimeZoneStr();
        mTvTime.setText(time);
        int iconRes = mCityInfo.getWeatherIconRes();
        // A result of -1 means no icon. The view is made INVISIBLE, so it keeps its space, and its
        // text is still set below.
        if (iconRes == -1) {
            mTvWeather.setVisibility(View.INVISIBLE);
        } else {
            mTvWeather.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
        String weatherText = mCityInfo.getTemperature() + "\n"
                + BaseWishBeenApplication.context.getResources().getString(R.string.temp_low) + " " + mCityInfo.getLowTemperature()
                + " / "
                + BaseWishBeenApplication.context.getResources().getString(R.string.temp_high) + " " + mCityInfo.getHighTemperature();
        mTvWeather.setText(weatherText);

        if (!mCityInfo.isHideCurrencyInfo()) {
            // Shows the city currency, then "=" and a line break, then the target currency, for
            // example "1 USD=\n1,300 KRW".
            String currencyText = mCityInfo.getCityCurrency() + "=\n" +  mCityInfo.getTargetCurrency();
            mTvCurrency.setText(currencyText);
            mTvCurrency.setVisibility(View.VISIBLE);
        } else {
            mTvCurrency.setVisibility(View.GONE);
        }

        // Starts the periodic time refresh.
        mHandler.sendEmptyMessageDelayed(0, CITY_INFO_FETCH_DEALY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCityInfo != null) {
            // Pending messages are removed before rescheduling, so a reattach leaves exactly one
            // message in the loop.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, CITY_INFO_FETCH_DEALY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears every pending message so the refresh loop stops while the view is detached.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void setOnMoreClickListener(CityView.OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }
}
