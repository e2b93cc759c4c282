/*
 * Page that shows a city's curation content in a vertical RecyclerView and opens list screens from
 * the adapter's more buttons. Data arrives either directly through setCityData, or through
 * setParam, which hides the list, shows loading and sends a request. Rendering happens in setData.
 * For a fetched response it needs both the data and the page having been selected, so whichever of
 * the response and selected() comes last triggers the draw. The service field follows the current
 * param and is passed on to the launched list screens.
 */
package com.ixrilin.wishbeen.common.main.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.map.WishbeenLocationClient;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.hotel.HotelTools;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.post.list.PostListActivity;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendParam;
import com.ixrilin.wishbeen.common.requester.MainPageRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

public class CityView extends ViewPage<CityParam> {
    private View rootView;
    private CityViewAdapter adapter;
    private RecyclerView listContent;
    private ExtLinearLayoutManager linearLayoutManager;
    private JsonNode nodeData;
    private CityParam param;
    public WishBeenServiceHelper.Service service;
    /**
     * Set by selected() and reset by requestCityInfo, so a response renders itself only if the
     * page was selected after the request began.
     */
    private boolean isPageSelected = false;

    /**
     * Callbacks the adapter invokes for its more buttons; the implementation below opens the
     * matching list screen with the current service and the param's text.
     */
    public interface OnMoreClickListener {
        void recommend(String categoryName);
        void community(JsonNode communityData);
        void spot(String category, boolean isNearSpot);
        void plan();
    }

    private OnMoreClickListener onMoreClickListener = new OnMoreClickListener() {
        public void recommend(String categoryName) {
            RecommendParam param = new RecommendParam();
            param.setService(service);
            param.setCurationTagId(categoryName);
            param.setText(CityView.this.param.getText());
            Intent i = new Intent(getContext(), RecommendActivity.class);
            i.putExtra("param", param);
            getContext().startActivity(i);
        }

        public void community(JsonNode communityData) {
            PostParam param = new PostParam();

            JsonNode node;
            // Without explicit community data, the first community setting of the service is used.
            if(communityData == null) {
                node = service.getNodeCommunitySettings().get(0);
            } else {
                node = communityData;
            }
            PostParam.ParamSetting paramSetting = new PostParam.ParamSetting(node);
            param.setParamSetting(paramSetting);

            param.setService(service);
            param.setText(CityView.this.param.getText());
            Intent i = new Intent(getContext(), PostListActivity.class);
            i.putExtra("param", param);
            getContext().startActivity(i);
        }

        public void plan() {
            Intent i = new Intent(getContext(), PlanListActivity.class);
            PlanParam param = new PlanParam();
            param.setService(service);
            param.setText(CityView.this.param.getText());
            i.putExtra("param", param);
            getContext().startActivity(i);
        }

        public void spot(final String category, boolean isNearSpot) {
            // A plain category search opens at once; a nearby search first asks for location
            // permission behind the loading view.
            if(!isNearSpot) {
                launchSpotActivity(category, null);
            } else {
                getBaseActivity().showLoadingView();
                getBaseActivity().permissionRequester.getLocationPermission(new DefaultEventListener<Boolean>() {
                    @Override
                    public void onEvent(Boolean isSuccess) {
                        // HotelTools is initialized here if it was not already, before any spot
                        // screen opens.
                        if (!HotelTools.isInit()) {
                            HotelTools.initCheckInCheckOutWithToday();
                        }

                        if (isSuccess) {
                            WishbeenLocationClient.getLocation((ScreenPage) getContext(), new DefaultEventListener<Location>() {
                                @Override
                                public void onEvent(Location location) {
                                    // When no location comes back, the search falls back to the
                                    // category alone; each branch hides the loading view after
                                    // launching.
                                    if (location == null) {
                                        launchSpotActivity(category, null);
                                        ((BaseActivity) getContext()).hideLoadingView();
                                    } else {
                                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                        launchSpotActivity(category, latLng);
                                        ((BaseActivity) getContext()).hideLoadingView();
                                    }
                                }
                            });
                        } else {
                            launchSpotActivity(category, null);
                            ((BaseActivity) getContext()).hideLoadingView();
                        }
                    }
                });
            }
        }
    };

    /**
     * Shows data supplied by the caller with the given header view, without a request and without
     * waiting for selected().
     */
    public void setCityData(View headerView, CityParam param, JsonNode data) {
        this.param = param;
        nodeData = data;

        service = param.getService();
        setData(headerView);
    }

    private void launchSpotActivity(String category, LatLng latLng) {
        Intent i = new Intent(getContext(), SpotListActivity.class);
        SpotParam spotParam = new SpotParam();
        // Without coordinates the search uses category, service and text. With coordinates it
        // searches around the point, passing 10 to setLatLng and sorting by the current position,
        // and service and text are not set.
        if(latLng == null) {
            spotParam.setCategory1(category);
            spotParam.setService(service);
            spotParam.setSpotName(param.getText());
        } else {
            spotParam.setLatLng(latLng, 10);
            spotParam.setSortByCurrent(new com.ixrilin.wishbeen.common.utils.LatLng(latLng.latitude, latLng.longitude), category, "");
        }
        i.putExtra("param", spotParam);
        getContext().startActivity(i);
    }

    public CityView(Context context) {
        super(context);
        init();
    }

    public CityView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);

        listContent = (RecyclerView)findViewById(R.id.listView1);

        // Sets the list's top padding to the action bar height after the first layout pass, then
        // removes itself so it runs only once.
        listContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.removeOnGlobalLayoutListener(listContent, this);

                int actionBarHeight  = getBaseActivity().getTopActionBar().getActionBarHeight();
                listContent.setPadding(listContent.getPaddingLeft(), actionBarHeight, listContent.getPaddingRight(), listContent.getPaddingBottom());
            }
        });

        linearLayoutManager = new ExtLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listContent.setLayoutManager(linearLayoutManager);

        // The top action bar is registered with a controller that the scroll listener drives as
        // the list scrolls.
        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(linearLayoutManager, visibleLayoutController));

        adapter = new CityViewAdapter(getContext(), onMoreClickListener);
        listContent.setAdapter(adapter);
    }

    private void requestCityInfo() {
        // Clears the old data and the selection flag so setData returns early until the new
        // response arrives.
        nodeData = null;
        isPageSelected = false;

        HashMap<UUID, Object> map = param.toMap();
        MainPageRequester.Curation requester = new MainPageRequester.Curation(getBaseActivity(), map);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                nodeData = response.nodeData;
                JsonNode node = nodeData.get("cityInfo");
                // The response's cityInfo names the service type. An unknown type stops here and
                // nothing is shown; otherwise that service is updated from the node.
                WishBeenServiceHelper.Service service = Initializer.getInstance().serviceHelper.get(node.get("serviceType").asText());
                if(service == null) {
                    return;
                }
                service.setData(node);
                // Renders now only if selected() already ran after the request started; otherwise
                // selected() renders later.
                if(isPageSelected) {
                    setData(null);
                }
            }
        });
    }

    private void setData(View headerView) {
        if(nodeData == null) {
            return;
        }

        // Passes five screen heights to the layout manager, e.g. 10000 for a 2000-pixel-tall
        // screen.
        linearLayoutManager.setExtraLayoutSpaceWithClearAfterLoading(Utils.getScreenSize((Activity)getContext()).y * 5);

        JsonNode node = nodeData.get("cityInfo");

        // ignore data that belongs to a different service than the current one
        if(node != null && !node.get("serviceType").asText().equals(param.getService().getServiceType())) {
            return;
        }

        // The header view is null on every call except the one from setCityData.
        adapter.setData(headerView, param, nodeData);
        adapter.notifyDataSetChanged();

        rootView.setVisibility(View.VISIBLE);
        hideLoadingView();
    }

    @Override
    public void selected() {
        isPageSelected = true;

        setData(null);
    }

    @Override
    public void setParam(CityParam param) {
        // Scrolls to the top and hides the list behind the loading view until setData shows it for
        // the new param.
        linearLayoutManager.scrollToPosition(0);
        rootView.setVisibility(View.INVISIBLE);
        showLoadingView();
        this.param = param;
        service = param.getService();
        requestCityInfo();
    }
}
