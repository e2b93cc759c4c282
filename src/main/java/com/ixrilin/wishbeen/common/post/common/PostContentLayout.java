/*
 * Renders a post's list of JSON content items as stacked views, with an optional cap on visible
 * height. init(int) must run before setContents or setLimitContentHeight, because it creates the
 * PostHelper recycler that both of them use. Each setContents pass resets the recycler, clears the
 * container, and wraps each view the recycler returns in a newly inflated frame. It also adds up
 * the measured heights of those views. When height limiting is on and the total passes maxHeight,
 * the layout's height is fixed at maxHeight, the "more" view is shown and no further items are
 * added.
 */
package com.ixrilin.wishbeen.common.post.common;

import com.ixrilin.wishbeen.common.utils.JsonUtils;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;


import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.utils.Utils;

public class PostContentLayout extends LinearLayout {
    private PostHelper.PostContentViewRecycler mViewRecycler;
    private ViewGroup mLayoutContents;
    private View mLayoutMore;
    /**
     * The 300 dp cap converted to pixels in init(), used only when the recycler's height limiting
     * is on.
     */
    private int maxHeight;
    /**
     * Stays -1 until init(int) replaces it with the screen width, which is used as the width when
     * measuring each content view.
     */
    private int mContentWidth = -1;

    /**
     * Sample HTML that init() wraps in an "html" content item when the view is shown in the layout
     * editor.
     */
    public String htmlString = "<html>\n" +
            "<meta charset=\"UTF-8\">\n" +
            "대한민국 최고의 여행매거진 GO-TRIP와,<br/>\n" +
            "여행정보 공유서비스 TripNote이 함께하는 테마여행<br/>\n" +
            "<br/>\n" +
            "#GO-TRIP 기사를 보고 싶다면 다음 링크를 따라가세요.<br/>\n" +
            "<a target=\"_blank\" href=\"http://bit.ly/1HxTHuT\">http://bit.ly/1HxTHuT</a><br/>\n" +
            "<br/>\n" +
            "* 기사에 실린 명소들을 한데 모아놓았습니다.<br/>\n" +
            "실제 여행일정으로 활용하고 싶다면 다음 링크를 따라가세요.<br/>\n" +
            "<a target=\"_blank\"\n" +
            "href=\"https://travel-planner.example/plan/71f3fb9e59375b8b\">https://travel-planner.example/plan/71f3fb9e59375b8b</a><br/>\n" +
            "=====================================================================<br/>\n" +
            "수많은 예술가가 극찬한 도나우 강 아래 유람선이 물결을 가르고,<br/>\n" +
            "거대한 다리 위로 느릿느릿 트램이 오가며,<br/>\n" +
            "중세풍의 성당과 고성이 거리를 아름답게 수놓는다.<br/>\n" +
            "예쁘장한 겉모습만 보고 슬픔이 없을 줄 알았다.<br/>\n" +
            "가만가만 들여다보니,<br/>\n" +
            "도시 곳곳에 수세기 동안 이어진 수난의 역사가 나이테처럼 선명히 새겨져 있다.<br/>\n" +
            "그마저 동유럽의 낭만으로 승화시킨 헝가리는 여행자의 혼을 쏙 빼놓을 만큼 매혹적이다.<br/>\n" +
            "</html>";


    public PostContentLayout(Context context) {
        super(context);
        init();
    }

    public PostContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The context must be an Activity because of the cast. In the layout editor this does nothing,
     * so the recycler stays null there.
     */
    public void init(int onOffType) {
        if (isInEditMode() == false) {
            Activity activity = (Activity) getContext();
            mContentWidth = Utils.getScreenSize(activity).x;
            mViewRecycler = new PostHelper.PostContentViewRecycler(activity, onOffType);
        }
    }

    private void init() {
        maxHeight = Utils.getPixelFormDp(getContext(), 300);
        // The inflated layout must provide layout_contents and layout_more, or the lookups below
        // return null.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_content, this);
        mLayoutContents = (ViewGroup) findViewById(R.id.layout_contents);
        mLayoutContents.removeAllViews();
        mLayoutMore = findViewById(R.id.layout_more);
        if (isInEditMode()) {
            ArrayNode contents = JsonUtils.createArrayNode();
            ObjectNode html = new ObjectMapper().createObjectNode();
            html.put("type", "html");
            html.put("data", htmlString);
            contents.add(html);
        }

    }

    public void setContents(ScreenPage screenPage, ArrayNode contents) {
        setContents(screenPage, null, contents);
    }

    public void setLimitContentHeight() {
        mViewRecycler.setLimitContentHeight();
    }

    /**
     * The two-argument overload passes null as the click target, so clicks on HTML text are then
     * not forwarded anywhere.
     */
    public void setContents(ScreenPage screenPage, View callOnClickTargetForHtmlType, ArrayNode contents) {
        int viewHeight = 0;
        mViewRecycler.reset();
        mLayoutContents.removeAllViews();
        // Undoes a cap and "more" indicator left by a previous pass, so refilling starts from
        // wrap-content height.
        ViewGroup.LayoutParams resetParams = getLayoutParams();
        if (isInEditMode() == false && resetParams != null) {
            resetParams.height = LayoutParams.WRAP_CONTENT;
            mLayoutMore.setVisibility(View.GONE);
            setLayoutParams(resetParams);
        }
        for (int i = 0; i < contents.size(); i += 1) {
            // The container was cleared just above, so this lookup finds nothing and each item
            // gets a new frame. The frame is added before getView runs, so an item the recycler
            // can't render still leaves an empty frame.
            ViewGroup viewFrame = (ViewGroup) mLayoutContents.getChildAt(i);
            if (viewFrame == null) {
                viewFrame = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_post_item_content, this, false);
                mLayoutContents.addView(viewFrame);
            }

            JsonNode content = contents.get(i);
            View contentView = mViewRecycler.getView(screenPage, callOnClickTargetForHtmlType, content);
            if (contentView == null) { continue; }

            viewHeight += Utils.getMeasuredHeight(contentView, mContentWidth);

            viewFrame.addView(contentView);


            ViewGroup.LayoutParams params = getLayoutParams();
            if (isInEditMode() == false) {
                params.height = LayoutParams.WRAP_CONTENT;
                mLayoutMore.setVisibility(View.GONE);
                // With maxHeight 600 px and item heights 250, 250 and 250, the total reaches 500
                // and then 750. The third item is already attached, but the height is fixed at
                // 600, "more" is shown and the loop stops.
                if (mViewRecycler.isLimitContentHeight()) {
                    if (viewHeight > maxHeight) {
                        params.height = maxHeight;
                        mLayoutMore.setVisibility(View.VISIBLE);
                        break;
                    }
                }

                setLayoutParams(params);
            }
        }
    }

}
