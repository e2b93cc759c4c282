/*
 * Renders one curation card from a JSON node by switching between two layouts inflated together
 * from view_main_curation_item. A "default" type shows layout A with title, an author/subtype line
 * and a background image. Any other type shows layout B, where the title, author line and dimming
 * overlay appear only when a title is present. setData must run before getTitle, because it is
 * setData that points mTitleView at the chosen layout's title view.
 */
package com.ixrilin.wishbeen.common.common.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class CurationItemView extends BaseView {

    /**
     * Holds the title view of whichever layout setData last chose and is unassigned before the
     * first setData call, so getTitle needs setData first.
     */
    private TextView mTitleView;


    public CurationItemView(Context context) {
        super(context);
        init();
    }

    public CurationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_main_curation_item, this);
    }

    /**
     * Returns null only when the current title view is hidden, which happens in layout B with an
     * empty title; layout A never changes the title view's visibility here.
     */
    public String getTitle() {
        if ( mTitleView.getVisibility() == VISIBLE ) {
            return mTitleView.getText().toString();
        }
        return null;
    }

    public void setData(JsonNode data) {

        // "type" is required because get returns null for a missing field, while path, used for
        // title, yields a missing node whose asText is an empty string.
        String type = data.get("type").asText();

        String title = data.path("title").asText();

        String imagePath;
        SimpleDraweeView bgImageView;

        if ( type.equals("default") ) {
            findViewById(R.id.type_a_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.type_b_layout).setVisibility(View.GONE);
            mTitleView = findViewById(R.id.tv_title_a);
            TextView authorAndTypeView = findViewById(R.id.tv_author_and_type_a);
            bgImageView = findViewById(R.id.iv_card_bg_a);

            mTitleView.setText(title);

            //subType이 없는 데이터에 대응
            String author = data.path("author").asText();
            String subType = data.path("subType").asText();

            // Avoids a dangling separator: author "" and subType "Food" show "Food", author
            // "Editor" and subType "" show "Editor", and both set show "Editor | Food".
            if(author.isEmpty()){
                authorAndTypeView.setText(subType);
            }else if(subType.isEmpty()) {
                authorAndTypeView.setText(data.get("author").asText());
            }else {
                String authorAndType = data.get("author").asText() + " | " + data.get("subType").asText();
                authorAndTypeView.setText(authorAndType);
            }

            imagePath = WishBeenImagePath.makeThumbnailImagePath(data.get("image"), WishBeenImagePath.SIZE_LIST_RECOMMEND_A);
        }else {
            findViewById(R.id.type_a_layout).setVisibility(View.GONE);
            findViewById(R.id.type_b_layout).setVisibility(View.VISIBLE);
            mTitleView = findViewById(R.id.tv_title_b);
            TextView authorAndTypeView = findViewById(R.id.tv_author_and_type_b);
            bgImageView = findViewById(R.id.iv_card_bg_b);

            // title comes from path().asText() and is never null, so this is effectively an
            // empty-string check; empty hides the text and overlay so only the image shows.
            if( title != null && !title.equals("") ) {
                mTitleView.setVisibility(View.VISIBLE);
                authorAndTypeView.setVisibility(View.VISIBLE);

                mTitleView.setText(title);
                // Unlike layout A, author and subType are read with get and joined without
                // checking for empties, so both fields are expected whenever the title is
                // non-empty.
                String authorAndType = data.get("author").asText() + " | " + data.get("subType").asText();
                authorAndTypeView.setText(authorAndType);

                findViewById(R.id.dimmed_bg).setVisibility(View.VISIBLE);
            } else{
                mTitleView.setVisibility(View.GONE);
                authorAndTypeView.setVisibility(View.GONE);
                findViewById(R.id.dimmed_bg).setVisibility(View.GONE);
            }


            imagePath = WishBeenImagePath.makeThumbnailImagePath(data.get("image"), WishBeenImagePath.SIZE_LIST_RECOMMEND_B);
        }


        // Both branches assign bgImageView and imagePath, so each call loads exactly one image
        // into the chosen layout's background.
        FrescoHelper.displayImage(bgImageView, imagePath);
    }

}
