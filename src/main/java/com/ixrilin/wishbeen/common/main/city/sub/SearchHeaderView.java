/*
 * Shows a city header with its name, local time and time zone, weather, a currency rate, and a
 * switch that adds the city's service to, or removes it from, the service helper's list. setData
 * builds a CityInfo from the JSON, sets the switch state, fills every label and starts a Handler
 * loop. That loop rewrites the time every CITY_INFO_FETCH_DEALY milliseconds. Attaching the view
 * restarts the loop if data exists, and detaching clears every pending message.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.init.Initializer;

public class SearchHeaderView extends BaseView {
	/**
	 * 1000 * 60 * 1 = 60000 ms, which is one minute.
	 */
	private static final int CITY_INFO_FETCH_DEALY = 1000 * 60 * 1;
	/**
	 * This field is null until setData runs. updateTime dereferences it, which is why
	 * onAttachedToWindow checks for null first.
	 */
	private CityInfo cityInfo;
	private View imgSwitch;
	private TextView txtCityName;
	private TextView txtCityName2;
	private TextView txtWeather;
	private TextView txtCurrency;
	private View layoutCurrency;
	private TextView txtTime;

	// Refreshes the displayed local time once a minute
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			updateTime();
			// The handler re-posts message 0 each time it runs, so the loop repeats until its
			// messages are removed.
			mHandler.sendEmptyMessageDelayed(0, CITY_INFO_FETCH_DEALY);
			return false;
		}
	});

	public SearchHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchHeaderView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_search_city_header, this);
		imgSwitch = findViewById(R.id.img_switch);
		txtCityName = (TextView) findViewById(R.id.txt_cityName);
		txtCityName2 = (TextView) findViewById(R.id.txt_cityName2);
		txtWeather = (TextView) findViewById(R.id.txt_weather);
		txtCurrency = (TextView) findViewById(R.id.txt_currency);
		layoutCurrency = findViewById(R.id.layout_currency);
		txtTime = (TextView) findViewById(R.id.txt_time);
	}

	private void updateTime() {
		String timeZoneStr = "";
		// TextUtils.isEmpty treats null and "" alike, so no zone suffix is added. A zone string
		// such as "UTC+9" appends " (UTC+9)" to the time.
		if (!TextUtils.isEmpty(cityInfo.getTimeZoneStr())) {
			timeZoneStr = " (" + cityInfo.getTimeZoneStr() + ")";
		}
		txtTime.setText(cityInfo.getCurrentTime() + timeZoneStr);
	}

	public void setData(JsonNode data) {
		cityInfo = new CityInfo(data);
		// Enabled and selected are reset first, because setData can run again on the same view
		// with another city.
		imgSwitch.setEnabled(true);
		imgSwitch.setSelected(false);
		// A city in the default service list gets a disabled switch that stays unselected.
		// Otherwise the switch is selected only if the helper already holds the service.
		if (Initializer.getInstance().serviceHelper.getListDefaultService().get(cityInfo.SERVICE_TYPE) != null) {
			imgSwitch.setEnabled(false);
		} else if (Initializer.getInstance().serviceHelper.get(cityInfo.SERVICE_TYPE) != null) {
			imgSwitch.setSelected(true);
		}

		imgSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected means the service is currently added, so a tap removes it and an
				// unselected tap adds it. A broadcast is sent only when the helper reports a
				// change.
				if (v.isSelected()) {
					v.setSelected(false);
					boolean updated = Initializer.getInstance().serviceHelper.remove(cityInfo.SERVICE_TYPE);
					if (updated) {
						BroadcastHandler.sendServiceUpdated(v.getContext(), cityInfo.SERVICE_TYPE);
					}
				} else {
					v.setSelected(true);
					boolean updated = Initializer.getInstance().serviceHelper.add(cityInfo.SERVICE_TYPE, cityInfo.CITY_NAME);
					if (updated) {
						BroadcastHandler.sendServiceUpdated(v.getContext(), cityInfo.SERVICE_TYPE);
					}
				}
			}
		});

		txtCityName.setText(cityInfo.CITY_NAME);
		txtCityName2.setText(cityInfo.CITY_NAME);

		updateTime();

		String weatherIconText = cityInfo.getWeatherIconText(getBaseActivity());
		String temp = cityInfo.getTemperature();
		temp += "";
		// The weather text reads "<icon> <temp> (<low label> <low> / <high label> <high>)".
		temp += " (" + BaseWishBeenApplication.context.getResources().getString(R.string.temp_low) + " " + cityInfo.getLowTemperature() + " / " + BaseWishBeenApplication.context.getResources().getString(R.string.temp_high) + " " + cityInfo.getHighTemperature() + ")";
		txtWeather.setText(weatherIconText + " " + temp);

		// When the currency row is shown, it reads "<city currency> = <target currency>".
		if (!cityInfo.isHideCurrencyInfo()) {
			String currency = cityInfo.getCityCurrency();
			currency += " = ";
			currency += cityInfo.getTargetCurrency();
			txtCurrency.setText(currency);
			layoutCurrency.setVisibility(VISIBLE);
		} else {
			layoutCurrency.setVisibility(GONE);
		}

		// Pending messages are cleared before posting, so repeated setData calls keep a single
		// timer loop instead of stacking several.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, CITY_INFO_FETCH_DEALY);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (cityInfo != null) {
			updateTime();
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, CITY_INFO_FETCH_DEALY);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// A null token removes every callback and message, which stops the minute loop while the
		// view is off screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}


}
