/*
 * Pager adapter that shows one page per spot from a JSON array. Each page shows the spot's details
 * and buttons for directions, nearby spots and nearby hotels. The spot's coordinates are stored as
 * a LatLng tag on each button, and the click handlers read them back from the tapped view.
 * Spot-detail and nearby-spot taps go to listeners the caller must set. The hotel button opens a
 * two-item menu that opens a booking search in the browser, and the directions button opens a maps
 * URL. Pages removed by the pager go onto a stack, and instantiateItem reuses them before
 * inflating new ones.
 */
package com.ixrilin.wishbeen.common.common.spot;

import androidx.viewpager.widget.PagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.popupWindow.MenuPopupWindow;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Stack;

public class SpotInfoPagerAdapter extends PagerAdapter {
    private Activity mActivity;

    private ArrayNode mNodeSpots;
    /**
     * Detached page views waiting to be reused. A reused page keeps its old tags and listeners
     * until instantiateItem sets them again, which it does for every button.
     */
    private Stack<View> mRecycledViewsList = new Stack<>();
    private MenuPopupWindow searchHotelMenuPopup;

    private DefaultEventListener<LatLng> mOnNearbyBtnClickListener;
    private DefaultEventListener<JsonNode> mOnInfoClickListener;

    public SpotInfoPagerAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Builds a hotel search URL for a one-night stay: check-in is today and check-out is tomorrow,
     * both in yyyy-MM-dd form in the device's default time zone. The geo value is
     * "latitude,longitude" taken from the view's LatLng tag, so 37.5 and 127.0 give "37.5,127.0".
     * A type matching neither branch opens nothing.
     */
    private void goToHotel(View v, String type) {
        Intent intent = new Intent(mActivity, CommonWebviewActivity.class);
        intent.putExtra("screen_type", 1);
        long curTime = System.currentTimeMillis();
        Date date = new Date(curTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String checkinDate = formatter.format(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar carries the day over into the next month or year, so a stay starting on the
        // last day of a month checks out on the first day of the next month.
        cal.add(Calendar.DAY_OF_MONTH, +1);
        String checkoutDate = formatter.format(cal.getTime());
        String mGeo = ((LatLng) v.getTag()).latitude + "," + ((LatLng) v.getTag()).longitude;
        Uri uri;
        Intent it;
        String itemUrl;
        if (type.equals("Tripbtoz")) {
            itemUrl = String.format("https://partner-booking.example/list?check-in=%s&check-out=%s&rooms=1&room-0-adults=2&room-0-children=0&geo=%s&type=R,P", checkinDate, checkoutDate, mGeo);
            uri = Uri.parse(itemUrl);
            it = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(it);
        } else if (type.equals("HotelsCombined")) {
            String partnerSite = ".example";
            Initializer.getInstance().locale.isKorea();
            itemUrl = String.format("http://hotels%s/Hotels/Search?destination=latlon:%s&radius=10km&checkin=%s&checkout=%s&Rooms=1&adults_1=2&pageSize=25&pageIndex=0&sort=MinRate-asc&showSoldOut=false&mapState=expanded=0", partnerSite, mGeo, checkinDate, checkoutDate);

            uri = Uri.parse(itemUrl);
            it = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(it);
        }
    }

    /**
     * Menu keys 0 and 1 match the cases in the switch below. The clicked view v is passed on to
     * goToHotel so it can read the coordinates from its tag.
     */
    private void showShareSpotMenuPopup(View v) {
        SparseArray<String> menus = new SparseArray<>();
        menus.put(0, mActivity.getBaseContext().getResources().getString(R.string.main_menu_reservation_hotel));
        menus.put(1, mActivity.getBaseContext().getResources().getString(R.string.main_menu_compare_reservation_hotel));

        searchHotelMenuPopup = new MenuPopupWindow(mActivity);
        searchHotelMenuPopup.setMenus(menus);
        searchHotelMenuPopup.setOnMenuClickListener(
                new DefaultEventListener<Integer>() {
                    @Override
                    public void onEvent(final Integer selected) {
                        // Any key other than 0 or 1 is ignored.
                        switch (selected) {
                            case 0:
                                goToHotel(v, "Tripbtoz");
                                break;
                            case 1:
                                goToHotel(v, "HotelsCombined");
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
        searchHotelMenuPopup.showToTop(v, 100.0F);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mRecycledViewsList.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // The pager shows no pages until setNodeSpots supplies an array.
        return mNodeSpots == null ? 0 : mNodeSpots.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view;
        // A recycled page is used when one is available. Otherwise a new one is inflated without
        // attaching it, because it is added to the container further down.
        if (mRecycledViewsList.isEmpty()) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_spot_info, container, false);
        } else {
            view = mRecycledViewsList.pop();
        }

        final SpotListItemView spotInfo = (SpotListItemView) view.findViewById(R.id.layout_spot_info);
        final View direction = view.findViewById(R.id.layout_direction);
        final View nearbySpots = view.findViewById(R.id.layout_nearbySpots);
        final View nearbyHotels = view.findViewById(R.id.layout_nearbyHotels);

        final JsonNode nodeSpot;
        // getCount limits position to the bounds of mNodeSpots, so the array is non-null here.
        nodeSpot = mNodeSpots.get(position);

        spotInfo.setData(nodeSpot, true, true);

        double latitude;
        double longitude;
        // Each spot must have location.loc.coordinates, with longitude at index 0 and latitude at
        // index 1; the LatLng below takes them in the reverse order.
        JsonNode locationNode = nodeSpot.get("location");
        longitude = locationNode.get("loc").get("coordinates").get(0).asDouble();
        latitude = locationNode.get("loc").get("coordinates").get(1).asDouble();

        final LatLng mLatLng = new LatLng(latitude, longitude);

        spotInfo.setTag(nodeSpot);
        spotInfo.setOnItemClickListener(
                new DefaultEventListener<SpotListItemView>() {
                    @Override
                    public void onEvent(final SpotListItemView spot) {
                        // The node is read from the spot view itself, so the listener gets the
                        // data currently bound to this page even after the page is recycled.
                        mOnInfoClickListener.onEvent(spot.getNodeSpot());
                    }
                }
        );

        // Storing the coordinates as a tag lets all three handlers read them from the clicked view
        // instead of from the captured variable.
        nearbySpots.setTag(mLatLng);
        nearbySpots.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        mOnNearbyBtnClickListener.onEvent((LatLng) v.getTag());
                    }
                }
        );

        nearbyHotels.setTag(mLatLng);
        nearbyHotels.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showShareSpotMenuPopup(v);
                    }
                }
        );
        direction.setTag(mLatLng);
        direction.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final LatLng coordinates = (LatLng) v.getTag();
                        // The destination address parameter is filled with "latitude,longitude",
                        // so any app that handles this URL opens directions to the spot.
                        Uri gmmIntentUri = Uri.parse(new StringBuilder()
                                .append("http://maps.google.com/maps?daddr=")
                                .append(coordinates.latitude).append(",").append(coordinates.longitude)
                                .toString());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mActivity.startActivity(mapIntent);
                    }
                }
        );

        // The page is added to the container before it is returned, as the pager expects from this
        // method.
        container.addView(view, 0);
        return view;
    }

    /**
     * Replaces the whole data set. Because getItemPosition returns POSITION_NONE, the change
     * notice makes the pager destroy every page and build them again from the new array.
     */
    public void setNodeSpots(final ArrayNode nodeSpots) {
        mNodeSpots = nodeSpots;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is treated as stale, so a data change never leaves a page showing an
        // old spot.
        return POSITION_NONE;
    }

    public void setOnInfoClickListener(DefaultEventListener<JsonNode> listener) {
        mOnInfoClickListener = listener;
    }

    public void setOnNearbyBtnClickListener(final DefaultEventListener<LatLng> onNearbyBtnClickListener) {
        mOnNearbyBtnClickListener = onNearbyBtnClickListener;
    }
}
