/*
 * Shows spots on a map for the SpotParam passed in the intent under "param". The user can search
 * again by category, at the map's centre, or near a spot chosen in the info pager. Each search
 * path ends in fetch, which sends param to SpotRequester.List, adds the returned spots to
 * mNodeSpots and hands them to the map view. The param field is shared, mutable state: category
 * clicks edit it in place, while point searches replace it. setParam has to run before any search,
 * because fetch reads param.
 */
package com.ixrilin.wishbeen.common.spot.search.map;

import com.ixrilin.wishbeen.common.utils.JsonUtils;
import org.apache.commons.lang3.StringUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.map.BaseMapView;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;

import java.util.HashMap;
import java.util.UUID;

public class SpotMapActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Param
        SpotParam param = (SpotParam) getIntent().getSerializableExtra("param");

        // View
        setContentView(R.layout.wrapper_default);
        // setParam runs right after construction, so init has already wired the buttons by the
        // time the category is applied.
        final SpotMapView spotMapView = new SpotMapView(this);
        spotMapView.setParam(param);
        ((ViewGroup) findViewById(R.id.layout_view_holder)).addView(spotMapView);
    }


    public class SpotMapView extends BaseMapView {
        private SpotParam param;
        private ViewGroup layoutBtnCategories;
        private View btnRefresh;
        private TextView btnActivated;
        private boolean isSearchingMapCenter = false;
        private int mPerPage = 50;
        private ArrayNode mNodeSpots = JsonUtils.createArrayNode();

        /**
         * Runs from the constructor after BaseMapView's constructor, so the layout views and
         * mSpotInfoPagerAdapter it uses must already exist by then.
         */
        private void init() {
            // Set Refresh btn
            btnRefresh = findViewById(R.id.btn_refresh);
            btnRefresh.setVisibility(View.VISIBLE);
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchAtMapCenter();
                }
            });

            // Set categories btns
            layoutBtnCategories = (ViewGroup) findViewById(R.id.layout_btn_categories);
            for (int i = 0; i < layoutBtnCategories.getChildCount(); i++) {
                final View view = layoutBtnCategories.getChildAt(i);
                // Tags are offset by one: child 0 gets -1 and child i gets i-1, so category index
                // k sits at child k+1, which activeCategory and showCategories both rely on.
                view.setTag(i - 1);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (Integer) v.getTag();
                        activeCategory(index);
                        // A negative index becomes an empty category, any other index its number
                        // as text; for example the fourth child (tag 2) sets category1 to "2".
                        // Category2 and the spot name are cleared so only the new category
                        // filters, and fetch(0) restarts from the first page.
                        String categoryAsString = (index < 0 ? "" : index) + "";
                        param.setCategory1(categoryAsString);
                        param.setCategory2("");
                        param.setSpotName("");
                        fetch(0);
                    }
                });
            }

            // Set activated button
            btnActivated = (TextView) findViewById(R.id.btn_activated);
            btnActivated.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reopens the category list with the current category highlighted; an empty
                    // category1 maps to -1, which is the first child.
                    int category = getCategoryAsInt(param.getCategory1());
                    showCategories(category);
                }
            });

            mSpotInfoPagerAdapter.setOnNearbyBtnClickListener(new DefaultEventListener<LatLng>() {
                @Override
                public void onEvent(LatLng data) {
                    searchAtPoint(data);
                }
            });
        }

        public SpotMapView(Context context) {
            super(context);
            init();
        }

        public void setParam(SpotParam param) {
            this.param = param;

            int category = getCategoryAsInt(param.getCategory1());
            activeCategory(category);
        }

        /**
         * A null or empty category maps to -1, the slot of the first child; any other text is
         * parsed as an integer.
         */
        private int getCategoryAsInt(String category) {
            int index = -1;
            if (!StringUtils.isEmpty(category))
                index = Integer.parseInt(param.getCategory1());
            return index;
        }

        /**
         * Collapses the category list into btnActivated, which copies the chosen child's
         * background and label. Only the chosen child is activated here; showCategories clears the
         * others before it reopens the list.
         */
        private void activeCategory(int index) {
            TextView view = (TextView) layoutBtnCategories.getChildAt(index+1);
            view.setActivated(true);
            Drawable background = view.getBackground();
            btnActivated.setBackground(background);
            btnActivated.setActivated(true);
            btnActivated.setText(view.getText());
            btnActivated.setVisibility(View.VISIBLE);
            layoutBtnCategories.setVisibility(View.GONE);
        }

        private void showCategories(int indexToActive) {
            for (int i = 0; i < layoutBtnCategories.getChildCount(); i++)
                layoutBtnCategories.getChildAt(i).setActivated(false);
            layoutBtnCategories.getChildAt(indexToActive+1).setActivated(true);

            layoutBtnCategories.setVisibility(View.VISIBLE);
            btnActivated.setVisibility(View.GONE);
        }

        /**
         * Repeats whichever mode ran last: the map centre if the refresh button set the flag,
         * otherwise a keyword search with the current param. A search from the nearby button
         * leaves the flag as it was.
         */
        private void search() {
            if (isSearchingMapCenter)
                searchAtMapCenter();
            else
                searchKeyword();
        }

        private void searchKeyword() {
            isSearchingMapCenter = false;
            fetch(0);
        }

        private void searchAtMapCenter() {
            isSearchingMapCenter = true;
            // The camera target is the point at the centre of the visible map at the moment of the
            // call.
            LatLng cameraPositionAtCenter = mMap.getCameraPosition().target;
            searchAtPoint(cameraPositionAtCenter);
        }

        private void searchAtPoint(LatLng latLng) {


            // Builds a fresh SpotParam from the point and the two current categories; replacing
            // param drops the spot name and every other setting of the old one.
            SpotParam origin = new SpotParam();
            origin.setSortByCurrent(new com.ixrilin.wishbeen.common.utils.LatLng(latLng.latitude, latLng.longitude),
                    param.getCategory1(), param.getCategory2());

            param = origin;
            param.setLatLng(latLng, 5000);
            fetch(0);
        }

        public void fetch(int offset) {

            // Offset 0 starts a new search: the accumulated list is emptied and the empty list is
            // pushed to the map before the request goes out.
            if (offset == 0) {
                mNodeSpots.removeAll();
                setNodeSpots(mNodeSpots);
            }

            param.setOffset(offset);
            param.setSize(mPerPage);

            showLoadingView();

            HashMap<UUID, Object> paramMap = param.toMap();

            new SpotRequester.List(getBaseActivity(), paramMap)
                    .req(new Requester.OnRequestFinishListener() {
                        @Override
                        public void onSuccess(Response response) {
                            // Each page is appended to mNodeSpots, so results build up across the
                            // recursive calls; a missing "spots" field adds nothing.
                            ArrayNode nodeSpots = (ArrayNode) response.nodeData.get("spots");
                            if (nodeSpots != null)
                                mNodeSpots.addAll(nodeSpots);
                            // When nothing has been found at all, the info pager is hidden and a
                            // message dialog is shown whose button only closes it.
                            if (mNodeSpots == null || mNodeSpots.size()==0) {
                                mPagerSpotInfo.setVisibility(GONE);
                                getBaseActivity().dialogs.showSimpleDialog(R.string.message_086, new OnDialogBtnClickListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                });
                            }

                            // For scrap board requests the code pages on by itself: a page holding
                            // at least mPerPage and fewer than ten times mPerPage items triggers
                            // fetch at the next offset, with the loading view left on. With
                            // mPerPage 50, a first page of 50 calls fetch(50); a next page of 12
                            // stops, then the map gets all 62 spots and loading ends.
                            if (response.httpQuery.getParam().get(SpotRequester.List.PARAM_SCRAP_BOARD) != null) {
                                if (nodeSpots != null && nodeSpots.size() < mPerPage * 10 && nodeSpots.size() >= mPerPage)
                                    fetch(mNodeSpots.size());
                                else {
                                    setNodeSpots(mNodeSpots);
                                    hideLoadingView();
                                }
                            }else {
                                // Requests without the scrap board parameter load a single page.
                                setNodeSpots(mNodeSpots);
                                hideLoadingView();
                            }
                        }
                    });
        }

        /**
         * The search starts once the map is ready, because searchAtMapCenter reads mMap's camera.
         */
        @Override
        public void onMapLoaded() {
            search();
        }

        /**
         * Reruns the last search mode when sign-in completes.
         */
        @Override
        public void onSignCompleted(boolean isSignedIn) {
            search();
        }
    }
}
