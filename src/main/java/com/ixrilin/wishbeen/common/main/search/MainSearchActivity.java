/*
 * Search screen with a region field and an optional keyword field in the action bar, and one
 * RecyclerView whose rows follow whichever field has focus. Typing in the region field goes
 * through regionEventFilter to searchCity, which asks the city autocomplete endpoint and lists the
 * matching cities. Picking a city puts its name in the field and its service code in the field's
 * tag. Focusing the keyword field resolves the region with setRegion, then lists either
 * content-type rows or a single keyword row. launchResultActivity builds a Service from the region
 * field, resets it, and opens the screen that matches the chosen content type. With
 * isSearchOnlyRegion the keyword field is hidden, and choosing a region returns it as the activity
 * result instead.
 */
package com.ixrilin.wishbeen.common.main.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.search.Adapter.Item;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.post.list.PostListActivity;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendParam;
import com.ixrilin.wishbeen.common.requester.AutoComplete;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MainSearchActivity extends BaseActivity {
    /**
     * Receives every region text change; its listener runs searchCity on the UI thread with the
     * pushed text.
     */
    private PrevEventFilter regionEventFilter;

    private EditText edtSearchRegion;
    private EditText edtSearchKeyword;

    private Adapter adapter;

    /**
     * Latest autocomplete results, replaced as a whole on each successful response; setRegion
     * falls back to them when the region field has no tag.
     */
    private List<Item> listSearchedCityItems = new ArrayList<>();

    /**
     * Set in onCreate for a non-global service outside region-only mode, so the first shown city
     * result moves focus to the keyword field once, after which it is cleared.
     */
    private boolean isToFocusOnKeyword = false;

    /**
     * Read from the intent before setActionBar runs, because setActionBar decides from it whether
     * the keyword field is wired or hidden.
     */
    private boolean isSearchOnlyRegion = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        @NonNull
        WishBeenServiceHelper.Service service = (WishBeenServiceHelper.Service) getIntent().getSerializableExtra("service");

        // The flag is optional; without it the screen runs in full search mode.
        if (getIntent().getSerializableExtra("isSearchOnlyRegion") != null) {
            isSearchOnlyRegion = (boolean) getIntent().getSerializableExtra("isSearchOnlyRegion");
        }

        setContentView(R.layout.wrapper_recycler_view_default);

        // Must run before the service check below, which writes to edtSearchRegion, and
        // setActionBar is what assigns that field.
        setActionBar();

        this.regionEventFilter = new PrevEventFilter(500);

        RecyclerView listView = findViewById(R.id.listView1);
        listView.setLayoutManager(new ExtLinearLayoutManager(this, RecyclerView.VERTICAL, false));

        this.adapter = new Adapter();
        // Region rows put the name in the region field and the service code in its tag.
        // Content-type rows launch by their index, and the keyword row launches the general
        // search, index 0.
        this.adapter.setOnItemClickListener(new DefaultEventListener<Item>() {
            @Override
            public void onEvent(Item item) {
                switch (item.type) {
                    case REGION: {
                        edtSearchRegion.setText(item.text);
                        edtSearchRegion.setTag(item.extra);
                        // In region-only mode the chosen region goes back to the caller as a
                        // Service in the result intent, and the screen closes.
                        if (isSearchOnlyRegion) {
                            setRegion();
                            String regionCode = (String) edtSearchRegion.getTag();
                            String regionName = edtSearchRegion.getText().toString();
                            WishBeenServiceHelper.Service regionService = new WishBeenServiceHelper.Service(regionCode, regionName);

                            Intent regionIntent = new Intent();
                            regionIntent.putExtra("service", regionService);

                            setResult(RESULT_OK, regionIntent);
                            finish();
                        } else {
                            edtSearchKeyword.requestFocus();
                        }
                        break;
                    }

                    case CONTENT_TYPE: {
                        launchResultActivity((int) item.extra);
                        break;
                    }

                    case KEYWORD: {
                        launchResultActivity(0);
                        break;
                    }
                }
            }
        });

        listView.setAdapter(this.adapter);

        // Loading stays visible until a city search succeeds and hideLoadingView runs.
        showLoadingView(false);

        // A global service starts with an empty query, so the first list comes from autocomplete
        // for empty text.
        if (service.isGlobal()) {
            searchCity("");
        } else {
            if (!isSearchOnlyRegion)
                this.isToFocusOnKeyword = true;

            // Prefilling the field and putting the cursor at its end lets the user keep typing;
            // the search then lists cities for that name.
            if (service.getRegionName() != null) {
                this.edtSearchRegion.setText(service.getRegionName());
                this.edtSearchRegion.setSelection(service.getRegionName().length());
            }
            searchCity(service.getRegionName());
        }
    }

    private void setActionBar() {
        @NonNull
        ViewGroup actionBarLayout = setTopActionBar(R.layout.action_bar_main_search, false);

        View.OnClickListener leftBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainSearchActivity.this.finish();
            }
        };

        actionBarLayout.findViewById(R.id.img_actionBar_left).setOnClickListener(leftBtnListener);

        actionBarLayout.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setRegion first, so a typed but unpicked region is resolved to a result before
                // launching.
                setRegion();
                launchResultActivity(0);
            }
        });

        this.edtSearchRegion = actionBarLayout.findViewById(R.id.edt_search_region);
        this.edtSearchRegion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The watcher is attached only while the region field has focus, so text set while
                // another field has focus does not start a city search.
                if (hasFocus) {
                    MainSearchActivity.this.edtSearchRegion.addTextChangedListener(MainSearchActivity.this.regionTextWatcher);

                    // Refreshing on focus brings the city list back for the current text, since
                    // the list may be showing keyword or content-type rows.
                    searchCity(MainSearchActivity.this.edtSearchRegion.getText().toString());
                } else {
                    MainSearchActivity.this.edtSearchRegion.removeTextChangedListener(MainSearchActivity.this.regionTextWatcher);
                }
            }
        });

        this.edtSearchRegion.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release of Enter or D-pad center is handled and consumed; the key
                // press and all other keys pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    // Ignored while the loading view shows, which is while a city search started
                    // by typing is pending.
                    if (!isLoadingViewShowing()) {
                        if(isSearchOnlyRegion) {
                            setRegion();
                            String regionCode = (String) edtSearchRegion.getTag();
                            String regionName = edtSearchRegion.getText().toString();
                            WishBeenServiceHelper.Service regionService = new WishBeenServiceHelper.Service(regionCode, regionName);

                            Intent regionIntent = new Intent();
                            regionIntent.putExtra("service", regionService);

                            setResult(RESULT_OK, regionIntent);
                            finish();
                        }
                        else {
                            MainSearchActivity.this.edtSearchKeyword.requestFocus();
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The focus listener fires only on focus changes, so a field that already has focus needs
        // the watcher added here.
        if (this.edtSearchRegion.hasFocus()) this.edtSearchRegion.addTextChangedListener(this.regionTextWatcher);

        // In region-only mode edtSearchKeyword stays null; launchResultActivity checks for that
        // when it reads the keyword.
        if (!isSearchOnlyRegion) {
            this.edtSearchKeyword = actionBarLayout.findViewById(R.id.edt_search_keyword);
            this.edtSearchKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Resolving the region here makes the content-type rows, whose labels
                        // start with the region field's text, show the resolved city name.
                        MainSearchActivity.this.setRegion();
                        showKeywordList(MainSearchActivity.this.edtSearchKeyword.getText().toString());
                    }
                }
            });

            this.edtSearchKeyword.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Each change rebuilds the list: empty text shows the content-type
                            // rows, any other text shows one keyword row.
                            String text = s.toString();

                            showKeywordList(text);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    }
            );

            this.edtSearchKeyword.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                        launchResultActivity(0);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } else {
            actionBarLayout.findViewById(R.id.keyword_layout).setVisibility(View.GONE);
        }
    }

    /**
     * An empty keyword lists the content-type rows for the region; otherwise a single KEYWORD row
     * shows the text in quotes, and clicking it starts the general search with index 0.
     */
    private void showKeywordList(@NonNull String keyword) {
        if (keyword.equals("")) {
            showCurationTitleItemList();
        } else {
            @NonNull
            ArrayList<Item> items = new ArrayList<>();
            items.add(new Item(Type.KEYWORD, R.drawable.ico_search_type_00, "'" + keyword + "'", "검색", ""));

            this.adapter.setData(items);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resolves a region that was typed but never picked. If the tag is null and results exist, it
     * takes the first result whose name starts with the trimmed text, or else the first result,
     * and copies its name and code into the field. Example: typed "Par" with results Paris, Parma
     * picks Paris. When the tag is already set, nothing changes.
     */
    private void setRegion() {
        @NonNull
        String searchedRegionName = this.edtSearchRegion.getText().toString().trim();

        if (edtSearchRegion.getTag() == null && this.listSearchedCityItems.size() > 0) {
            Item item = null;
            for (int i = 0; i < this.listSearchedCityItems.size(); i++) {
                item = this.listSearchedCityItems.get(i);
                if (item.text.startsWith(searchedRegionName)) {
                    break;
                } else {
                    item = null;
                }
            }

            if (item == null) {
                item = this.listSearchedCityItems.get(0);
            }

            this.edtSearchRegion.setText(item.text);
            this.edtSearchRegion.setTag(item.extra);
        }
    }

    /**
     * Builds seven CONTENT_TYPE rows labelled with the region name, a space, and the type name.
     * Each extra is the index 0 to 6 that launchResultActivity switches on. Rows 4 to 6 take their
     * labels from spot category1 names "0", "1", "2", the same category1 values set there.
     */
    private void showCurationTitleItemList() {
        @NonNull
        String regionName = this.edtSearchRegion.getText().toString();

        @NonNull
        ArrayList<Item> items = new ArrayList<>();
        items.add(new Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_01, new StringBuilder(regionName).append(" ").append(getString(R.string.contents_type_overview)).toString(), "", 0));
        items.add(new Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_02, new StringBuilder(regionName).append(" ").append(getString(R.string.contents_type_recommend_contents)).toString(), "", 1));
        items.add(new Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_03, new StringBuilder(regionName).append(" ").append(getString(R.string.contents_type_community)).toString(), "", 2));
        items.add(new Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_04, new StringBuilder(regionName).append(" ").append(getString(R.string.contents_type_plan)).toString(), "", 3));
        items.add(new Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_05, new StringBuilder(regionName).append(" ").append(Initializer.getInstance().spotCategories.getCategory1Name("0")).toString(), "", 4));
        items.add(new Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_06, new StringBuilder(regionName).append(" ").append(Initializer.getInstance().spotCategories.getCategory1Name("1")).toString(), "", 5));
        items.add(new Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_07, new StringBuilder(regionName).append(" ").append(Initializer.getInstance().spotCategories.getCategory1Name("2")).toString(), "", 6));

        this.adapter.setData(items);
        this.adapter.notifyDataSetChanged();
    }

    private void launchResultActivity(int contentsTypeIndex) {
        // Returns without doing anything when Utils.enableKey() is false.
        if (!Utils.enableKey()) return;
        showLoadingView(false);

        @NonNull
        final String packageName = BaseWishBeenApplication.packageName;

        // The tag holds the service code of the chosen city row. It is the empty string for the
        // row that echoes the typed text, and null when no row was picked and setRegion had no
        // results.
        String regionCode = (String) this.edtSearchRegion.getTag();

        @NonNull
        String regionName = this.edtSearchRegion.getText().toString();

        WishBeenServiceHelper.Service service = new WishBeenServiceHelper.Service(regionCode, regionName);

        // The intent is built inside the reset callback, using the service passed back by reset.
        service.reset(new DefaultEventListener<WishBeenServiceHelper.Service>() {
            @Override
            public void onEvent(@NonNull WishBeenServiceHelper.Service service) {
                @NonNull
                String keyword = edtSearchKeyword == null ? "" : edtSearchKeyword.getText().toString();

                Intent intent = null;

                // Index 0 is the general search result, used by the search button, Enter and the
                // keyword row; 1 to 6 follow the row order built in showCurationTitleItemList.
                switch (contentsTypeIndex) {
                    case 0: {
                        MainSearchResultActivity.SearchParam searchParam = new MainSearchResultActivity.SearchParam();
                        searchParam.setService(service);
                        searchParam.keyword = keyword;

                        intent = new Intent(MainSearchActivity.this, MainSearchResultActivity.class);
                        intent.putExtra("param", searchParam);
                        break;
                    }

                    case 1: {
                        RecommendParam param = new RecommendParam();
                        param.setService(service);
                        param.setText(keyword);

                        intent = new Intent(MainSearchActivity.this, RecommendActivity.class);
                        intent.putExtra("param", param);

                        break;
                    }

                    case 2: {
                        PostParam param = new PostParam();
                        param.setService(service);
                        param.setText(keyword);

                        intent = new Intent(MainSearchActivity.this, PostListActivity.class);
                        intent.putExtra("param", param);

                        break;
                    }

                    case 3: {
                        PlanParam param = new PlanParam();
                        param.setService(service);
                        param.setText(keyword);

                        intent = new Intent(MainSearchActivity.this, PlanListActivity.class);
                        intent.putExtra("param", param);

                        break;
                    }

                    case 4: {
                        @NonNull
                        SpotParam param = new SpotParam();
                        param.setService(service);
                        param.setCategory1("0");
                        param.setSpotName(keyword);

                        intent = new Intent(MainSearchActivity.this, SpotListActivity.class);
                        intent.putExtra("param", param);

                        break;
                    }

                    case 5: {
                        @NonNull
                        SpotParam param = new SpotParam();
                        param.setService(service);
                        param.setCategory1("1");
                        param.setSpotName(keyword);

                        intent = new Intent(MainSearchActivity.this, SpotListActivity.class);
                        intent.putExtra("param", param);

                        break;
                    }

                    case 6: {
                        @NonNull
                        SpotParam param = new SpotParam();
                        param.setService(service);
                        param.setCategory1("2");
                        param.setSpotName(keyword);

                        intent = new Intent(MainSearchActivity.this, SpotListActivity.class);
                        intent.putExtra("param", param);

                        break;
                    }
                }

                startActivity(intent);

                // Logs the search with the region and keyword after the new screen is started.
                sendEvent("search", service.getRegionNameForEvent(), keyword);
            }
        });
    }

    /**
     * Attached to the region field only while it has focus. Each change pushes the text to
     * regionEventFilter, and searchCity is posted with runOnUiThread so that the request and later
     * view updates start on the UI thread, whatever thread the filter calls back on.
     */
    private TextWatcher regionTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 로딩 보여주기
            showLoadingView(false);

            String searchedRegionName = s.toString();

            MainSearchActivity.this.regionEventFilter.push(
                    new PrevEventFilter.EventListener<String>() {

                        @Override
                        public void onEvent(String param) {
                            MainSearchActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchCity(param);
                                }
                            });
                        }
                    }, searchedRegionName);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Requests city autocomplete for the given text and, on success, rebuilds
     * listSearchedCityItems. It adds one REGION row per result, with the city name, a country and
     * continent subtitle and the service type as extra. A final row echoes a non-empty query, with
     * an empty extra.
     */
    private void searchCity(String searchedRegionName) {
        @NonNull
        HashMap<UUID, Object> param = new HashMap<>();

        param.put(AutoComplete.City.PARAM_TEXT, searchedRegionName);

        new AutoComplete.City(this, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(@NonNull Response response) {
                String continentName;
                String countryName;
                @NonNull
                String displayName;

                String serviceType;

                Item item;

                MainSearchActivity.this.listSearchedCityItems = new ArrayList<>();
                for (int i = 0; i < response.nodeData.size(); i++) {
                    @NonNull
                    JsonNode node = response.nodeData.get(i);

                    continentName = node.path("continentName").asText();
                    countryName = node.path("countryName").asText();

                    // Missing continent or country fields come back from path() as empty text,
                    // which getText2 handles.
                    displayName = getText2(continentName, countryName);

                    serviceType = node.get("serviceType").asText();

                    item = new Item(Type.REGION, R.drawable.ico_search_type_01, node.get("cityName").asText(), displayName, serviceType);

                    MainSearchActivity.this.listSearchedCityItems.add(item);
                }

                // The echo row uses the text stored in the request that produced this response.
                @Nullable
                String queryRegion = (String) response.httpQuery.getParam().get(AutoComplete.City.PARAM_TEXT);
                if (!(queryRegion == null || queryRegion.isEmpty())) {
                    item = new Item(Type.REGION, R.drawable.ico_search_type_00, queryRegion, getString(R.string.search_area), "");
                    MainSearchActivity.this.listSearchedCityItems.add(item);
                }

                // Loading is hidden even when the results are not shown below.
                hideLoadingView();

                // Results replace the list only while the region field has focus, though
                // listSearchedCityItems is already updated for setRegion either way.
                if (getCurrentFocus() != MainSearchActivity.this.edtSearchRegion) return;

                MainSearchActivity.this.adapter.setData(MainSearchActivity.this.listSearchedCityItems);
                MainSearchActivity.this.adapter.notifyDataSetChanged();

                // Clearing the tag marks the field text as not yet a chosen region, so setRegion
                // will resolve it from these new results.
                MainSearchActivity.this.edtSearchRegion.setTag(null);

                // A one-time jump to the keyword field after the first shown result in full search
                // mode.
                if (MainSearchActivity.this.isToFocusOnKeyword) {
                    MainSearchActivity.this.edtSearchKeyword.requestFocus();
                    MainSearchActivity.this.isToFocusOnKeyword = false;
                }
            }
        });
    }

    /**
     * Joins the two with a comma when both are non-empty, and otherwise concatenates them so the
     * non-empty one stands alone. Example: country "France" and continent "Europe" give "France,
     * Europe", while an empty continent gives "France".
     */
    private String getText2(String continent, String country) {
        String v;
        if (continent == null || continent.isEmpty() || country == null || country.isEmpty()) {
            v = country + continent;
        } else {
            v = country + ", " + continent;
        }
        return v;
    }

    /**
     * Row kinds that the item click handler in onCreate switches on.
     */
    public
    enum Type {
        REGION
        , CONTENT_TYPE
        , KEYWORD
    }
}
