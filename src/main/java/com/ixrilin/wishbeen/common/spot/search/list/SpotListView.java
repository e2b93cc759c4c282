/*
 * Shows the server's spots for a SpotParam, one page at a time. setParam and every search box
 * action change mParam and call reset, which clears the adapter, sets the offset to zero and calls
 * append. append sends mParam as a request and, on success, adds the page and moves the offset on.
 * Scrolling to the end calls append again while the adapter still has footer items. mRequestSerial
 * ties each answer to the reset it was sent after, so answers to an older query are dropped.
 * setParam must run before any listener fires, because all of them read mParam.
 */
package com.ixrilin.wishbeen.common.spot.search.list;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.map.WishbeenLocationClient;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.hotel.HotelToolEventListener;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.SpotListAdapter;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.utils.LatLng;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.AdvancedSpotSearchBox;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

import java.util.ArrayList;

/**
 * A page of spots of one category: the search box with its sort and hotel options above, and the
 * spots of the server below, loaded a page at a time as the list scrolls.
 */
public class SpotListView extends ViewPage<SpotParam> {
    /**
     * The choices of the distance range dialog, in km. Each is stored in meters, e.g. 5 becomes
     * 5000.
     */
    private static final int[] DISTANCE_RANGES_KM = {1, 3, 5, 10, 20, 50};

    private SpotParam mParam;
    private SpotListAdapter mAdapter;
    private RecyclerView mListContent;
    private AdvancedSpotSearchBox mSearchBox;
    private NoDataLayout mLayoutNoData;
    private RecyclerViewUtils.OnLoadMoreListener mLoadMoreListener;
    /**
     * Raised by each reset. append records it, so an answer can tell whether the list was reset
     * after it was sent.
     */
    private int mRequestSerial = 0;

    /**
     * The spots of a wish board: the same list without the search box.
     */
    public static class SubView extends SpotListView {
        public SubView(Context context) {
            super(context);
            // The parent constructor has already built and added the box, so it can only be hidden
            // here, and the weighted list then takes its space.
            getSearchBox().setVisibility(GONE);
        }

        public SubView(Context context, AttributeSet attrs) {
            super(context, attrs);
            getSearchBox().setVisibility(GONE);
        }
    }

    public SpotListView(Context context) {
        super(context);
        init();
    }

    public SpotListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The top padding keeps the content below a space as tall as the action bar with its
        // second line.
        layout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height_with_second_line), 0, 0);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mSearchBox = new AdvancedSpotSearchBox(getContext());
        mSearchBox.setSpotListView(this);
        layout.addView(mSearchBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mListContent = new RecyclerView(getContext());
        layout.addView(mListContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mLayoutNoData = new NoDataLayout(getContext());
        // INVISIBLE keeps its space in the layout. It is passed to checkAndSetListData with each
        // page.
        mLayoutNoData.setVisibility(INVISIBLE);
        layout.addView(mLayoutNoData, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ExtLinearLayoutManager layoutManager = new ExtLinearLayoutManager(getContext());
        mListContent.setLayoutManager(layoutManager);
        mAdapter = new SpotListAdapter(getBaseActivity(), true) {
            @Override
            public void onBindBodyViewHolder(ViewItemHolder viewHolder, JsonNode bodyItem, int bodyIndex, int viewType) {
                // a list of stays is a hotel search: its cards show their prices and the plans they are in
                ((SpotListItemView) viewHolder.itemView).setData(bodyItem, true, true, false, "2".equals(mParam.getCategory1()));
            }
        };
        mAdapter.setOnItemClickListener(new DefaultEventListener<SpotListItemView>() {
            @Override
            public void onEvent(SpotListItemView itemView) {
                Intent intent = new Intent(getBaseActivity(), SpotDetailActivity.class);
                // Opens the detail screen for the tapped spot's id, in its normal spot mode.
                intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                intent.putExtra("spotId", itemView.getSpotId());
                intent.putExtra("onOffType", 1);
                getBaseActivity().startActivity(intent);
            }
        });
        mListContent.setAdapter(mAdapter);
        // Fires as scrolling reaches the end of the list. reset() resets it together with the
        // list.
        mLoadMoreListener = new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                // Without a footer the last page is already there.
                if (mAdapter.getFooterItems().size() == 0) return;
                append();
            }
        });
        mListContent.addOnScrollListener(mLoadMoreListener);
        // Shows or hides the activity's top action bar as the list scrolls.
        VisibleLayoutController controller = new VisibleLayoutController();
        controller.addVisibleLayout(getBaseActivity().getTopActionBar());
        mListContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, controller));

        setSearchBoxListeners();
    }

    AdvancedSpotSearchBox getSearchBox() {
        return mSearchBox;
    }

    private void setSearchBoxListeners() {
        mSearchBox.setOnTextChangedListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(String text) {
                // Typing searches by spot name, sorted by popularity, and reloads the list from
                // its first page.
                mParam.setSpotName(text);
                mParam.setSortByPopular(null, null, text, null);
                reset();
            }
        });
        mSearchBox.setSortByPopularListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popular sort for the region service that the box currently holds.
                mParam.setSortByPopular(null, null, null, mSearchBox.getCurrentService());
                reset();
            }
        });
        mSearchBox.setSortByNearestListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorts near the param's spot if it has one, otherwise near mParam's point. With
                // neither, it falls back to the device position.
                LatLng point = mParam.getSpotLocation() != null ? mParam.getSpotLocation() : mParam.getLatLng();
                if (point != null) {
                    mParam.setSortByNearest(null, null, point);
                    reset();
                } else {
                    sortByCurrentPosition();
                }
            }
        });
        mSearchBox.setSortByCurrentListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sortByCurrentPosition();
            }
        });
        mSearchBox.setSortByLinkSpotsListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the param names a spot to link with. That spot and the
                // excluded ids are kept, and the sort is by distance from the spot location if
                // there is one, otherwise by popularity.
                if (mParam.getLinkWithSpotIdForOneDay() == null) return;
                if (mParam.getSpotLocation() != null) {
                    mParam.setSortByLinkSpots(mParam.getLinkWithSpotIdForOneDay(), mParam.getNotSpotIds(), mParam.getSpotLocation(), null, null, null);
                } else {
                    mParam.setSortByLinkSpotsByPopular(mParam.getLinkWithSpotIdForOneDay(), mParam.getNotSpotIds(), null, null, null);
                }
                reset();
            }
        });
        mSearchBox.setSortByWishBoardListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user is not logged in, checkLogin returns false and the sort stays as
                // it was.
                if (!WishBeenUtils.checkLogin(getContext())) return;
                sortByWishBoard("");
            }
        });
        mSearchBox.setSortByDistanceOptionPopularListner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option is set on SpotParam itself, not on mParam, and then the current
                // distance sort runs again.
                SpotParam.setSpotSearchOption(SpotParam.SearchMode.SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR);
                resortByDistance();
            }
        });
        mSearchBox.setSortByDistanceOptionNearListner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotParam.setSpotSearchOption(SpotParam.SearchMode.SPOT_SEARCH_BY_DISTANCE_OPTION_NEAR);
                resortByDistance();
            }
        });
        mSearchBox.setSortByDistanceOptionRangeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectableDialog.SelectableDialogItem> items = new ArrayList<>();
                SelectableDialog.SelectableDialogItem selected = null;
                // Builds the items and marks the one that matches the stored range, e.g. 5000
                // marks "5km". A stored range that is not in the list leaves no item marked.
                for (int km : DISTANCE_RANGES_KM) {
                    SelectableDialog.SelectableDialogItem item = new SelectableDialog.SelectableDialogItem();
                    item.setText(km + "km");
                    item.value = km * 1000;
                    items.add(item);
                    if (km * 1000 == SpotParam.getSortByDistanceOptionRange()) selected = item;
                }
                SelectableDialog dialog = new SelectableDialog(getBaseActivity());
                dialog.setItems(items);
                if (selected != null) dialog.setSelectedDialogItem(selected);
                dialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
                    @Override
                    public void onEvent(SelectableDialog.SelectableDialogItem item) {
                        // The item's value is the range in meters. The box label shows the item's
                        // text, such as "10km".
                        SpotParam.setSortByDistanceOptionRange((Integer) item.value);
                        mSearchBox.setSortByDistanceOptionRange(item.getText(getBaseActivity()));
                        resortByDistance();
                    }
                });
                dialog.show();
            }
        });
        mSearchBox.setExternalHotelToolEventListener(new HotelToolEventListener() {
            @Override
            public void onChangedCheckInOutDate() {
                reset();
            }

            @Override
            public void onChangedRoomInfo() {
                reset();
            }

            @Override
            public void updatedInfo() {
                reset();
            }
        });
    }

    /**
     * A distance option sorts the spots around the point of the current distance sort again.
     */
    private void resortByDistance() {
        // Stays on the device position only when the current sort already uses it, and otherwise
        // uses the spot location. With neither, the mode is left as it is and the list just
        // reloads with the new option.
        if (mParam.getSpotSearchMode() == SpotParam.SearchMode.SORT_BY_CURRENT && mParam.getLatLng() != null) {
            mParam.setSortByCurrent(mParam.getLatLng(), null, null);
        } else if (mParam.getSpotLocation() != null) {
            mParam.setSortByNearest(null, null, mParam.getSpotLocation());
        }
        reset();
    }

    private void sortByCurrentPosition() {
        getBaseActivity().permissionRequester.getLocationPermission(new DefaultEventListener<Boolean>() {
            @Override
            public void onEvent(Boolean isGranted) {
                // If permission is denied or no location arrives, nothing changes and the list
                // keeps its old sort.
                if (!isGranted) return;
                WishbeenLocationClient.getLocation(getBaseActivity(), new DefaultEventListener<Location>() {
                    @Override
                    public void onEvent(Location location) {
                        if (location == null) return;
                        mParam.setSortByCurrent(new LatLng(location.getLatitude(), location.getLongitude()), null, null);
                        // The adapter gets the new point too, the same way setParam passes it the
                        // param's point.
                        mAdapter.setLocation(mParam.getLatLng());
                        reset();
                    }
                });
            }
        });
    }

    /**
     * The user's wish board spots of a country; "" takes every country.
     */
    public void sortByWishBoard(String cc) {
        mParam.setSortByWishBoard(cc, null, null);
        reset();
    }

    public void searchByRegion(WishBeenServiceHelper.Service service) {
        mSearchBox.setCurrentService(service);
        // The box and the param move to the service's region before that service's popular sort is
        // applied.
        mSearchBox.setSearchRegion(service.getRegionName());
        mParam.setRegion(service.getServiceType(), service.getRegionName());
        mParam.setSortByPopular(null, null, null, service);
        reset();
    }

    @Override
    public void setParam(SpotParam param) {
        mParam = param;
        if (param.getService() != null) {
            mSearchBox.setCurrentService(param.getService());
            mSearchBox.setSearchRegion(param.getService().getRegionName());
        }
        if (param.getLatLng() != null) mAdapter.setLocation(param.getLatLng());
        // The loading view stays until the first successful answer hides it.
        showLoadingView();
        reset();
    }

    @Override
    public void selected() {
    }

    /**
     * Loads the list again from its first page.
     */
    public void reset() {
        // The box shows the param's sort first, so it matches the query about to be sent.
        mSearchBox.setSortMode(mParam.getSpotSearchMode(), mParam.getSpotSearchOption());
        mAdapter.clearAll();
        mAdapter.notifyDataSetChanged();
        mLoadMoreListener.reset();
        mParam.setOffset(0);
        // Any answers still on their way from before this point stop matching and are ignored in
        // append.
        mRequestSerial++;
        append();
    }

    private void append() {
        // Captured now, so the callback compares against the serial as it was at send time.
        final int serial = mRequestSerial;
        new SpotRequester.List(getBaseActivity(), mParam.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // An answer to a list that was reset in the meantime is dropped.
                if (serial != mRequestSerial) return;
                hideLoadingView();
                ArrayNode spots = (ArrayNode) response.nodeData.get("spots");
                // The offset moves by the requested page size, read back from the query that was
                // sent, not by the number of spots returned. For example, offset 0 with size 20
                // becomes 20.
                int size = (int) response.httpQuery.getParam().get(SpotRequester.List.PARAM_SIZE);
                mParam.setOffset(mParam.getOffset() + size);
                // checkAndSetListData gets the page, its requested size and the no-data layout.
                // The load more listener later reads the adapter's footer items to decide whether
                // to fetch another page.
                RecyclerViewUtils.checkAndSetListData(mAdapter, spots, size, mLayoutNoData);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSpotUpdated(String json, int hashCodeOfSender) {
        // Blank text parses to null, and a spot without "_id" is ignored. Any other spot goes to
        // changeSpotItem.
        JsonNode spot = com.ixrilin.wishbeen.common.utils.JsonUtils.stringToJsonNode(json);
        if (spot != null && spot.has("_id")) mAdapter.changeSpotItem(spot);
    }
}
