/*
 * Shows search results for a keyword within one region. onCreate reads a SearchParam from the
 * launching intent, titles the action bar with the region name and keyword, then requests curation
 * data for that region and text. When the response arrives, any city info in it is pushed into the
 * shared service object and a header is built unless the city info is null or "global". A CityView
 * is then filled with the header, the request parameters and the response, and added to the layout
 * holder. The service field comes from the param and is read by the title, the request and the
 * event mapping, so param must be set first.
 */
package com.ixrilin.wishbeen.common.main.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.main.city.sub.SearchHeaderView;
import com.ixrilin.wishbeen.common.requester.MainPageRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.HashMap;
import java.util.UUID;

public class MainSearchResultActivity extends BaseActivity {
    private JsonNode nodeCityData;
    private CityParam cityParam;
    private SearchParam param;
    private WishBeenServiceHelper.Service service;

    public static class SearchParam extends BaseParam {
        public String keyword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_default);

        Intent intent = getIntent();
        // The intent must carry a SearchParam under "param"; without it param is null and the next
        // line throws.
        param = (SearchParam) intent.getSerializableExtra("param");
        service = param.getService();

        setActionBar();

        requestCityInfo();
    }

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);

        CharSequence text;
        // Only an exactly empty keyword picks the format that takes just the region name; a null
        // keyword is not equal to "" and falls to the two-argument format.
        if ("".equals(param.keyword)) {
            // The formatted resource text is parsed as HTML, so it may carry markup tags.
            text = Html.fromHtml(String.format(getString(R.string.title_search_result2), service.getRegionName()));
        } else {
            text = Html.fromHtml(String.format(getString(R.string.title_search_result1), service.getRegionName(), param.keyword));
        }
        actionBar.showTitle(text);
        actionBar.showLeftBackBtn();
    }

    private void requestCityInfo() {
        // Kept in a field because the response handler later hands the same parameters to
        // CityView.
        cityParam = new CityParam();
        cityParam.setService(service);
        cityParam.setText(param.keyword);

        // This local map shadows the SearchParam field for the rest of the method; it is what the
        // requester sends.
        HashMap<UUID, Object> param = cityParam.toMap();

        showLoadingView();

        new MainPageRequester.Curation(
                getBaseActivity(),
                param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();
                nodeCityData = response.nodeData;
                // Updating service before building views means later reads of the service, such as
                // the event region name, reflect this response.
                if (nodeCityData.has("cityInfo")) {
                    service.setData(nodeCityData.get("cityInfo"));
                }

                CityView cityView = new CityView(MainSearchResultActivity.this);

                // get returns null when "cityInfo" is absent, which createHeaderView turns into a
                // null header and the spacer below.
                View viewHeader = createHeaderView(nodeCityData.get("cityInfo"));
                if (viewHeader == null) {
                    // Without a header, an empty view of list_margin height keeps a gap above the
                    // content.
                    viewHeader = WishBeenUtils.createEmptyView(getResources().getDimensionPixelSize(R.dimen.list_margin));
                } else {
                    // A real header gets 10 dp of top and bottom padding while keeping its own
                    // left and right padding.
                    int pixelFormDp = Utils.getPixelFormDp(getBaseActivity(), 10);
                    viewHeader.setPadding(
                            viewHeader.getPaddingLeft(),
                            pixelFormDp,
                            viewHeader.getPaddingRight(),
                            pixelFormDp);
                }

                cityView.setCityData(
                        viewHeader,
                        cityParam,
                        nodeCityData);

                // The CityView is attached only once data has arrived, so the holder stays empty
                // while loading.
                ViewGroup layoutHolder = (ViewGroup) findViewById(R.id.layout_view_holder);
                layoutHolder.addView(cityView);
            }
        });
    }

    /**
     * Maps a page position from 0 to 6 to an event action under the region's event name; any other
     * position sends nothing.
     */
    private void sendEvent(int position) {

        String regionName = service.getRegionNameForEvent();

        switch (position) {
            case 0:
                sendEvent(regionName, "overview", "-");
                break;

            case 1:
                sendEvent(regionName, "curation", "-");
                break;

            case 2:
                sendEvent(regionName, "community", "-");
                break;

            case 3:
                sendEvent(regionName, "plan", "-");
                break;

            case 4:
                sendEvent(regionName, "visit", "-");
                break;

            case 5:
                sendEvent(regionName, "eat", "-");
                break;

            case 6:
                sendEvent(regionName, "sleep", "-");
                break;
        }
    }

    private View createHeaderView(JsonNode cityInfo) {
        // A null city info or a serviceType of "global" gives no header, and the caller
        // substitutes a spacer.
        if (cityInfo == null || "global".equals(cityInfo.get("serviceType").asText())) {
            return null;
        }

        SearchHeaderView viewHeader = new SearchHeaderView(this);
        viewHeader.setData(cityInfo);

        return viewHeader;
    }
}
