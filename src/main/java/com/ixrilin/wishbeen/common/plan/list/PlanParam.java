/*
 * Holds the search and filter settings for a plan list request. Values are filled either through
 * setters or by parsing a query string in setQueryString, and toMap turns them into a UUID-keyed
 * map for the request. Both paths take their keys from the List constants, and mapParamKeys gives
 * the text name each constant matches in a query string. The static defaultFilterParam holds the
 * default filter, and isFilterApplied compares an instance against its current values to tell
 * whether any filter was changed. Region and service are inherited from BaseParam.
 */
package com.ixrilin.wishbeen.common.plan.list;

import android.util.Log;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.PlanRequester.List;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlanParam extends BaseParam {

	private int			pageNum;					// 현재 페이지 번호
	private int			perPage		= 20;			// 한 페이지당 아이템 개수
	private String		spotName	= "";			// Spot 명
	private String		text		= "";			// 본문
	private String		userName	= "";			// 등록자 이름
	private String		title;						// Plan 제목
	private String		sortBy		= "popular";	// 정렬 기준
	private String		duration	= "all";			// 여행기간
	/**
	 * Each instance starts with its own copy of DEFAULT_THEMES, which is empty, so no theme filter
	 * is sent until themes are set.
	 */
	private ArrayList<String> listTheme = new ArrayList<String>(DEFAULT_THEMES);						// 여행 테마
	private int			minDay		= DEFAULT_MIN_DAY;						// 최소 여행 기간
	private int			maxDay		= DEFAULT_MAX_DAY;						// 최대 여행 기간
	/**
	 * ALL adds no tour parameter in toMap; BEFORE and AFTER are sent as "false" and "true".
	 */
	private TourStpe	tourStep	= TourStpe.ALL;				// 여행 진행 상태
	private String		removePlanId	= "";			// 검색에서 제외할 PlanID
	private String		spotId			= "";			// Spot ID
	/**
	 * -1 marks an unset position; toMap leaves out latitude and longitude while they hold -1.
	 */
	private double		latitude		= -1;			// 검색 위치 위도
	private double		longitude		= -1;			// 검색 위치 경도

	private static final ArrayList<String> DEFAULT_THEMES = new ArrayList<String>();
	private static final int DEFAULT_MIN_DAY = 0;
	private static final int DEFAULT_MAX_DAY = 30;

	// 여행 진행 상태 구분
    // 전체, 여행전, 여행후
    public static enum TourStpe {ALL, BEFORE, AFTER};

	// Default Filter
	public static PlanParam defaultFilterParam = new PlanParam();

	static {
		// The static fields above are initialized before this block runs, so these calls restate
		// the defaults; setListTheme makes the default instance hold the DEFAULT_THEMES list
		// itself rather than a copy.
		defaultFilterParam.setMinDay(DEFAULT_MIN_DAY);
		defaultFilterParam.setMaxDay(DEFAULT_MAX_DAY);
		defaultFilterParam.setListTheme(DEFAULT_THEMES);
	}

	public String getDuration() {
		return duration;
	}

	public double getLatitude() {
		return latitude;
	}

	public ArrayList<String> getListTheme() {
		return listTheme;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getMaxDay() {
		return maxDay;
	}

	public int getMinDay() {
		return minDay;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getPerPage() {
		return perPage;
	}

	public String getRegion() {
		return region;
	}

	public String getRemovePlanId() {
		return removePlanId;
	}

	public String getSortBy() {
		return sortBy;
	}

	public String getSpotId() {
		return spotId;
	}

	public String getSpotName() {
		return spotName;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public TourStpe getTourStep() {
		return tourStep;
	}
	public String getUserName() {
		return userName;
	}

	/**
	 * 기본 필터와 비교하여 다른 필터를 사용중인지 여부<br>
	 * 기간, 테마 등의 필터를 사용중인지 판별한다.
	 * @return	기본 필터와 다르면 true / 같으면 false
	 */
	public boolean isFilterApplied() {
		// Checks run in order and the first difference returns true; themes count as applied
		// whenever the list is non-empty, without comparing it to the default list.
		if( tourStep != TourStpe.ALL ) {
			return true;
		}

		if( listTheme != null && listTheme.size() > 0 ) {
			return true;
		}

		// Values are read from defaultFilterParam at call time, so any change made to that shared
		// instance changes the result here.
		if( defaultFilterParam.getMinDay() != minDay ) {
			return true;
		}
		if( defaultFilterParam.getMaxDay() != maxDay ) {
			return true;
		}

		// duration and sortBy must be non-null here or equals throws; with the defaults "all" and
		// "popular" both match, and the method returns false.
		if( !duration.equals(defaultFilterParam.getDuration()) ) {
			return true;
		}

		if( !sortBy.equals(defaultFilterParam.getSortBy()) ) {
			return true;
		}

		return false;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setListTheme(ArrayList<String> listTheme) {
		this.listTheme = listTheme;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMaxDay(int maxDay) {
		this.maxDay = maxDay;
	}
	
	public void setMinDay(int minDay) {
		this.minDay = minDay;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}

	/**
	 * 파라미터 문자열을 분석하여 파라미터 값을 설정한다.
	 * @param queryString	key=value 쌍을 &로 연결한 쿼리스트링
	 */
	public void setQueryString(String queryString) {
		if( StringUtils.isEmpty(queryString) ) {
			return;
		}
		// No URL decoding is done. Each pair is split at "=" and only the part between the first
		// and second "=" is kept, so "k=a=b" sets k to "a", and a pair with no "=" gets an empty
		// value.
		String paramPairs[] = queryString.split("&");
		for( int i=0; i < paramPairs.length; i++ ) {
			String paramPair[] = paramPairs[i].split("=");
			String key = paramPair[0];
			String value = paramPair.length > 1 ? paramPair[1] : "";
			// Each pair is handled in its own try, so a value that fails to parse, such as a
			// non-numeric page number, is logged and the remaining pairs still apply. Keys are
			// compared against the name List.mapParamKeys gives for each constant, and the first
			// match wins.
			try {
				if( key.equals(List.mapParamKeys.get(List.PARAM_PAGE_NUM)) ) {
					setPageNum(Integer.parseInt(value));
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_PER_PAGE)) ) {
					setPerPage(Integer.parseInt(value));
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_SEARCH_BY_REGION)) ) {
					String v = value.toString();
					setRegion(v,v);
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_SEARCH_BY_SPOT_NAME)) ) {
					setSpotName(value);
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_SEARCH_BY_CONTENT)) ) {
					setText(value);
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_SEARCH_BY_USER_NAME)) ) {
					setUserName(value);
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_SORT_BY)) ) {
					setSortBy(value);
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_DURATION)) ) {
					setDuration(value);
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_MINDAY)) ) {
					setMinDay(Integer.parseInt(value));
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_MAXDAY)) ) {
					setMaxDay(Integer.parseInt(value));
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_IS_TOUR_AFTER)) ) {
					// Any value other than "true" or "false", including an empty one, resets the
					// tour step to ALL.
					if( value.equals("true") ) {
						setTourStep(TourStpe.AFTER);
					}
					else if( value.equals("false") ) {
						setTourStep(TourStpe.BEFORE);
					}
					else {
						setTourStep(TourStpe.ALL);
					}
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_NOT_PLAN_ID)) ) {
					setRemovePlanId(value);
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_SPOT_ID)) ) {
					setSpotId(value);
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_LAT)) ) {
					setLatitude(Double.parseDouble(value));
				}
				else if( key.equals(List.mapParamKeys.get(List.PARAM_LNG)) ) {
					setLongitude(Double.parseDouble(value));
				}
				else {
					// Keys with no branch here are logged and ignored; themes cannot be set
					// through this path, only through setListTheme.
					Log.w(BaseWishBeenApplication.packageName, "Not Matched Param : " + key);
				}
			}
			catch( Exception e ) {
				Log.w( BaseWishBeenApplication.packageName, e );
			}
		}

	}

	public void setRemovePlanId(String removePlanId) {
		this.removePlanId = removePlanId;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	public void setSpotName(String spotName) {
		this.spotName = spotName;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTourStep(TourStpe tourStep) {
		this.tourStep = tourStep;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Map<UUID,Object> toMap() {
		Map<UUID,Object> map = new HashMap<UUID, Object>();
		// Paging values are always sent, even while pageNum is still 0.
		map.put(List.PARAM_PAGE_NUM, pageNum);
		map.put(List.PARAM_PER_PAGE, perPage);
		// Region is sent only when the inherited service is null or not global and the region is
		// non-empty.
		if( (!(service != null && service.isGlobal())) && (!StringUtils.isEmpty(region)) ) {			// 전세계 서비스가 아닐 경우 지역 필터링
			map.put(List.PARAM_SEARCH_BY_REGION, region);
		}
		if( !StringUtils.isEmpty(spotName) ) {
			map.put(List.PARAM_SEARCH_BY_SPOT_NAME, spotName);
		}
		if( !StringUtils.isEmpty(text) ) {
			map.put(List.PARAM_SEARCH_BY_CONTENT, text);
		}
		if( !StringUtils.isEmpty(userName) ) {
			map.put(List.PARAM_SEARCH_BY_USER_NAME, userName);
		}
		// sortBy and duration go out whenever non-null, so the defaults "popular" and "all" are
		// sent as well.
		if( sortBy != null ) {
			map.put(List.PARAM_SORT_BY, sortBy);
		}
		if( duration != null ) {
			map.put(List.PARAM_DURATION, duration);
		}
		if( listTheme != null && listTheme.size()>0 ) {
			map.put(List.PARAM_THEMES, listTheme);
		}
		// -1 is the only value treated as unset; the defaults 0 and 30 are sent, giving a 0 to 30
		// day range.
		if( minDay != -1 ) {
			map.put(List.PARAM_MINDAY, minDay);
		}
		if( maxDay != -1 ) {
			map.put(List.PARAM_MAXDAY, maxDay);
		}
		// ALL matches no case, so no tour parameter is added for it.
		switch( tourStep ) {
		case BEFORE: map.put(List.PARAM_IS_TOUR_AFTER, "false"); break;
		case AFTER: map.put(List.PARAM_IS_TOUR_AFTER, "true"); break;
		}
		if( !StringUtils.isEmpty(removePlanId) ) {
			map.put(List.PARAM_NOT_PLAN_ID, removePlanId);
		}
		if( !StringUtils.isEmpty(spotId) ) {
			map.put(List.PARAM_SPOT_ID, spotId);
		}
		if( latitude != -1 ) {
			map.put(List.PARAM_LAT, latitude);
		}
		if( longitude != -1 ) {
			map.put(List.PARAM_LNG, longitude);
		}

		return map;
	}
}
