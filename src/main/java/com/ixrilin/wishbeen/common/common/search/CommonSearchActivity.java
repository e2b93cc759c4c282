/*
 * Builds one search page and one tab for each Type in the "listType" extra, all stacked in one
 * frame with only the selected page visible. Typed text goes through a PrevEventFilter to the
 * current page's search, and Enter asks that page for a result with the trimmed text. When a page
 * reports a result, the screen returns RESULT_OK with its search type, keyword, result and how it
 * was picked, and finishes. Back first clears a page's open search before leaving.
 */
package com.ixrilin.wishbeen.common.common.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.search.view.BaseSearchView;
import com.ixrilin.wishbeen.common.common.search.view.PlanSearchView;
import com.ixrilin.wishbeen.common.common.search.view.SimplePlaceSearchView;
import com.ixrilin.wishbeen.common.common.search.view.SpotSearchView;
import com.ixrilin.wishbeen.common.common.search.view.TagSearchView;
import com.ixrilin.wishbeen.common.common.search.view.UserSearchView;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Searches the kinds of things the "listType" extra lists (places, spots, plans, users, tags), a
 * tab each, and answers the caller with the keyword that was picked.
 */
public class CommonSearchActivity extends BaseActivity {
    /**
     * Values for searchType; createSearchView gives the place page for any value other than spot,
     * plan, user or tag.
     */
    public static final int SEARCH_TYPE_PLACE = 1;
    public static final int SEARCH_TYPE_SPOT = 3;
    public static final int SEARCH_TYPE_PLAN = 4;
    public static final int SEARCH_TYPE_USER = 5;
    public static final int SEARCH_TYPE_TAG = 6;

    /**
     * A kind of search and the title of its tab.
     */
    public static class Type implements Serializable {
        public final int searchType;
        /**
         * String resource id of the tab's title.
         */
        public final int resTitle;

        public Type(int searchType, int resTitle) {
            this.searchType = searchType;
            this.resTitle = resTitle;
        }
    }

    private final ArrayList<BaseSearchView> mSearchViews = new ArrayList<>();
    private final ArrayList<TextView> mTabs = new ArrayList<>();
    private BaseSearchView mCurrentView;
    private EditText mEditKeyword;
    private final PrevEventFilter mEventFilter = new PrevEventFilter(500);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be a non-empty ArrayList of Type; the loop and select(0) both read it.
        @SuppressWarnings("unchecked")
        ArrayList<Type> listType = (ArrayList<Type>) getIntent().getSerializableExtra("listType");

        setContentView(R.layout.activity_common_search);
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();

        mEditKeyword = (EditText) findViewById(R.id.edit_keyword);
        LinearLayout tabs = (LinearLayout) findViewById(R.id.layout_tabs);
        FrameLayout holder = (FrameLayout) findViewById(R.id.layout_view_holder);

        for (int i = 0; i < listType.size(); i++) {
            // A final copy of i, so each tab's click selects its own page.
            final int index = i;
            BaseSearchView searchView = createSearchView(listType.get(i).searchType);
            searchView.setOnSearchResultListener(new BaseSearchView.OnSearchResultListener() {
                @Override
                public void onResult(int searchType, String keyword, String result, int type) {
                    // The caller reads these four extras; type is how the result was picked, as
                    // BaseSearchView's listener describes.
                    Intent data = new Intent();
                    data.putExtra("searchType", searchType);
                    data.putExtra("keyword", keyword);
                    data.putExtra("result", result);
                    data.putExtra("type", type);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            // All pages share one FrameLayout; select makes just one of them visible.
            holder.addView(searchView);
            mSearchViews.add(searchView);
            // Inflated with the tab row as parent, so it gets that row's layout params, but it is
            // added by hand below.
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.view_search_tab, tabs, false);
            tab.setText(listType.get(i).resTitle);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            tabs.addView(tab);
            mTabs.add(tab);
        }
        // With one kind only, the tab row is hidden and that kind's title shows in the action bar
        // instead.
        tabs.setVisibility(listType.size() > 1 ? View.VISIBLE : View.GONE);
        if (listType.size() == 1) actionBar.showTitle(listType.get(0).resTitle);

        mEditKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                mEventFilter.push(new PrevEventFilter.EventListener() {
                    @Override
                    public void onEvent(Object data) {
                        // s is the field's live text and mCurrentView is read when the filter
                        // fires, so the search gets the latest text on the page selected by then.
                        mCurrentView.search(s.toString());
                    }
                });
            }
        });
        mEditKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP makes one key press ask for one result; returning
                // true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    // The result uses trimmed text, while the search as you type gets the text
                    // untrimmed.
                    mCurrentView.result(mEditKeyword.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        // Runs after the listeners are set, since mCurrentView stays null until the first select.
        select(0);
    }

    private BaseSearchView createSearchView(int searchType) {
        switch (searchType) {
            case SEARCH_TYPE_SPOT:
                return new SpotSearchView(this);
            case SEARCH_TYPE_PLAN:
                return new PlanSearchView(this);
            case SEARCH_TYPE_USER:
                return new UserSearchView(this);
            case SEARCH_TYPE_TAG:
                return new TagSearchView(this);
            default:
                return new SimplePlaceSearchView(this);
        }
    }

    /**
     * mSearchViews and mTabs were filled together in onCreate, so index i points to the same kind
     * in both.
     */
    private void select(int index) {
        for (int i = 0; i < mSearchViews.size(); i++) {
            mSearchViews.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
            mTabs.get(i).setSelected(i == index);
        }
        mCurrentView = mSearchViews.get(index);
        mEditKeyword.setHint(mCurrentView.getResHint());
    }

    @Override
    public void onBackPressed() {
        // Back first closes the open suggestions of the page.
        if (mCurrentView != null && mCurrentView.isSearching()) {
            mCurrentView.search("");
            return;
        }
        super.onBackPressed();
    }
}
