/*
 * Turns a place name or a LatLng into an Address and passes it to the listener given at
 * construction. Each getAddress call runs the platform Geocoder on a new thread and converts the
 * first match with makeAddress; a complete match is posted through mHandler. If the Geocoder finds
 * nothing, or makeAddress rejects the match, the code asks the server instead. A name goes through
 * requestLatLng and then requestGeodata, while coordinates go straight to requestGeodata. Server
 * failures end in onResult(null).
 */
package com.ixrilin.wishbeen.common.utils;

import android.content.Context;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.CommonRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Geocoder를 통해 주소 또는 Lat, Lng(latitude,longitude:위도,경도)를 Address로 변환한다.
 * Geocoder로 얻지 못하면 서버에 요청해서 받아온다.
 */
public class GeocoderHelper
{
	private Geocoder mGeocoder;
	private OnAddressResultListener mListener;

	/**
	 * Serializable result shared by the Geocoder path and the server path; the constructor turns
	 * null strings into empty ones.
	 */
	public static class Address implements Serializable
	{
		private double latitude = -1;
		private double longitude = -1;
		private String countryCode = "";
		private String countryName = "";
		private String city = "";
		private String address = "";

		/**
		 *
		 * @param latitude 위도
		 * @param longitude 경도
		 * @param countryCode 국가ISO코드
		 */
		public Address(double latitude, double longitude, String countryCode, String countryName, String city, String address)
		{
			this.latitude = latitude;
			this.longitude = longitude;
			this.countryCode = StringUtils.defaultString(countryCode);
			this.countryName = StringUtils.defaultString(countryName);
			this.city = StringUtils.defaultString(city);
			this.address = StringUtils.defaultString(address);
		}

		public String getAddress()
		{
			return address;
		}

		public String getCity()
		{
			return city;
		}

		public String getCountryCode()
		{
			return countryCode;
		}

		public String getCountryName()
		{
			return countryName;
		}

		public double getLatitude()
		{
			return latitude;
		}

		public double getLongitude()
		{
			return longitude;
		}
	}

	public GeocoderHelper(Context context, OnAddressResultListener onAddressResultListener)
	{
		mGeocoder = new Geocoder(context);
		mListener = onAddressResultListener;
	}

	public interface OnAddressResultListener
	{
		/**
		 * 해석 결과.
		 *
		 * @param address 해석 실패시 null
		 */
		public void onResult(Address address);
	}

	/**
	 * HandlerProvider binds this handler to the main looper, so Geocoder results posted from the
	 * worker threads reach onResult on the main thread.
	 */
	private Handler mHandler = HandlerProvider.newHandler(new HandlerProvider.HandleMessageListener() {
		public void handleMessage(Message msg)
		{
			Address address = (Address)msg.obj;
			mListener.onResult(address);
		}
	});

	public void getAddress(String addr)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				List<android.location.Address> addrs = null;
				try
				{
					// Asks for at most one match; an IOException is logged and then handled the
					// same way as no match.
					addrs = mGeocoder.getFromLocationName(addr, 1);
				}
				catch (IOException e)
				{
					Log.w(BaseWishBeenApplication.packageName, e);
				}

				// No match, or a match that lacks a country, a city or address lines, falls back
				// to the server: the name is first resolved to coordinates, then to geodata.
				if (addrs == null || addrs.size() == 0)
				{
					requestLatLng(addr);
				}
				else
				{
					// 결과들 중 리스트의 첫번째로 넣어주는 것을 사용한다.
					android.location.Address searchResultOne = addrs.get(0);
					Address result = makeAddress(searchResultOne);
					if(result == null)
					{
						requestLatLng(addr);
					}
					else
					{
						Message msg = new Message();
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	public void getAddress(final LatLng loc)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				List<android.location.Address> addrs = null;
				try
				{
					addrs = mGeocoder.getFromLocation(loc.latitude, loc.longitude, 1);
				}
				catch (IOException e)
				{
					Log.w(BaseWishBeenApplication.packageName, e);
				}

				if (addrs == null || addrs.size() == 0)
				{
					requestGeodata(loc);
				}
				else
				{
					android.location.Address adrOne = addrs.get(0);
					// Replaces the match's coordinates with the queried ones, so the result
					// carries exactly the values the caller passed.
					adrOne.setLatitude(loc.latitude);
					adrOne.setLongitude(loc.longitude);
					Address result = makeAddress(adrOne);
					if(result == null)
					{
						requestGeodata(loc);
					}
					else
					{
						Message msg = new Message();
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	private void requestGeodata(final LatLng latLng)
	{
		HashMap<UUID, Object> param = new HashMap<>();
		param.put(CommonRequester.GeoDataGetterFromLatLng.PARAM_LATITUDE, latLng.latitude);
		param.put(CommonRequester.GeoDataGetterFromLatLng.PARAM_LONGITUDE, latLng.longitude);

		// Server fallback for coordinates; both callbacks call mListener directly rather than
		// through mHandler, and an error gives onResult(null).
		new CommonRequester.GeoDataGetterFromLatLng(null, param).req(new Requester.OnErrorRequestFinishListener() {
			@Override
			public void onError(Exception e)
			{
				Log.w(BaseWishBeenApplication.packageName, e);
				mListener.onResult(null);
			}

			@Override
			public void onSuccess(Response response)
			{
				JsonNode node = response.nodeData;

				// The coordinates are read back from the query parameters that travel with the
				// response; they were stored above as boxed doubles, so the Double cast matches
				// them.
				double latitudeInParam = (Double)response.httpQuery.getParam().get(CommonRequester.GeoDataGetterFromLatLng.PARAM_LATITUDE);
				double longitudeInParam = (Double)response.httpQuery.getParam().get(CommonRequester.GeoDataGetterFromLatLng.PARAM_LONGITUDE);
				String countryName = "";

				// The address, cc and city fields must all be present, or the lookup counts as
				// failed.
				if(node.get("address") == null || node.get("cc") == null || node.get("city") == null)
				{
					mListener.onResult(null);
				}
				else
				{
					String addressText = node.get("address").asText();
					String countryISOCode = node.get("cc").asText();
					// The server returns only the ISO code, so the display name comes from the
					// country table held by Initializer.
					countryName = Initializer.getInstance().countries.getCountryName(countryISOCode);
					String city = node.get("city").asText();
					Address address = new Address(latitudeInParam, longitudeInParam, countryISOCode, countryName, city, addressText);
					mListener.onResult(address);
				}
			}
		});
	}

	private void requestLatLng(String address)
	{
		HashMap<UUID, Object> param = new HashMap<>();
		param.put(CommonRequester.GeoLatLngFromAddress.PARAM_ADDRESS, address);

		new CommonRequester.GeoLatLngFromAddress(null, param).req(new Requester.OnErrorRequestFinishListener() {
			@Override
			public void onError(Exception e)
			{
				Log.w(BaseWishBeenApplication.packageName, e);
				mListener.onResult(null);
			}

			@Override
			public void onSuccess(Response response)
			{
				try
				{
					// Expects an array whose first element has geometry.location.lat and lng; any
					// missing node throws, and the catch below reports null.
					JsonNode locationNode = response.nodeData.get(0).get("geometry").get("location");
					double latitude = locationNode.get("lat").asDouble();
					double longitude = locationNode.get("lng").asDouble();
					LatLng loc = new LatLng(latitude, longitude);
					// Chains into the coordinate lookup, so a name resolved on the server still
					// ends with the full geodata response.
					requestGeodata(loc);
				}
				catch (Exception e)
				{
					mListener.onResult(null);
				}
			}
		});
	}

	private Address makeAddress(android.location.Address address)
	{
		double latitude = address.getLatitude();
		double longitude = address.getLongitude();
		String countryCode = StringUtils.defaultString(address.getCountryCode());

		String countryName = StringUtils.defaultString(address.getCountryName());
		String city = StringUtils.defaultString(address.getAdminArea());

		// When StringUtils.isEmpty(city) holds, the sub-admin area is used instead.
		if(StringUtils.isEmpty(city))
		{
			city = StringUtils.defaultString(address.getSubAdminArea());
		}

		// 주소라인(번지)
		int addressLine = address.getMaxAddressLineIndex(); // 주소 라인 길이..

		String addressLine_s = "";

		// The bound includes the max index, and each line is joined with a trailing space; lines A
		// and B give "A B ". With no lines the index is -1, so the loop never runs and the empty
		// string makes the method return null.
		for(int i = 0; i < addressLine + 1; i++)
		{
			addressLine_s = new StringBuilder().append(addressLine_s).append(address.getAddressLine(i)).append(" ").toString();
		}

		// A null return is what sends both getAddress paths to the server fallback.
		if(	StringUtils.isEmpty(countryCode) ||
			StringUtils.isEmpty(countryName) ||
			StringUtils.isEmpty(city) ||
			StringUtils.isEmpty(addressLine_s))
		{
			return null;
		}

		return new Address(latitude, longitude, countryCode, countryName, city, addressLine_s);
	}
}
