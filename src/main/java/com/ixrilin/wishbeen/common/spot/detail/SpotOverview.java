/*
 * Renders the overview section of one spot's detail screen from a Jackson JSON node: title,
 * counters, founder, category, practical info, a photo pager and thumbnail strip, a map, a sponsor
 * banner and hotel price rows. setData is the entry point. It keeps the node in mNodeSpot and
 * fills every section from it, writing derived keys ("spotTmpImages", "hotelInfo", "type") back
 * into that same node so that later calls and click handlers read them. mOnOffType decides between
 * the full interactive layout for a normal spot and a reduced, read-only layout with a static map
 * image. Hotel prices arrive asynchronously through HotelRequester and are redrawn by setOtas
 * whenever dates or rooms change.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.banner.SponsorBannerView;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.WishBeenMovementMethod;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.map.MapActivity;
import com.ixrilin.wishbeen.common.common.popupWindow.MenuPopupWindow;
import com.ixrilin.wishbeen.common.hotel.HotelToolEventListener;
import com.ixrilin.wishbeen.common.hotel.HotelTools;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.requester.HotelRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.spot.modification.SpotModActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.spot.search.map.SpotMapActivity;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

import org.apache.commons.lang3.StringUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class SpotOverview extends BaseView {
    /**
     * Compared against mOnOffType throughout, and matched by the literal cases 1 and 2 in
     * setData's map switch, so changing these values also changes which map branch runs.
     */
    public static int TYPE_NORMAL_SPOT = 1;
    public static int TYPE_NOTE_MY_SPOT = 2;

    private ViewPager mPagerImgSpotDetail;


    /**
     * Same object as the dataSpot passed to setData, cast to ObjectNode so this view can put
     * cached keys into it; the cast fails if the caller passes anything other than an object node.
     */
    private ObjectNode mNodeSpot;

    private SpotDetailActivity.OnImageClickListener mOnImageClickListener;

    private SpotDetailActivity.SpotEventActionListener mEventActionListener;

    /**
     * Created and added once in init, then reused by setData to draw the marker once the map is
     * ready.
     */
    private SupportMapFragment mMapFragment = null;
    private FragmentTransaction mFragTransaction = null;

    private LatLng mSpotLatLng;

    private int mOnOffType;

    private MenuPopupWindow searchHotelMenuPopup;

    /**
     * Stays "mySpot" until setData finds an "_id"; that sentinel also hides the upload-photo
     * strip.
     */
    private String mSpotId = "mySpot";

    private View sponsorBannerView;

    private HotelToolEventListener hotelToolEventListener;

    /**
     * Stays 0 when the spot has no images of its own, so the pager label reads "0/0" even while
     * the default image is shown.
     */
    private int mImgCount = 0;

    /**
     * Coordinates are stored in [longitude, latitude] order, so index 0 is longitude. Any missing
     * "location", "loc" or "coordinates" node raises an exception here, which is turned into a
     * null return, and showNearestHotel then does nothing.
     */
    private SpotParam getNearHotelParam(){
        JsonNode tmpJsonLocNode = null;
        double longitude, latitude;
        try {
            tmpJsonLocNode = mNodeSpot.get("location").get("loc").get("coordinates");

            longitude = tmpJsonLocNode.get(0).asDouble();
            latitude = tmpJsonLocNode.get(1).asDouble();
        } catch (Exception e){
            return null;
        }

        SpotParam param = new SpotParam();
        param.setSortByNearest("2", "", new com.ixrilin.wishbeen.common.utils.LatLng(latitude, longitude));
        return param;
    }

    /**
     * Builds a hotel search link for the given provider name, covering one night from today to
     * tomorrow, both formatted as yyyy-MM-dd, for one room with two adults around the spot's
     * "lat,lon". It opens the link in an external viewer. A provider name that matches neither
     * branch opens nothing.
     */
    private void goToHotel(View view, final String providerName){
        Intent intent = new Intent(getContext(), CommonWebviewActivity.class).putExtra("screen_type", 1);
        Date today = new Date(System.currentTimeMillis());
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String checkIn = dateformat.format(today);

        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.DATE, 1);
        JsonNode tmpJsonLocNode  = mNodeSpot.get("location");
        double lat = tmpJsonLocNode .get("loc").get("coordinates").get(1).asDouble();
        double lon = tmpJsonLocNode .get("loc").get("coordinates").get(0).asDouble();
        String checkout = dateformat.format(cal.getTime());

        // Latitude comes first here, which is the reverse of the stored coordinate order.
        String latlon = lat + "," + lon;

        if(providerName.equals("Tripbtoz")){
            String url = String.format("https://travelsite.hotelbooking.example/list?check-in=%s&check-out=%s&rooms=1&room-0-adults=2&room-0-children=0&geo=%s&type=R,P",
                    checkIn, checkout, latlon);

            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(in);
        } else if(providerName.equals("HotelsCombined")){
            Initializer.getInstance().locale.isKorea();
            String locale = ".example";
            String url = String.format("http://hotels.travelsite%s/Hotels/Search?destination=latlon:%s&radius=10km&checkin=%s&checkout=%s&Rooms=1&adults_1=2&pageSize=25&pageIndex=0&sort=MinRate-asc&showSoldOut=false&mapState=expanded=0",
                    locale, latlon, checkIn, checkout);

            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(in);
        }
    }

    public SpotOverview(Context context) {
        super(context);
        init();
    }


    public SpotOverview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The layout must be inflated before any findViewById, and the context must be a BaseActivity
     * because its fragment manager hosts the map fragment inside layout_map_holder.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_spot_overview, this);

        mPagerImgSpotDetail = (ViewPager) findViewById(R.id.pager_spot_detail_img);

        mFragTransaction = ((BaseActivity) getContext()).getSupportFragmentManager().beginTransaction();
        mMapFragment = SupportMapFragment.newInstance();
        mFragTransaction.add(R.id.layout_map_holder, mMapFragment, "spotMapFragment");
        mFragTransaction.commit();

        // The report button sends whatever mSpotId holds at the moment of the click, which is
        // "mySpot" if setData has not yet found an id. Nothing opens unless checkLogin returns
        // true.
        findViewById(R.id.btn_report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WishBeenUtils.checkLogin(getContext())){
                    Intent intent = new Intent(getContext(), SpotModActivity.class);
                    intent.putExtra("spotId", mSpotId);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Uses the same skip rule as setHotelInfo, so prices are fetched only for a normal spot that
     * has an "otas" key. The loading view is hidden on both the error path and the success path.
     */
    private void requestHotelInfo() {
        if (mOnOffType == TYPE_NOTE_MY_SPOT || mNodeSpot.get("otas") == null)
            return;

        HashMap<UUID, Object> params = new HashMap<UUID, Object>();
        params.put(HotelRequester.Hotel.PARAM_SPOT_ID, mSpotId);
        params.put(HotelRequester.Hotel.PARAM_CHECK_IN_DATE, HotelTools.getCheckIn());
        params.put(HotelRequester.Hotel.PARAM_CHECK_OUT_DATE, HotelTools.getCheckOut());
        params.put(HotelRequester.Hotel.PARAM_ROOMS, HotelTools.getRooms());

        getBaseActivity().showLoadingView();

        new HotelRequester.Hotel(getBaseActivity(), params).req(new Requester.OnErrorRequestFinishListener() {
            @Override
            public void onError(Exception ex) {
                getBaseActivity().hideLoadingView();
            }

            @Override
            public void onSuccess(final Response response) {
                getBaseActivity().hideLoadingView();

                // The success response is cached under "hotelInfo" in the shared spot node, so a
                // later setHotelInfo call finds it without another request.
                ArrayNode hotelInfoNode = (ArrayNode) response.nodeData;
                if (hotelInfoNode == null) {
                    return;
                }

                mNodeSpot.put("hotelInfo", hotelInfoNode);

                setOtas(hotelInfoNode);
            }
        });
    }

    /**
     * Called last in setData. If the asynchronous price response has not arrived yet, "hotelInfo"
     * is absent and setOtas(null) shows the not-found row; the success callback later replaces
     * that row.
     */
    private void setHotelInfo(JsonNode nodeSpot) {
        LinearLayout hotelInfoLayout = (LinearLayout) findViewById(R.id.layout_hotel_info);
        if (mOnOffType == TYPE_NOTE_MY_SPOT || mNodeSpot.get("otas") == null) {
            hotelInfoLayout.setVisibility(GONE);
        } else {
            ((Button) findViewById(R.id.room_info)).setText(HotelTools.getRoomInfoLabel());
            ((Button) findViewById(R.id.check_in)).setText(HotelTools.getCheckInLabel());
            ((Button) findViewById(R.id.check_out)).setText(HotelTools.getCheckOutLabel());

            // Each change made through the HotelTools pickers relabels the matching buttons and
            // then fetches prices again with the new check-in, check-out and room values.
            hotelToolEventListener = new HotelToolEventListener() {
                @Override
                public void onChangedCheckInOutDate() {
                    ((Button) findViewById(R.id.check_in)).setText(HotelTools.getCheckInLabel());
                    ((Button) findViewById(R.id.check_out)).setText(HotelTools.getCheckOutLabel());

                    requestHotelInfo();
                }

                @Override
                public void onChangedRoomInfo() {
                    ((Button) findViewById(R.id.room_info)).setText(HotelTools.getRoomInfoLabel());

                    requestHotelInfo();
                }

                @Override
                public void updatedInfo() {
                    requestHotelInfo();
                }
            };

            ((Button) findViewById(R.id.room_info)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HotelTools.openRoomInfo(getBaseActivity(), hotelToolEventListener);
                }
            });

            ((Button) findViewById(R.id.check_in)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HotelTools.openCheckIn(getBaseActivity(), hotelToolEventListener);
                }
            });

            ((Button) findViewById(R.id.check_out)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HotelTools.openCheckOut(getBaseActivity(), hotelToolEventListener);
                }
            });

            // Reads the cached "hotelInfo" from the node. This works because nodeSpot is the same
            // object as mNodeSpot.
            ArrayNode hotelInfoNode = (ArrayNode) nodeSpot.get("hotelInfo");
            if (hotelInfoNode == null) {
                setOtas(null);
            } else {
                setOtas(hotelInfoNode);
            }
        }
    }

    /**
     * Depends on setData having already stored "spotTmpImages" and set mImgCount, so it has to run
     * after both. The label counts pages from 1: selecting page index 2 of 5 shows "3/5".
     */
    private void setMainImages() {
        mPagerImgSpotDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                ((TextView) findViewById(R.id.tv_spot_photo)).setText(String.format("%d/%d", i + 1, mImgCount));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        ((TextView) findViewById(R.id.tv_spot_photo)).setText(String.format("%d/%d", mImgCount > 0 ? 1 : 0, mImgCount));

        ArrayNode images = (ArrayNode) mNodeSpot.get("spotTmpImages");

        ImagePagerAdapter imageAdapter = new ImagePagerAdapter(getContext(), images, mOnOffType, mOnImageClickListener);
        mPagerImgSpotDetail.setAdapter(imageAdapter);
    }

    /**
     * Inflates one price row per hotel entry, 60 dp high with a 5 dp top margin. Every key read
     * here must be present, because a missing one throws and setOtas swallows the exception.
     */
    private void setOtaView(LinearLayout parent, JsonNode hotelInfo) {
        if (hotelInfo == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getBaseActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_ota, null);

        SimpleDraweeView logoImage = (SimpleDraweeView) view.findViewById(R.id.ota_logo_view);
        TextView costText = (TextView) view.findViewById(R.id.cost_text_view);
        costText.setText(hotelInfo.get("formattedCost").asText());
        TextView cashbackRate = (TextView) view.findViewById(R.id.cashback_rate);
        cashbackRate.setText(hotelInfo.get("formattedCashBack").asText());

        FrescoHelper.displayImage(logoImage, hotelInfo.get("logoImage").asText());

        final String hotelLandingUrl = hotelInfo.get("landingURL").asText();
        final String otaName = hotelInfo.get("source").asText();

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri otaUri = Uri.parse(hotelLandingUrl);
                Intent in = new Intent(Intent.ACTION_VIEW, otaUri);
                getContext().startActivity(in);

                // The event label joins the entry's source and the spot id with a colon: source
                // "abc" and id "123" give "abc:123".
                sendEvent("otas",  "spot-detail-move-to-ota", otaName + ":" + mSpotId);
            }
        });

        int height = Utils.getPixelFormDp(getContext(), 60);
        int topMargin = Utils.getPixelFormDp(getContext(), 5);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.topMargin = topMargin;

        parent.addView(view, params);
    }

    /**
     * Clears the result container before drawing, so repeated calls after date or room changes
     * replace the rows instead of adding more. A null or empty array shows a single not-found
     * view. Any exception during drawing is swallowed, which leaves only the rows added before the
     * failure.
     */
    private void setOtas(final ArrayNode nodeOtas) {
        try {
            LinearLayout parent = (LinearLayout) findViewById(R.id.result_of_hotel_cost_view);
            if (parent == null)
                return;

            parent.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getBaseActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (nodeOtas == null || nodeOtas.size() == 0) {
                View notFoundRoom = inflater.inflate(R.layout.view_not_found_room, null);
                parent.addView(notFoundRoom);
                return;
            }

            for (int i = 0; i < nodeOtas.size(); ++i) {
                JsonNode nodeOta = nodeOtas.get(i);

                // Only the first entry supplies the star icon and review score shown for the
                // hotel.
                if(i == 0)
                    setStarIconAndReviewScore(nodeOta);

                setOtaView(parent, nodeOta);
            }
        } catch(Exception ignored){
        }
    }

    /**
     * A review score that is missing or exactly 0 is shown as "?.?"; otherwise it shows one
     * decimal place, so 8.25 becomes "8.2" or "8.3" according to Formatter rounding.
     */
    private void setStarIconAndReviewScore(JsonNode nodeHotel){
        if(nodeHotel == null)
            return;

        TextView reviewScore = (TextView) findViewById(R.id.review_score);
        ImageView iconStar = (ImageView) findViewById(R.id.star_icon_view);

        double score = nodeHotel.path("reviewScore").asDouble(0.0);
        if(score == 0)
            reviewScore.setText("?.?");
        else
            reviewScore.setText(String.format(Locale.getDefault(), "%.1f", score));

        int star = nodeHotel.get("starRating").asInt();
        int iconStarId = R.drawable.ico_star_unknown;
        // Each rating is mapped to the first threshold it does not exceed. A rating of 3 fails the
        // checks for 1 and 2 and gets ico_star_3; 0 or any negative value gets ico_star_1;
        // anything above 5 keeps ico_star_unknown.
        if(1 >= star)
            iconStarId = R.drawable.ico_star_1;
        else if(2 >= star)
            iconStarId = R.drawable.ico_star_2;
        else if(3 >= star)
            iconStarId = R.drawable.ico_star_3;
        else if(4 >= star)
            iconStarId = R.drawable.ico_star_4;
        else if(5 >= star)
            iconStarId = R.drawable.ico_star_5;

        iconStar.setImageResource(iconStarId);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * The hosting activity must be a SpotDetailActivity, because the share button's activated
     * state is read from it.
     */
    public void refreshShareButton() {
        findViewById(R.id.btn_share).setActivated(((SpotDetailActivity) getBaseActivity()).didShareByInfluencer());
    }

    /**
     * Fills the whole overview in one pass and can be called again with new data. The dummy flag
     * is not read here. setWishBeenAction must have been called before the user taps wish, been,
     * review or share, because those handlers call mEventActionListener.
     */
    public void setData(JsonNode dataSpot, int onOffType, boolean preventEditMode, boolean dummy,
                        final SpotDetailActivity.OnImageClickListener onImageClickListener) {

        mNodeSpot = (ObjectNode) dataSpot;
        mOnOffType = onOffType;
        mOnImageClickListener = onImageClickListener;

        // path() on a missing "_id" gives an empty string rather than null, so the isEmpty check
        // is the one that applies the "mySpot" fallback.
        mSpotId = mNodeSpot.path("_id").asText();
        if (mSpotId == null || mSpotId.isEmpty()) {
            mSpotId = "mySpot";
        }

        // Started before the view is filled so that the network request overlaps with the rest of
        // setData.
        requestHotelInfo();

        ArrayNode images = (ArrayNode) mNodeSpot.get("spotImages");
        JsonNode cost = mNodeSpot.get("cost");
        JsonNode link = mNodeSpot.get("link");
        JsonNode phone = mNodeSpot.get("phone");
        JsonNode address = mNodeSpot.get("address");
        JsonNode how = mNodeSpot.get("way");

        JsonNode open = mNodeSpot.get("open");
        JsonNode close = mNodeSpot.get("close");
        JsonNode duration = mNodeSpot.get("defaultDuration");

        JsonNode shortDesc = mNodeSpot.get("shortDesc");
        JsonNode location = mNodeSpot.get("location");

        int popularity = mNodeSpot.path("popularity").asInt(0);
        int noteCount = 0;
        if (dataSpot.get("noteCount") != null)
            noteCount = dataSpot.get("noteCount").asInt();
        int wishCount = mNodeSpot.path("wishCount").asInt(0);
        int beenCount = mNodeSpot.path("beenCount").asInt(0);
        int referenceCount = 0;
        if (dataSpot.get("referenceCount") != null)
            referenceCount = dataSpot.get("referenceCount").asInt();

        boolean isAlreadyWish = mNodeSpot.path("isAlreadyWish").asBoolean();
        boolean isAlreadyBeen = mNodeSpot.path("isAlreadyBeen").asBoolean();

        String category1 = mNodeSpot.path("cat1").asText();
        String category2 = mNodeSpot.path("cat2").asText();
        // A top-level "address" takes precedence over location.address. When neither exists, the
        // address row is hidden further down.
        String addressStr;
        if (address != null) {
            addressStr = address.asText();
        } else {
            if(location != null && location .get("address") != null)
                addressStr = location .get("address").asText();
            else
                addressStr = null;
        }

        // Editing controls, counters, founder and report are hidden in either case. Only the else
        // branch attaches the add-photo and founder handlers, and it expects a "founder" object
        // with "nickname" and "_id".
        if (preventEditMode || onOffType == TYPE_NOTE_MY_SPOT) {
            findViewById(R.id.layout_btn_actions).setVisibility(GONE);
            findViewById(R.id.layout_spot_counts).setVisibility(GONE);
            findViewById(R.id.layout_founderAndReport).setVisibility(GONE);
            findViewById(R.id.btn_addPhoto).setVisibility(GONE);
        } else {
            findViewById(R.id.btn_addPhoto).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnImageClickListener.onNewImage();
                }
            });

            findViewById(R.id.layout_founder).setVisibility(VISIBLE);
            final JsonNode founderInfo = mNodeSpot.get("founder");
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.iv_founder);

            ((TextView) findViewById(R.id.tv_founder_name)).setText(founderInfo.get("nickname").asText());

            JsonNode img = founderInfo.get("profileImg");
            if (img == null) {
                img = Initializer.getInstance().defaultImages.get().get("user");
            }

            FrescoHelper.displayImage(simpleDraweeView,
                    WishBeenImagePath.makeThumbnailImagePath(img, WishBeenImagePath.SIZE_SPOT_USER));

            // A founder id of "unknown" leaves the founder row without a click handler, so it does
            // not open a profile page.
            if(!founderInfo.get("_id").asText().equals("unknown")) {
                findViewById(R.id.layout_founder).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), MyPageActivity.class);
                        intent.putExtra("authorId", founderInfo.get("_id").asText());
                        getContext().startActivity(intent);
                    }
                });
            }
        }

        // The wish, been and note counts are passed as strings and the plan count as an int, so
        // each resource string must use a matching format specifier. Html.fromHtml below lets
        // those strings carry markup.
        String wishCountText = String.format(getResources().getString(R.string.message_083), "" + wishCount),
                beenCountText = String.format(getResources().getString(R.string.message_084), "" + beenCount),
                noteCountText = String.format(getResources().getString(R.string.message_085), "" + noteCount),
                referenceCountText = String.format(getResources().getString(R.string.best_plans_included), referenceCount);

        ((TextView) findViewById(R.id.txt_text)).setText(mNodeSpot.get("name").asText());
        ((TextView) findViewById(R.id.txt_popularity)).setText(popularity + "");
        ((TextView) findViewById(R.id.txt_wish_cnt)).setText(Html.fromHtml(wishCountText));
        ((TextView) findViewById(R.id.txt_been_cnt)).setText(Html.fromHtml(beenCountText));
        ((TextView) findViewById(R.id.txt_note_cnt)).setText(Html.fromHtml(noteCountText));
        ((TextView) findViewById(R.id.txt_plan_cnt)).setText(Html.fromHtml(referenceCountText));

        if (isAlreadyWish) {
            findViewById(R.id.btn_wish).setActivated(true);
            findViewById(R.id.txt_wish).setActivated(true);
        } else {
            findViewById(R.id.btn_wish).setActivated(false);
            findViewById(R.id.txt_wish).setActivated(false);
        }

        if (isAlreadyBeen) {
            findViewById(R.id.btn_been).setActivated(true);
            findViewById(R.id.txt_been).setActivated(true);
        } else {
            findViewById(R.id.btn_been).setActivated(false);
            findViewById(R.id.txt_been).setActivated(false);
        }

        findViewById(R.id.btn_wish).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventActionListener.onWish();
            }
        });

        findViewById(R.id.btn_been).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventActionListener.onBeen();
            }
        });

        findViewById(R.id.btn_review).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventActionListener.onWrite();
            }
        });

        findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventActionListener.onShare(v);
            }
        });

        // Runs after the click handlers are attached. The banner guard means repeated setData
        // calls add the banner only once.
        refreshShareButton();
        showSponsorBanner();

        // A cat1 of "99" is treated like a missing category and hides the row.
        if (StringUtils.isEmpty(category1) || category1.equals(Integer.toString(99))) {
            findViewById(R.id.layout_category).setVisibility(GONE);
        } else {
            findViewById(R.id.layout_category).setVisibility(VISIBLE);

            String category = Initializer.getInstance().spotCategories.getCategory1Name(category1)
                    + " > " + Initializer.getInstance().spotCategories.getCategory2Name(category1, category2);

            ((TextView) findViewById(R.id.txt_category)).setText(category);
        }

        if (addressStr == null) {
            findViewById(R.id.layout_address).setVisibility(GONE);
        } else {
            findViewById(R.id.layout_address).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.txt_address)).setText(addressStr);
        }

        if (cost == null || StringUtils.isEmpty(cost.asText())) {
            findViewById(R.id.layout_expense).setVisibility(GONE);
        } else {
            findViewById(R.id.layout_expense).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.txt_expense)).setText(cost.asText());
        }

        if (how == null || StringUtils.isEmpty(how.asText())) {
            findViewById(R.id.layout_how_to_go).setVisibility(GONE);
        } else {
            findViewById(R.id.layout_how_to_go).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.txt_how_to_go)).setText(how.asText());
        }

        if (open == null || StringUtils.isEmpty(open.asText())) {
            findViewById(R.id.layout_open_hours).setVisibility(GONE);
        } else {
            findViewById(R.id.layout_open_hours).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.txt_open_hours)).setText(open.asText());
        }

        if (close == null || StringUtils.isEmpty(close.asText())) {
            findViewById(R.id.layout_holiday).setVisibility(GONE);
        } else {
            findViewById(R.id.layout_holiday).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.txt_holiday)).setText(close.asText());
        }

        if (phone == null || StringUtils.isEmpty(phone.asText())) {
            findViewById(R.id.layout_contact).setVisibility(GONE);
        } else {
            findViewById(R.id.layout_contact).setVisibility(VISIBLE);
            TextView txt_contact = ((TextView) findViewById(R.id.txt_contact));
            txt_contact.setText(phone.asText());
            txt_contact.setMovementMethod(WishBeenMovementMethod.getInstance(getContext()));
        }

        if (link == null || StringUtils.isEmpty(link.asText())) {
            findViewById(R.id.layout_website).setVisibility(GONE);
        } else {
            findViewById(R.id.layout_website).setVisibility(VISIBLE);

            String _link = link.asText();

            // Html.fromHtml collapses plain newlines, so they are turned into <br> first to keep
            // the line breaks in the link text.
            _link = _link.replace("\n", "<br>");

            TextView txt_website = ((TextView) findViewById(R.id.txt_website));
            txt_website.setText(Html.fromHtml(_link));
            txt_website.setMovementMethod(WishBeenMovementMethod.getInstance(getContext()));
        }

        if (shortDesc == null || StringUtils.isEmpty(shortDesc.asText())) {
            findViewById(R.id.layout_short_desc).setVisibility(GONE);
        } else {
            findViewById(R.id.layout_short_desc).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.tv_short_desc)).setText(new StringBuilder("\"").append(shortDesc.asText()).append("\"").toString());
        }

        String hour = getResources().getString(R.string.hours),
                minute = getResources().getString(R.string.minutes);

        if (duration == null || duration.asInt() == 0) {
            findViewById(R.id.layout_est_time).setVisibility(GONE);
        } else {
            findViewById(R.id.layout_est_time).setVisibility(VISIBLE);
            // duration is counted in half-hour units
            int value = duration.asInt();

            // The division is already an integer division, so floor does not change the result:
            // value 5 gives q = 2, and because 5 is odd the text becomes "2" + hours + " 30" +
            // minutes, while value 4 gives just "2" + hours.
            int q = (int) Math.floor((value / 2));

            String res = "";
            if (value % 2 == 0) {
                res = q + hour;
            } else {
                res = q + hour + " 30" + minute;
            }
            ((TextView) findViewById(R.id.txt_est_time)).setText(res);
        }

        // When the spot has no images, a one-element array holding the app's default spot image
        // takes their place, so the pager and thumbnail strip always have something to show.
        // mImgCount is left unchanged in that case.
        if (images == null || images.size() == 0) {
            JsonNode defaultImage = Initializer.getInstance().defaultImages.get().get("spot");

            ObjectMapper mapper = new ObjectMapper();
            ArrayNode defaultImages = mapper.createArrayNode();
            defaultImages.add(defaultImage);

            images = defaultImages;
        } else {
            mImgCount = images.size();
        }

        // Stored in the node under a separate key so that setMainImages reads the substituted
        // array while the original "spotImages" stays as it was.
        mNodeSpot.put("spotTmpImages", images);

        HorizontalImageListView imgListView = (HorizontalImageListView) findViewById(R.id.imageListView);
        if (!mSpotId.equals("mySpot")) {
            ArrayList<Uri> uriImages = new ArrayList<>();
            // In a normal spot an add-photo tile is inserted at index 0, which shifts every
            // thumbnail by one. That is why the click handler subtracts 1 before asking for the
            // big image.
            if (mOnOffType == TYPE_NORMAL_SPOT) {
                Uri addImage = Uri.parse(Utils.getResUri(R.drawable.img_spotphoto_add_00));

                uriImages.add(addImage);
                imgListView.setOnListImageClickListener(new HorizontalImageListView.OnListImageClickListener() {
                    @Override
                    public void onClick(int position, Uri clickImageUri) {
                        // the first item is the "add photo" button
                        if (position == 0) {
                            mOnImageClickListener.onNewImage();
                        } else {
                            mOnImageClickListener.onBigImage(position - 1);
                        }
                    }
                });
            }

            for (int i = 0; i < images.size(); ++i) {
                Uri image = Uri.parse(WishBeenImagePath.makeThumbnailImagePath(images.get(i), WishBeenImagePath.SIZE_SPOT_THUMBNAIL));
                uriImages.add(image);
            }
            imgListView.setItems(uriImages);
        } else {
            findViewById(R.id.layout_upload_spot_photo).setVisibility(GONE);
        }

        setMainImages();

        JsonNode nodeLocation = mNodeSpot.get("location");

        if (nodeLocation == null) {
            findViewById(R.id.layout_map).setVisibility(GONE);
        } else {
            findViewById(R.id.layout_map).setVisibility(VISIBLE);

            ViewGroup layout_remote_map = (ViewGroup) findViewById(R.id.layout_remote_map);
            ViewGroup layout_static_map = (ViewGroup) findViewById(R.id.layout_static_map);
            View layout_map_button = findViewById(R.id.layout_map_button);
            // Case 1 matches TYPE_NORMAL_SPOT and builds the interactive map with its buttons;
            // case 2 matches TYPE_NOTE_MY_SPOT and shows only a static image taken from
            // "staticMap". Any other type leaves both map layouts as they were.
            switch (mOnOffType) {
                case 1:
                    layout_static_map.setVisibility(View.GONE);

                    double longitude = nodeLocation.get("loc").get("coordinates").get(0).asDouble();
                    double latitude = nodeLocation.get("loc").get("coordinates").get(1).asDouble();

                    mSpotLatLng = new LatLng(latitude, longitude);
                    findViewById(R.id.trans_img).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showBigMap();
                        }
                    });
                    // The coordinates are read again from the node at click time rather than from
                    // mSpotLatLng, and passed as the destination in a Google Maps directions link.
                    findViewById(R.id.btn_direction).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JsonNode tempLocation = mNodeSpot.get("location");

                            double lon = tempLocation.get("loc").get("coordinates").get(0).asDouble();
                            double lat = tempLocation.get("loc").get("coordinates").get(1).asDouble();
                            String lat_lon = lat + "," + lon;

                            String url = "http://maps.google.com/maps" + "?daddr=" + lat_lon;

                            Uri uri = Uri.parse(url);
                            Intent in = new Intent(Intent.ACTION_VIEW, uri);
                            getContext().startActivity(in);
                            sendEvent("spot", "findRoute", new StringBuilder("spot[").append(mSpotId).append("]").toString());
                        }
                    });
                    findViewById(R.id.btn_search_spots).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JsonNode tempLocation = mNodeSpot.get("location");

                            double lon = tempLocation.get("loc").get("coordinates").get(0).asDouble();
                            double lat = tempLocation.get("loc").get("coordinates").get(1).asDouble();

                            LatLng searchLatLng = new LatLng(lat, lon);

                            SpotParam param = new SpotParam();
                            param.setLatLng(searchLatLng, 100);

                            Intent intent = new Intent(getContext(), SpotMapActivity.class);
                            intent.putExtra("param", param);
                            getContext().startActivity(intent);
                            sendEvent("spot", "searchNear", new StringBuilder("spot[").append(mSpotId).append("]").toString());
                        }
                    });
                    findViewById(R.id.btn_search_hotels).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNearestHotel();
                            sendEvent("hotel", "search","spot_nearby");
                        }
                    });
                    // The marker is centred on the spot by the 0.5/0.5 anchor, and the camera
                    // moves there at zoom level 10. mSpotLatLng is set just above, before this
                    // callback can run.
                    mMapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            Bitmap markerIcon = WishBeenUtils.getBitmap(getContext(), R.drawable.ico_spot_point_00);
                            googleMap.addMarker(new MarkerOptions()
                                    .position(mSpotLatLng)
                                    .anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                            );
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mSpotLatLng, 10);
                            googleMap.moveCamera(cameraUpdate);
                        }
                    });
                    break;

                case 2:
                    String imgUrl = mNodeSpot.get("staticMap").asText();

                    layout_remote_map.setVisibility(View.GONE);
                    layout_map_button.setVisibility(View.GONE);

                    FrescoHelper.displayImage((SimpleDraweeView)layout_static_map.findViewById(R.id.img_static_map), Utils.getDownloadFileUri(imgUrl));
                    break;
                default:
                    break;
            }
        }
        setHotelInfo(dataSpot);
    }

    /**
     * Must be called before the user taps wish, been, review or share, which all forward to this
     * listener.
     */
    public void setWishBeenAction(SpotDetailActivity.SpotEventActionListener eventListener) {
        mEventActionListener = eventListener;
    }

    /**
     * Adds the banner at child index 2 of the overview's linear layout. It is added only once,
     * only for a normal spot with a "sponsorBanner" node, and only when the app type, lowercased,
     * equals "global".
     */
    private void showSponsorBanner() {
        JsonNode nodeSponsorBanner = mNodeSpot.get("sponsorBanner");
        String appType = AppInfos.getInstance().whoAmI().APP_TYPE.toLowerCase();

        if (sponsorBannerView == null && nodeSponsorBanner != null && mOnOffType == TYPE_NORMAL_SPOT && appType.equals("global")) {
            sponsorBannerView = new SponsorBannerView((BaseActivity) getContext(), nodeSponsorBanner);
            LinearLayout parentLayout = (LinearLayout)findViewById(R.id.spot_overivew_linear_layout);
            parentLayout.addView(sponsorBannerView, 2);
        }
    }

    /**
     * Opens the spot list sorted by distance from the spot, titled as nearby hotels. It does
     * nothing when the node has no usable coordinates.
     */
    public void showNearestHotel(){
        SpotParam param = getNearHotelParam();
        if(param == null)
            return;

        param.setTitle(getContext().getResources().getString(R.string.nearby_hotels));

        Intent intent = new Intent(getContext(), SpotListActivity.class);
        intent.putExtra("param", param);
        getContext().startActivity(intent);
    }

    /**
     * Puts "type" = "spot" into the shared node when absent; that change stays in mNodeSpot
     * afterwards. The node is then wrapped in a one-element array and passed to the map screen as
     * a JSON string.
     */
    private void showBigMap() {
        ArrayNode places = new ObjectMapper().createArrayNode();
        if (!mNodeSpot.has("type")) {
            mNodeSpot.put("type", "spot");
        }
        places.add(mNodeSpot);

        Intent mapIntent = new Intent(getContext(), MapActivity.class);
        mapIntent.putExtra("screen_type", MapActivity.Type.SPOT);
        mapIntent.putExtra("jsonEvents", places.toString());

        getContext().startActivity(mapIntent);

        sendEvent("spot",  "map", new StringBuilder().append("spot[").append(mSpotId).append("]").toString());
    }

    /**
     * Menu keys 0 and 1 are matched by the switch below to the two provider names passed to
     * goToHotel. Any other key does nothing.
     */
    private void showShareSpotMenuPopup(View v) {
        SparseArray<String> menus = new SparseArray<>();
        menus.put(0, getContext().getResources().getString(R.string.main_menu_reservation_hotel));
        menus.put(1, getContext().getResources().getString(R.string.main_menu_compare_reservation_hotel));

        searchHotelMenuPopup = new MenuPopupWindow(getContext());
        searchHotelMenuPopup.setMenus(menus);
        searchHotelMenuPopup.setOnMenuClickListener(new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer status) {
                switch (status) {
                    case 0:
                        goToHotel(v, "Tripbtoz");
                        break;
                    case 1:
                        goToHotel(v, "HotelsCombined");
                        break;
                }
            }
        });
        searchHotelMenuPopup.show(v);
    }
}
