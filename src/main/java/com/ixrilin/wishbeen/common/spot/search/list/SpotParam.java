/*
 * Holds the criteria for one spot list request and turns them into the key/value map that the
 * request sends. Callers set an instance up in one of three ways: through the setSortBy* methods,
 * each of which also records a SearchMode value; through setLatLng, setRegion and setSpotName; or
 * by replaying a query string through setQueryString. Later calls overwrite fields set by earlier
 * ones, so the order of calls decides the final state. toMap then reads the fields, adds hotel
 * parameters from HotelTools and returns a map keyed by the SpotRequester.List parameter UUIDs.
 * The search range and the popular-versus-near option are static, so all instances share them.
 */
package com.ixrilin.wishbeen.common.spot.search.list;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.hotel.HotelTools;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.LatLng;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SpotParam extends BaseParam
{

  /**
   * Values 1 to 6 are the modes the setSortBy* methods store in spotSearchMode. Values 7 and 8 are
   * for the static spotSearchOption, which setLatLng, setSortByCurrent and setSortByNearest
   * compare against.
   */
  public static class SearchMode
  {
    public static final int SORT_BY_POPULAR = 1;
    public static final int SORT_BY_LINK_SPOTS = 2;
    public static final int SORT_BY_NEAREST = 3;
    public static final int SORT_BY_WISH_BOARD = 4;
    public static final int SORT_BY_CURRENT = 5;
    public static final int SORT_BY_LINK_SPOTS_BY_POPULAR = 6;

    public static final int SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR = 7;
    public static final int SPOT_SEARCH_BY_DISTANCE_OPTION_NEAR = 8;
  }

  /**
   * Static, so one value serves every instance. setSortByCurrent and setSortByNearest copy it into
   * distance at call time, so changing it affects only their later calls.
   */
  private static int searchRange = 10000;
  /**
   * When this equals SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR, the distance-based setters choose
   * "referenceCount" as sortBy; any other value makes them choose "distance".
   */
  private static int spotSearchOption = SearchMode.SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR;

  private int spotSearchMode;

  public int getSpotSearchMode()
  {
    return spotSearchMode;
  }

  public static int getSortByDistanceOptionRange()
  {
    return searchRange;
  }

  public static void setSortByDistanceOptionRange(int r)
  {
    searchRange = r;
  }

  public static void setSpotSearchOption(int option)
  {
    spotSearchOption = option;
  }

  /**
   * Holds 3 after a non-empty setSpotName and 1 after setLatLng or setRegion. getTypeRegionOrSpot
   * and getRegionOrSpot branch on it.
   */
  private int type = 1;
  private String category1;
  private String category2;
  private String spotName = "";
  private LatLng latLng = null;
  /**
   * A negative value makes toMap leave the "d" key out of the location JSON, while PARAM_DISTANCE
   * is still sent with this value.
   */
  private int distance = -1;
  private LatLng boundaryLT = null;
  private LatLng boundaryRB = null;
  private String sortBy = "score";
  private int offset = 0;
  private int size = 20;
  private String jsonScrapBoard = "";
  private String removeSpotId = "";
  private String cc;
  private String title;

  private String linkWithSpotIdForOneDay;
  private List<String> notSpotIds;
  private LatLng spotLocation;

  public String getCategory1()
  {
    return category1;
  }

  public String getCategory2()
  {
    return category2;
  }

  public String getJsonScrapBoard()
  {
    return jsonScrapBoard;
  }

  public String getLinkWithSpotIdForOneDay()
  {
    return linkWithSpotIdForOneDay;
  }

  public List<String> getNotSpotIds()
  {
    return notSpotIds;
  }

  public String getTitle()
  {
    return title;
  }

  public int getSpotSearchOption()
  {
    return spotSearchOption;
  }

  public int getOffset()
  {
    return offset;
  }

  public int getSize()
  {
    return size;
  }

  public String getSortBy()
  {
    return sortBy;
  }

  public String getSpotName()
  {
    return spotName;
  }

  /**
   * Reports 3 for a name search and 1 for anything else, so any type value other than 3 maps to 1.
   */
  public int getTypeRegionOrSpot()
  {
    if (type == 3)
      return 3;
    else
      return 1;
  }

  public LatLng getBoundaryLT()
  {
    return boundaryLT;
  }

  public LatLng getBoundaryRB()
  {
    return boundaryRB;
  }

  public LatLng getLatLng()
  {
    return latLng;
  }

  public LatLng getSpotLocation()
  {
    return spotLocation;
  }

  public String getCC()
  {
    if (cc == null)
      return "";
    return cc;
  }

  public String setCC(String cc)
  {
    this.cc = cc;
    return cc;
  }

  /**
   * A name search returns spotName; otherwise it returns the inherited regionName, which may be
   * empty after setLatLng.
   */
  public String getRegionOrSpot()
  {
    if (type == 3)
      return spotName;
    else
      return regionName;
  }

  public String getRegion()
  {
    return region;
  }

  public String getRegionName()
  {
    return regionName;
  }

  public void setCategory1(String category1)
  {
    this.category1 = category1;
  }

  public void setCategory2(String category2)
  {
    this.category2 = category2;
  }

  public void setJsonScrapBoard(String jsonScrapBoard)
  {
    this.jsonScrapBoard = jsonScrapBoard;
  }

  /**
   * A null point returns at once and leaves every field unchanged. Otherwise it switches to
   * coordinate search and clears region, regionName, spotName and the scrap board, so that toMap
   * sends none of them alongside the location.
   */
  public void setLatLng(com.google.android.gms.maps.model.LatLng latLngGoogle, int d)
  {
    if (latLngGoogle == null)
      return;
    type = 1;
    this.latLng = new LatLng(latLngGoogle.latitude, latLngGoogle.longitude);
    if (getSpotSearchOption() == SearchMode.SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR)
      this.sortBy = "referenceCount";
    else
    this.sortBy = "distance";
    this.region = "";
    this.regionName = "";
    spotName = "";
    this.distance = d;
    jsonScrapBoard = "";
  }

  public void setLinkWithSpotIdForOneDay(String linkWithSpotIdForOneDay)
  {
    this.linkWithSpotIdForOneDay = linkWithSpotIdForOneDay;
  }

  public void setOffset(int offset)
  {
    this.offset = offset;
  }

  /**
   * Parses "key=value" pairs joined by '&' and applies each one through the matching setter, in
   * order, so a later pair can undo an earlier one. For example, a location pair after a spot-name
   * pair clears the name. Keys are matched against SpotRequester.List.mapParamKeys, unknown keys
   * are skipped, and values are used exactly as split, with no decoding.
   */
  public void setQueryString(String queryString)
  {
    if (StringUtils.isEmpty(queryString))
      return;
    String[] arrPrm = queryString.split("&");
    for (int i = 0; i < arrPrm.length; i++)
    {
      // A pair without '=' gives a one-element array, so reading index 1 throws and the exception
      // is logged below. For "a=b=c" the value is only "b".
      String[] arrKeyValue = arrPrm[i].split("=");
      String key = arrKeyValue[0];
      try
      {
        String value = arrKeyValue[1];
        if (key.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_OFFSET)))
          setOffset(Integer.parseInt(value));
        else if (key.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_SIZE)))
          setSize(Integer.parseInt(value));
        else if (key.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_SORT_BY)))
          setSortBy(value);
        else if (key.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_SPOT_NAME)))
          setSpotName(value);
        else if (key.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_CATEGORY1)))
          setCategory1(value);
        else if (key.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_CATEGORY2)))
          setCategory2(value);
        else if (key.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_LOCATION)))
        {
          // Expects a JSON object with lat, lng and an optional d. For example,
          // {"lat":37.5,"lng":127.0,"d":500} calls setLatLng with distance 500. If lat or lng is
          // missing, get returns null and the dereference throws, which is caught below.
          JsonNode node = JsonUtils.stringToJsonNode(value);
          com.google.android.gms.maps.model.LatLng latlng = new com.google.android.gms.maps.model.LatLng(node.get("lat").asDouble(), node.get("lng").asDouble());
          int d = -1;
          if (node.has("d"))
            d = node.get("d").asInt();
          setLatLng(latlng, d);
        }
        else if (key.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_SEARCH_REGION)))
          setRegion(value, value);
        else if (key.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_SCRAP_BOARD)))
          setJsonScrapBoard(value);
        else if (key.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_NOT_SPOT_ID)))
          setRemoveSpotId(value);
      }
      catch (Exception e)
      {
        // A failed pair is logged as a warning and the loop moves on to the next pair; pairs
        // already applied stay applied.
        Log.w(BaseWishBeenApplication.packageName, e);
      }
    }
  }

  /**
   * Switches to region search by clearing latLng, which lets toMap send the region. spotName is
   * left as it was, so a name set earlier is still sent.
   */
  @Override
  public void setRegion(String region, String regionName)
  {
    this.type = 1;
    this.latLng = null;
    this.region = region;
    this.regionName = regionName;
    this.sortBy = "popular";
  }

  public void setRemoveSpotId(String removeSpotId)
  {
    this.removeSpotId = removeSpotId;
  }

  public void setSize(int size)
  {
    this.size = size;
  }

  public void setSortBy(String sortBy)
  {
    this.sortBy = sortBy;
  }

  public void setSortByCurrent(LatLng point, String category1, String category2)
  {
    setSpotSearchMode(SearchMode.SORT_BY_CURRENT);
    // A category that fails the StringUtils.isEmpty check keeps the value from an earlier call rather than being
    // cleared. The other sort setters below follow the same rule for categories and spotName.
    if (!StringUtils.isEmpty(category1))
      this.category1 = category1;
    if (!StringUtils.isEmpty(category2))
      this.category2 = category2;
    // A null point is allowed here; toMap then sends no coordinate location from latLng.
    this.latLng = point;
    if (getSpotSearchOption() == SearchMode.SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR)
      this.sortBy = "referenceCount";
    else
     this.sortBy = "distance";
    // The distance takes the static range as it stands now, 10000 unless
    // setSortByDistanceOptionRange changed it.
    distance = searchRange;
  }

  public void setSortByLinkSpots(String spotId, List<String> notSpotIds, com.google.android.gms.maps.model.LatLng spotLocation, String category1, String category2, WishBeenServiceHelper.Service service)
  {
    // spotLocation must not be null, because its fields are read to build the app's LatLng before
    // delegating.
    setSortByLinkSpots(spotId, notSpotIds, new LatLng(spotLocation.latitude, spotLocation.longitude), category1, category2, service);
  }

  public void setSortByLinkSpotsByPopular(String spotId, List<String> notSpotIds, String category1, String category2, WishBeenServiceHelper.Service service)
  {
    setSpotSearchMode(SearchMode.SORT_BY_LINK_SPOTS_BY_POPULAR);

    if (!StringUtils.isEmpty(category1))
      this.category1 = category1;
    if (!StringUtils.isEmpty(category2))
      this.category2 = category2;
    // No location is set here, so a spotLocation left by an earlier call is still sent by toMap.
    this.linkWithSpotIdForOneDay = spotId;
    this.notSpotIds = notSpotIds;
    if (service != null)
      setService(service);
    sortBy = "score";
  }

  public void setSortByNearest(String category1, String category2, LatLng spotLocation)
  {
    setSpotSearchMode(SearchMode.SORT_BY_NEAREST);
    if (!StringUtils.isEmpty(category1))
      this.category1 = category1;
    if (!StringUtils.isEmpty(category2))
      this.category2 = category2;

    // Stores the caller's object itself, unlike setSortByLinkSpots, which makes a copy, so later
    // changes to that object show up in toMap.
    this.spotLocation = spotLocation;
    if (getSpotSearchOption() == SearchMode.SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR)
      this.sortBy = "referenceCount";
    else
     this.sortBy = "distance";
    distance = searchRange;
  }

  public void setSortByPopular(String category1, String category2, String spotName, WishBeenServiceHelper.Service service)
  {
    setSpotSearchMode(SearchMode.SORT_BY_POPULAR);
    if (!StringUtils.isEmpty(category1))
      this.category1 = category1;
    if (!StringUtils.isEmpty(category2))
      this.category2 = category2;
    if (!StringUtils.isEmpty(spotName))
      this.spotName = spotName;
    if (service != null)
      setService(service);
    sortBy = "score";
  }

  public void setSortByLinkSpots(String spotId, List<String> notSpotIds, LatLng spotLocation, String category1, String category2, WishBeenServiceHelper.Service service)
  {
    setSpotSearchMode(SearchMode.SORT_BY_LINK_SPOTS);

    if (!StringUtils.isEmpty(category1))
      this.category1 = category1;
    if (!StringUtils.isEmpty(category2))
      this.category2 = category2;

    if (service != null)
      setService(service);
    this.linkWithSpotIdForOneDay = spotId;
    this.notSpotIds = notSpotIds;
    // Copies the point so that later changes to the caller's object don't reach this request. A
    // null spotLocation throws here.
    this.spotLocation = new LatLng(spotLocation.latitude, spotLocation.longitude);
    sortBy = "distance";
  }

  /**
   * Besides the mode, this stores cc and replaces the scrap board with a filter that covers every
   * board of the current user for that cc.
   */
  public void setSortByWishBoard(String cc, String category1, String category2)
  {
    setSpotSearchMode(SearchMode.SORT_BY_WISH_BOARD);
    this.cc = cc;

    if (!StringUtils.isEmpty(category1))
      this.category1 = category1;
    if (!StringUtils.isEmpty(category2))
      this.category2 = category2;


    // Produces JSON of the form {"type":"all","userId":<current user id>,"cc":<cc>}, which toMap
    // sends as PARAM_SCRAP_BOARD.
    ObjectMapper objectMapper = new ObjectMapper();
    ObjectNode node = objectMapper.createObjectNode();
    node.put("type", "all");
    node.put("userId", User.getInstance().getId());
    node.put("cc", cc);
    String json = node.toString();
    setJsonScrapBoard(json);
    sortBy = "score";
  }

  /**
   * An empty name clears only spotName and leaves type and latLng alone. A non-empty name switches
   * to name search and drops any coordinate.
   */
  public void setSpotName(String spotName)
  {
    if (StringUtils.isEmpty(spotName))
    {
      this.spotName = "";
      return;
    }
    type = 3;
    this.spotName = spotName;
    this.latLng = null;
    sortBy = "popular";
  }

  public void setSpotSearchMode(int spotSearchMode)
  {
    this.spotSearchMode = spotSearchMode;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  /**
   * Builds the request map from the current fields. Where several branches write the same key, the
   * last put wins, so the order of the blocks below decides the values that are sent.
   */
  public HashMap<UUID, Object> toMap()
  {
    HashMap<UUID, Object> map = new HashMap<UUID, Object>();

    if (latLng != null)
    {
      String d = "";
      if (distance >= 0)
      {
        d = ",\"d\":"+distance;
      }
      String strLocation = "{\"lng\":"+latLng.longitude+",\"lat\":"+latLng.latitude+d+"}";
      map.put(SpotRequester.List.PARAM_LOCATION, strLocation);
      // This "distance" survives only when sortBy is empty, because the put of PARAM_SORT_BY
      // further down replaces it otherwise.
      map.put(SpotRequester.List.PARAM_SORT_BY, "distance");
      map.put(SpotRequester.List.PARAM_DISTANCE, distance);
    }
    else
    {
      // The region is sent only when there is no coordinate, the region is non-empty, and the
      // service is absent or not global.
      if ((service == null || !service.isGlobal()) && !StringUtils.isEmpty(region))
        map.put(SpotRequester.List.PARAM_SEARCH_REGION, region);
    }

    // When both latLng and spotLocation are set, this block replaces the location and sort key
    // written above; the distance value stays the same.
    if (spotLocation != null)
    {
      String d = "";
      if (distance >= 0)
    	  d = ",\"d\":"+distance;
      String strLocation = "{\"lng\":"+spotLocation.longitude+",\"lat\":"+spotLocation.latitude+d+"}";
      map.put(SpotRequester.List.PARAM_LOCATION, strLocation);
      map.put(SpotRequester.List.PARAM_SORT_BY, sortBy);
      map.put(SpotRequester.List.PARAM_DISTANCE, distance);
    }

    if (!StringUtils.isEmpty(spotName))
      map.put(SpotRequester.List.PARAM_SPOT_NAME, spotName);
    if (!StringUtils.isEmpty(category1))
      map.put(SpotRequester.List.PARAM_CATEGORY1, category1);
    if (!StringUtils.isEmpty(category2))
      map.put(SpotRequester.List.PARAM_CATEGORY2, category2);
    if (!StringUtils.isEmpty(sortBy))
      map.put(SpotRequester.List.PARAM_SORT_BY, sortBy);
    if (!StringUtils.isEmpty(jsonScrapBoard))
      map.put(SpotRequester.List.PARAM_SCRAP_BOARD, jsonScrapBoard);
    if (!StringUtils.isEmpty(removeSpotId))
      map.put(SpotRequester.List.PARAM_NOT_SPOT_ID, removeSpotId);
    if (!StringUtils.isEmpty(linkWithSpotIdForOneDay))
      map.put(SpotRequester.List.PARAM_LINK_WITH_SPOT_ID_FOR_ONE_DAY, linkWithSpotIdForOneDay);
    if (notSpotIds != null && notSpotIds.size() > 0)
      map.put(SpotRequester.List.PARAM_NOT_SPOT_IDS, notSpotIds);

    // The hotel parameters are added to every request, whatever the mode.
    map.put(SpotRequester.List.PARAM_ADD_HOTEL_INFOS, true);
    map.put(SpotRequester.List.PARAM_CHECK_IN_DATE, HotelTools.getCheckIn());
    map.put(SpotRequester.List.PARAM_CHECK_OUT_DATE, HotelTools.getCheckOut());
    map.put(SpotRequester.List.PARAM_ROOMS, HotelTools.getRooms());

    // As a side effect, this changes size on the object itself. The put below therefore sends 30,
    // and the value stays for later toMap calls and for clones.
    if ("2".equals(category1) && HotelTools.getEnableResvation())
    {
      map.put(SpotRequester.List.PARAM_ONLY_ENABLE_BOOKING, true);
      setSize(30);
    }

    map.put(SpotRequester.List.PARAM_OFFSET, offset);
    map.put(SpotRequester.List.PARAM_SIZE, size);
    return map;
  }

  /**
   * Fields are copied one by one after the base class copies its own. latLng and the two
   * boundaries are cloned, while notSpotIds and spotLocation are shared with the original. cc and
   * title are not copied, so they are null in the copy.
   */
  @Override
  public SpotParam clone()
  {
    SpotParam spotParam = new SpotParam();
    super.clone(spotParam);

    spotParam.type = this.type;
    spotParam.category1 = this.category1;
    spotParam.category2 = this.category2;
    spotParam.region = this.region;
    spotParam.regionName = this.regionName;
    spotParam.spotName = this.spotName;
    spotParam.distance = this.distance;
    if (this.latLng != null)
    	spotParam.latLng = this.latLng.clone();
    if (this.boundaryLT != null)
    	spotParam.boundaryLT = this.boundaryLT.clone();
    if (this.boundaryRB != null)
    	spotParam.boundaryRB = this.boundaryRB.clone();
    spotParam.sortBy = this.sortBy;
    spotParam.offset = this.offset;
    spotParam.size = this.size;
    spotParam.jsonScrapBoard = this.jsonScrapBoard;
    spotParam.removeSpotId = this.removeSpotId;
    spotParam.linkWithSpotIdForOneDay = this.linkWithSpotIdForOneDay;
    spotParam.notSpotIds = this.notSpotIds;
    spotParam.spotLocation = this.spotLocation;
    spotParam.spotSearchMode = this.spotSearchMode;

    return spotParam;
  }
}
