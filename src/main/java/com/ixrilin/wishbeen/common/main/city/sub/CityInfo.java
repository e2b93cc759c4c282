/*
 * Holds one city's summary as read from a JSON node: name, country, title image and service type
 * are fixed at construction, while weather, time zone and currency fields are refreshed by update,
 * which the constructor also calls. Getters format these values for display, passing the weather
 * icon key to WeatherInfo and the time offset to DateUtils.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.utils.DateUtils;

public class CityInfo
{
	public final String CITY_NAME;
	public final String COUNTRY_NAME;
	public final JsonNode IMAGE_NODE;
	public final String SERVICE_TYPE;

	private double temperature;
	private double highTemp;
	private double lowTemp;
	private String weatherDesc;
	private String weatherIcon;
	private boolean isHideCurrencyInfo;
	private String timezoneStr;
	private int timeOffset;
	private String cityCurrency;
	private String targetCurrency;

	public CityInfo(JsonNode node)
	{
		// get is used for these four fields, so a missing cityName, countryName or serviceType
		// yields null and asText throws; a missing titleImage is simply stored as null.
		CITY_NAME = node.get("cityName").asText();
		COUNTRY_NAME = node.get("countryName").asText();
		IMAGE_NODE = node.get("titleImage");
		SERVICE_TYPE = node.get("serviceType").asText();

		update(node);
	}

	public String getCurrentTime()
	{
		// Passes the timezoneNum offset stored by update to DateUtils together with an HH:mm
		// pattern.
		return DateUtils.calcHourAtUTC(timeOffset, "HH:mm");
	}

	public String getTemperature()
	{
		// Concatenation uses the double's string form, so 23 becomes "23.0℃" and 23.5 becomes
		// "23.5℃".
		return temperature + "℃";
	}

	public int getWeatherIconRes()
	{
		return WeatherInfo.getWeatherIconRes(weatherIcon);
	}

	public String getWeatherIconText(Activity activity)
	{
		return WeatherInfo.getWeatherText(activity, weatherIcon);
	}

	public String getHighTemperature()
	{
		return highTemp + "℃";
	}

	public String getLowTemperature()
	{
		return lowTemp + "℃";
	}

	public boolean isHideCurrencyInfo()
	{
		return isHideCurrencyInfo;
	}

	public String getTimeZoneStr()
	{
		return timezoneStr;
	}

	public String getCityCurrency()
	{
		return cityCurrency;
	}

	public String getTargetCurrency()
	{
		return targetCurrency;
	}

	public void update(JsonNode node)
	{
		// path is used here so absent fields fall back to Jackson defaults instead of failing:
		// numbers read as 0, and hideCurrencyInfo is given false explicitly.
		temperature = node.path("temperature").asDouble();
		lowTemp = node.path("temperatureMin").asDouble();
		highTemp = node.path("temperatureMax").asDouble();
		weatherDesc = node.path("weatherIcon").asText();
		weatherIcon= node.path("weatherIcon").asText();
		isHideCurrencyInfo = node.path("hideCurrencyInfo").asBoolean(false);
		timezoneStr = node.path("timezoneStr").asText();
		timeOffset = node.path("timezoneNum").asInt();
		cityCurrency = node.path("cityCurrencyStr").asText();
		targetCurrency = node.path("targetCurrencyStr").asText();
	}
}
