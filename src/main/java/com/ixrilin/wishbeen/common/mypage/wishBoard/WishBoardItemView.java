/*
 * Shows one country on a wish board: the country name, its spot count, and up to four spot
 * thumbnails. setData reads "images", "spotCount" and "cc" from the node. Slot 1 always stays
 * visible, and slots 2 to 4 take images 1 to 3. An empty slot 2 to 4 becomes an add-spot target on
 * a MINE board; on other boards it is made INVISIBLE. Clicking the country area sends the country
 * code to the item listener. Clicking an empty slot sends the country name, kept in the slot's
 * tag, to the add-spot listener. Each bind resets visibility and click listeners left on the view
 * by an earlier bind.
 */
package com.ixrilin.wishbeen.common.mypage.wishBoard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class WishBoardItemView extends FrameLayout{
    private TextView txtCountryName;
    /**
     * Slot containers; visibility, tags and click listeners are set on these, not on the images.
     */
    private ViewGroup layoutImgSpot1;
    private ViewGroup layoutImgSpot2;
    private ViewGroup layoutImgSpot3;
    private ViewGroup layoutImgSpot4;

    private SimpleDraweeView imgSpot1;
    private SimpleDraweeView imgSpot2;
    private SimpleDraweeView imgSpot3;
    private SimpleDraweeView imgSpot4;

    /**
     * Placeholders for empty slots 2 to 4 on a MINE board; slot 1 has none and clears its image
     * instead.
     */
    private View txtEmpty2;
    private View txtEmpty3;
    private View txtEmpty4;

    private TextView txtSpotCnt;
    private View layoutCountry;
    /**
     * Read only when a click happens, so whatever was set last is used.
     */
    private DefaultEventListener<String> mOnAddSpotClickListener;
    private DefaultEventListener<String> mOnItemClickListener;

    public WishBoardItemView(Context context) {
        super(context);
        init();
    }

    public WishBoardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.wishboard_country_view, this, true);

        txtCountryName  = (TextView) findViewById(R.id.txt_country_name);
        layoutImgSpot1  = (ViewGroup) findViewById(R.id.layout_img_spot1);
        layoutImgSpot2  = (ViewGroup) findViewById(R.id.layout_img_spot2);
        layoutImgSpot3  = (ViewGroup) findViewById(R.id.layout_img_spot3);
        layoutImgSpot4  = (ViewGroup) findViewById(R.id.layout_img_spot4);

        imgSpot1        = (SimpleDraweeView)findViewById(R.id.img_spot1);
        imgSpot2        = (SimpleDraweeView)findViewById(R.id.img_spot2);
        imgSpot3        = (SimpleDraweeView)findViewById(R.id.img_spot3);
        imgSpot4        = (SimpleDraweeView)findViewById(R.id.img_spot4);

        txtEmpty2       = findViewById(R.id.txt_empty2);
        txtEmpty3       = findViewById(R.id.txt_empty3);
        txtEmpty4       = findViewById(R.id.txt_empty4);

        txtSpotCnt      = (TextView) findViewById(R.id.txt_spot_cnt);
        layoutCountry   = findViewById(R.id.layout_country);
    }

    public void setData(JsonNode node, WishBoardView.Type type){
        JsonNode jsonArrayImage = node.get("images");
        int spotCnt = node.get("spotCount").asInt();
        String cc = node.get("cc").asText();
        // The country name comes from the app-wide country table, looked up by code.
        String countryName = Initializer.getInstance().countries.getCountryName(cc);

        txtCountryName.setText(countryName);
        // Appending "" passes a String, because setText(int) would treat the count as a resource
        // id.
        txtSpotCnt.setText(spotCnt + "");

        // Slot 1 is shown on every bind, whatever the image count.
        layoutImgSpot1.setVisibility(VISIBLE);
        if(jsonArrayImage.size() > 0){
            String imgUrl = WishBeenImagePath.makeThumbnailImagePath(jsonArrayImage.get(0).get("imgSrc"), WishBeenImagePath.SIZE_MYPAGE_WISHBOARD_01);

            imgSpot1.setClickable(false);
            FrescoHelper.displayImage(imgSpot1, imgUrl);
        } else {
            // With no image, clearing the controller drops any image a previous bind left in this
            // view.
            imgSpot1.setController(null);
        }

        // A previous bind on an OTHER board may have made this slot INVISIBLE, so it is shown
        // again first.
        layoutImgSpot2.setVisibility(VISIBLE);
        if (jsonArrayImage.size() > 1) {
            String imgUrl = WishBeenImagePath.makeThumbnailImagePath(jsonArrayImage.get(1).get("imgSrc"), WishBeenImagePath.SIZE_MYPAGE_WISHBOARD_02);
            imgSpot2.setClickable(false);
            FrescoHelper.displayImage(imgSpot2, imgUrl);
            imgSpot2.setVisibility(VISIBLE);
            txtEmpty2.setVisibility(GONE);
            // Removes an add-spot listener a previous bind may have left on this slot.
            layoutImgSpot2.setOnClickListener(null);
        } else {
            // Example with two images: slots 1 and 2 show thumbnails. Slots 3 and 4 show the
            // placeholder on a MINE board, or turn INVISIBLE on an OTHER board.
            if(type == WishBoardView.Type.MINE) {
                imgSpot2.setVisibility(GONE);
                txtEmpty2.setVisibility(VISIBLE);
                // The listener reads the name back from the clicked view's tag rather than
                // capturing it.
                layoutImgSpot2.setTag(countryName);
                layoutImgSpot2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnAddSpotClickListener.onEvent((String) v.getTag());
                    }
                });
            }
            else{
                // INVISIBLE keeps the slot's space, so rows with few images keep the same layout.
                layoutImgSpot2.setVisibility(INVISIBLE);
            }
        }

        layoutImgSpot3.setVisibility(VISIBLE);
        if (jsonArrayImage.size() > 2) {
            String imgUrl = WishBeenImagePath.makeThumbnailImagePath(jsonArrayImage.get(2).get("imgSrc"), WishBeenImagePath.SIZE_MYPAGE_WISHBOARD_03);
            imgSpot3.setClickable(false);
            FrescoHelper.displayImage(imgSpot3, imgUrl);
            imgSpot3.setVisibility(VISIBLE);
            txtEmpty3.setVisibility(GONE);
            layoutImgSpot3.setOnClickListener(null);
        } else {
            if(type == WishBoardView.Type.MINE) {
                imgSpot3.setVisibility(GONE);
                txtEmpty3.setVisibility(VISIBLE);
                layoutImgSpot3.setTag(countryName);
                layoutImgSpot3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnAddSpotClickListener.onEvent((String) v.getTag());
                    }
                });
            }
            else{
                layoutImgSpot3.setVisibility(INVISIBLE);
            }
        }

        layoutImgSpot4.setVisibility(VISIBLE);
        if(jsonArrayImage.size() > 3) {
            // Slot 4 uses the same thumbnail size constant as slot 3.
            String imgUrl = WishBeenImagePath.makeThumbnailImagePath(jsonArrayImage.get(3).get("imgSrc"), WishBeenImagePath.SIZE_MYPAGE_WISHBOARD_03);
            imgSpot4.setClickable(false);
            FrescoHelper.displayImage(imgSpot4, imgUrl);
            imgSpot4.setVisibility(VISIBLE);
            txtEmpty4.setVisibility(GONE);
            layoutImgSpot4.setOnClickListener(null);
        }
        else{
            if(type == WishBoardView.Type.MINE) {
                imgSpot4.setVisibility(GONE);
                txtEmpty4.setVisibility(VISIBLE);
                layoutImgSpot4.setTag(countryName);
                layoutImgSpot4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnAddSpotClickListener.onEvent((String) v.getTag());
                    }
                });
            }
            else{
                layoutImgSpot4.setVisibility(INVISIBLE);
            }
        }

        // The country code travels in the tag, so the item listener receives "cc", not the name.
        layoutCountry.setTag(cc);
        layoutCountry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onEvent((String) v.getTag());
            }
        });
    }

    public void setOnAddSpotClickListener(DefaultEventListener<String> l){
        mOnAddSpotClickListener = l;
    }

    public void setOnItemClickListener(DefaultEventListener<String> l){
        mOnItemClickListener = l;
    }
}
