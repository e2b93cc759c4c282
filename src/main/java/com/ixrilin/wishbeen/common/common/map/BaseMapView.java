/*
 * An abstract map screen that inflates the map layout, embeds a Google map fragment and keeps a
 * pager of spot cards in step with the map markers. Once the map is ready, it installs marker and
 * map click handlers, starts a my-position tracker on its own marker, then calls onMapLoaded so
 * the subclass can load data through setNodeEvents or setNodeSpots. The selected marker is shared
 * state: pager swipes, marker taps and data loads each shrink the old marker and enlarge the new
 * one, and a marker's snippet holds its pager index. The my-position button cycles through three
 * tracking modes, and a card tap either returns the spot to the caller or opens its detail screen.
 */
package com.ixrilin.wishbeen.common.common.map;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.WishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.spot.SpotInfoPagerAdapter;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostModActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.TouchableWrapper;

import java.io.Serializable;

public abstract class BaseMapView extends BaseView {
    /**
     * Stays true until the first non-empty setNodeSpots call; it chooses an instant camera jump
     * for the first load and an animated move after that.
     */
    private boolean mIsFirstLoad = true;
    /**
     * True only while the animated camera move in setNodeSpots runs; setMyposition ignores every
     * request during that time.
     */
    private boolean mIsMovingCamera = false;


    /**
     * Null until onMapReady runs, so no method that touches the map may be called before
     * onMapLoaded.
     */
    public GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    private MapHelper mMapHelper;
    private MyPositionHandler mMyPositionHandler;
    public SpotInfoPagerAdapter mSpotInfoPagerAdapter;

    private TouchableWrapper mMapHolder;
    public ViewPager mPagerSpotInfo;
    private ViewGroup mLayoutMap;
    private View mTxtMyPosition;

    private GestureDetector mGestureDetector;

    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;

    /**
     * Marker whose card is shown in the pager; its snippet is the index of that card, so the two
     * must always point at the same item.
     */
    private Marker mCurrentMarker;


    public BaseMapView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mIsFirstLoad = true;

        mFadeInAnimation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.abc_fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.abc_fade_out);

        // A drag on the map while direction tracking is on drops back to plain my-position
        // tracking; the return value is not used, because the touch wrapper below only passes
        // events to the detector.
        mGestureDetector = new GestureDetector(getBaseActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if(mMyPositionHandler != null && mMyPositionHandler.getPositionType() == MyPositionHandler.Type.MY_POSITION_WITH_DIRECTION) {
                    setMyposition(MyPositionHandler.Type.MY_POSITION);
                }
                return true;
            }
        });

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_map, this, true);

        view.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().finish();
            }
        });

        View btnMyPosition = view.findViewById(R.id.btn_my_position);
        mTxtMyPosition = view.findViewById(R.id.txt_my_position);
        // Each tap moves to the next mode: CANCEL, then MY_POSITION, then
        // MY_POSITION_WITH_DIRECTION, then CANCEL again.
        btnMyPosition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is created only in onMapReady, so taps before the map is ready do
                // nothing.
                if (mMyPositionHandler == null) {
                    return;
                }
                switch (mMyPositionHandler.getPositionType()) {
                    case CANCEL:
                        setMyposition(MyPositionHandler.Type.MY_POSITION);
                        break;
                    case MY_POSITION:
                        setMyposition(MyPositionHandler.Type.MY_POSITION_WITH_DIRECTION);
                        break;
                    case MY_POSITION_WITH_DIRECTION:
                        setMyposition(MyPositionHandler.Type.CANCEL);
                        break;
                    default:
                        break;
                }
            }
        });

        mSpotInfoPagerAdapter = new SpotInfoPagerAdapter(getBaseActivity());
        mPagerSpotInfo = (ViewPager) view.findViewById(R.id.pager_spot_info);
        mPagerSpotInfo.setVisibility(GONE);
        mPagerSpotInfo.setClipToPadding(false);
        mPagerSpotInfo.setPageMargin(Utils.getPixelFormDp(getBaseActivity(), 3.67f));
        mPagerSpotInfo.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Swiping to a card shrinks the previous marker and enlarges the marker with the same
            // index; passing true also pans the camera to that spot.
            @Override
            public void onPageSelected(int position) {
                if (mCurrentMarker != null) {
                    mMapHelper.setMarkerSmall(mCurrentMarker);
                }

                mCurrentMarker = mMapHelper.getMarker(position);
                setMarkerSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mSpotInfoPagerAdapter.setOnInfoClickListener(new DefaultEventListener<JsonNode>() {
            @Override
            public void onEvent(JsonNode data) {
                // The caller puts its own Activity class into screen_type, so the check compares
                // classes, not strings.
                Serializable type = getBaseActivity().getIntent().getSerializableExtra("screen_type");

                // Screens that write posts get the whole spot JSON back as jsonSpot and this
                // screen closes.
                if (type != null && (type.equals(PostRegActivity.class) || type.equals(PostModActivity.class))) {
                    Intent intent = new Intent();
                    intent.putExtra("jsonSpot", data.toString());
                    getBaseActivity().setResult(Activity.RESULT_OK, intent);
                    getBaseActivity().finish();

                } else if (type != null && type.equals(PlanDetailActivity.class)) {
                    // The plan screen's own intent is reused as the result, so extras it already
                    // had are sent back along with the spot fields. The spot JSON must hold _id,
                    // name, location, cat1 and cat2, because get returns null for a missing key
                    // and asText would then throw.
                    Intent intent = getBaseActivity().getIntent();

                    intent.putExtra("spotId", data.get("_id").asText());
                    int selectedDay = intent.getIntExtra("selectedDay", 0);
                    intent.putExtra("type", "spot");
                    intent.putExtra("name", data.get("name").asText());
                    intent.putExtra("location", data.get("location").toString());
                    intent.putExtra("cat1", data.get("cat1").asInt());
                    intent.putExtra("cat2", data.get("cat2").asInt());
                    getBaseActivity().setResult(Activity.RESULT_OK, intent);
                    getBaseActivity().finish();


                } else {
                    // Any other caller opens the detail screen: a my-spot passes its whole JSON,
                    // and any other spot passes only its id.
                    Intent intent = new Intent(getBaseActivity(), SpotDetailActivity.class);
                    if (data.path("type").asText().equals("my-spot")) {
                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NOTE_MY_SPOT);
                        intent.putExtra("jsonEvent", data.toString());
                    } else {
                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NOTE_SPOT);
                        intent.putExtra("spotId", data.get("_id").asText());
                    }
                    intent.putExtra("onOffType", 1);

                    getBaseActivity().startActivity(intent);
                }


            }
        });

        mLayoutMap = (ViewGroup) view.findViewById(R.id.layout_map);
        // Always true at this point, so the map area starts hidden until a data load shows it.
        if (mIsFirstLoad) {
            mLayoutMap.setVisibility(View.INVISIBLE);
        }


        mMapHolder = (TouchableWrapper) view.findViewById(R.id.map_holder);
        // The wrapper passes every touch to the gesture detector, so map drags can be seen even
        // though the map fragment handles the touches itself.
        mMapHolder.setOnDispatchTouchEvent(new DefaultEventListener<MotionEvent>() {
            @Override
            public void onEvent(MotionEvent data) {
                mGestureDetector.onTouchEvent(data);
            }
        });


        FragmentManager fragmentManager = getBaseActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if(mMapFragment != null){
            transaction.remove(mMapFragment);
        }
        // A new fragment is placed into map_holder; commit only schedules the transaction, so the
        // map arrives later through getMapAsync.
        mMapFragment = new SupportMapFragment();
        transaction.add(R.id.map_holder, mMapFragment);
        transaction.commit();

        mMapHelper = new MapHelper(getBaseActivity());
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMapHelper.setMap(mMap, false);

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning true consumes the tap and skips the map's default marker
                        // behaviour, and returning false lets that default run.
                        try {
                            String snippet = marker.getSnippet();
                            // Markers without a snippet, such as the my-position marker created
                            // below, are ignored.
                            if (snippet == null) {
                                return true;
                            }

                            if (mCurrentMarker != null) {
                                mMapHelper.setMarkerSmall(mCurrentMarker);
                            }

                            // A snippet that is not a number throws NumberFormatException, which
                            // the RuntimeException catch turns into a consumed tap.
                            int idx = Integer.parseInt(snippet);
                            mPagerSpotInfo.setCurrentItem(idx);

                            mCurrentMarker = mMapHelper.getMarker(idx);
                            setMarkerSelected(true);
                        } catch (RuntimeException e) {
                            return true;
                        }

                        return false;
                    }
                });

                // A tap on empty map hides the card pager but keeps mCurrentMarker.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        setMarkerUnselected();
                    }
                });

                // The my-position marker starts at 0,0 without a snippet and is passed to the
                // handler, which tracks with it from then on.
                mMyPositionHandler = new MyPositionHandler(getBaseActivity());
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(0, 0));
                Marker marker = mMap.addMarker(markerOptions);
                mMyPositionHandler.start(mMap, marker);

                // Called last so the subclass can rely on mMap, mMapHelper and mMyPositionHandler
                // all being set.
                onMapLoaded();
            }
        });
    }

    /**
     * Does nothing unless the pager is visible; it fades the pager out and shrinks the marker but
     * does not clear mCurrentMarker, so the next selection can shrink it again.
     */
    private void setMarkerUnselected() {
        if (mPagerSpotInfo.getVisibility() == VISIBLE) {
            mPagerSpotInfo.setVisibility(GONE);
            mPagerSpotInfo.startAnimation(mFadeOutAnimation);

            if (mCurrentMarker != null) {
                mMapHelper.setMarkerSmall(mCurrentMarker);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Tracking is stopped on detach; the null check covers a view removed before the map
        // became ready.
        if (mMyPositionHandler != null) {
            mMyPositionHandler.stop();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The pager is shown even when no marker is selected. moveCamera requires a numeric snippet
     * and a spot node with location.loc.coordinates in longitude-then-latitude order: coordinates
     * [126.9, 37.5] give LatLng(37.5, 126.9).
     */
    public void setMarkerSelected(boolean moveCamera) {
        if (mPagerSpotInfo.getVisibility() == GONE) {
            mPagerSpotInfo.setVisibility(VISIBLE);
            mPagerSpotInfo.startAnimation(mFadeInAnimation);
        }

        if (mCurrentMarker == null) {
            return;
        }

        mMapHelper.setMarkerBig(mCurrentMarker);
        mMapHelper.setMarkerFront(mCurrentMarker);

        if (moveCamera) {
            int idx = Integer.parseInt(mCurrentMarker.getSnippet());
            JsonNode selectedSpotNode = mMapHelper.getNodeEvent(idx);
            JsonNode locNode = selectedSpotNode.get("location").get("loc").get("coordinates");
            LatLng latLng = new LatLng(locNode.get(1).asDouble(), locNode.get(0).asDouble());

            // An IllegalStateException from the camera is only logged, so selection still succeeds
            // without the pan.
            try {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e(WishBeenApplication.class.getSimpleName(), "###### ERROR WHILE CAMERA MOVING!! " + e.getMessage());
            }
        }
    }


    /**
     * Needs mMyPositionHandler to exist, since it is used without a null check. Each mode's
     * callback runs when the handler reports the change; both tracking modes bring the my-position
     * marker to the front and close the card, while CANCEL only resets the button image and calls
     * the helper's camera method with null.
     */
    public void setMyposition(MyPositionHandler.Type type) {
        if(mIsMovingCamera) {
            return;
        }

        switch (type) {
            case MY_POSITION:
                mMyPositionHandler.changeActionOfMyPosition(type, new DefaultEventListener<Void>() {
                    @Override
                    public void onEvent(Void data) {
                        mTxtMyPosition.setBackgroundResource(R.drawable.img_map_btn_target_01);
                        mMapHelper.setMarkerFront(mMyPositionHandler.getMarker());
                        setMarkerUnselected();
                    }
                });
                break;
            case MY_POSITION_WITH_DIRECTION:
                mMyPositionHandler.changeActionOfMyPosition(type, new DefaultEventListener<Void>() {
                    @Override
                    public void onEvent(Void data) {
                        mTxtMyPosition.setBackgroundResource(R.drawable.img_map_btn_target_02);
                        mMapHelper.setMarkerFront(mMyPositionHandler.getMarker());
                        setMarkerUnselected();
                    }
                });
                break;
            case CANCEL:
                mMyPositionHandler.changeActionOfMyPosition(type, new DefaultEventListener<Void>() {
                    @Override
                    public void onEvent(Void data) {
                        mTxtMyPosition.setBackgroundResource(R.drawable.img_map_btn_target_00);
                        mMapHelper.animateCamera(null);
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Uses numbered markers by default.
     */
    public void setNodeEvents(ArrayNode nodeEvents, int day) {
        setNodeEvents(nodeEvents, day, MapHelper.TYPE_MARKER_NUMBER);
    }

    /**
     * Markers are cleared first, so a null or empty list leaves an empty map with the old cards
     * still in the pager. The pager gets the list filtered by MapHelper.filteringEventNode, while
     * the helper gets the full list for markers and paths.
     */
    public void setNodeEvents(ArrayNode nodeEvents, int day, String markerType) {
        mMapHelper.clearMarkers();

        if (nodeEvents != null && nodeEvents.size() > 0) {
            ArrayNode node = MapHelper.filteringEventNode(nodeEvents, true);
            mSpotInfoPagerAdapter.setNodeSpots(node);
            mPagerSpotInfo.setAdapter(mSpotInfoPagerAdapter);

            mMapHelper.setEvents(nodeEvents, day, false);
            mMapHelper.showMarkers(markerType);
            mMapHelper.setMarkerOrder(); // 뒤에 있는 이벤트의 마커가 앞으로 올 수 있도록
            mMapHelper.showPaths();
            // The camera is framed on the markers here, so the first marker below is selected
            // without another camera move.
            mMapHelper.moveCamera(mLayoutMap);

            mCurrentMarker = mMapHelper.getMarker(0);
            setMarkerSelected(false);
        }
    }

    /**
     * Spots use image markers and no paths; the first marker is always selected and the camera
     * always moves to it.
     */
    public void setNodeSpots(ArrayNode nodeSpots) {
        mMapHelper.clearMarkers();

        if (nodeSpots != null && nodeSpots.size() > 0) {
            mSpotInfoPagerAdapter.setNodeSpots(nodeSpots);
            mPagerSpotInfo.setAdapter(mSpotInfoPagerAdapter);

            mMapHelper.setSpots(nodeSpots);
            mMapHelper.showMarkers(MapHelper.TYPE_MARKER_IMAGE);
            mMapHelper.setMarkerOrder(); // 뒤에 있는 이벤트의 마커가 앞으로 올 수 있도록

            if (mIsFirstLoad) {
                mMapHelper.moveCamera(mLayoutMap);
                mIsFirstLoad = false;

                mCurrentMarker = mMapHelper.getMarker(0);
                setMarkerSelected(true);

            } else {
                // Later loads animate the camera and block setMyposition until the animation ends,
                // and only then select the first marker.
                mIsMovingCamera = true;
                mMapHelper.animateCamera(mLayoutMap, new MapHelper.CameraUpdateListener() {
                    @Override
                    public void onCameraUpdateFinished() {
                        mCurrentMarker = mMapHelper.getMarker(0);
                        setMarkerSelected(true);
                        mIsMovingCamera = false;
                    }
                });
            }

        } else if (nodeSpots != null && nodeSpots.size() == 0) {
            // An empty list still replaces the pager's cards, so old cards do not stay, and the
            // map area is shown.
            mSpotInfoPagerAdapter.setNodeSpots(nodeSpots);
            mPagerSpotInfo.setAdapter(mSpotInfoPagerAdapter);
            mLayoutMap.setVisibility(VISIBLE);

        } else {
            // A null list only shows the map area.
            mLayoutMap.setVisibility(VISIBLE);
        }
    }

    /**
     * Called once from onMapReady; subclasses load their data here.
     */
    public abstract void onMapLoaded();
}
