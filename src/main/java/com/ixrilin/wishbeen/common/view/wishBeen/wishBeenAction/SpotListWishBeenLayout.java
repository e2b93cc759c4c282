/*
 * Wish and been toggle pair used in spot lists, built from the layout_spot_list_wish_been
 * resource. It finds each group's count text and icon, sends group clicks to a WishBeenHelper, and
 * shows the helper's callbacks as count text plus activated flags. The helper exists only after
 * setNodeSpot, which also pushes the spot's current counts into the views.
 */
package com.ixrilin.wishbeen.common.view.wishBeen.wishBeenAction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenActionInterface;

public class SpotListWishBeenLayout extends LinearLayout implements WishBeenActionInterface {

    public SpotListWishBeenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private ImageView mImgSpotBeen, mImgSpotWish;
    private ViewGroup mLayoutBeen, mLayoutWish;
    private TextView mTxtBeenCount, mTxtWishCount;

    private WishBeenHelper mWishBeenHelper;

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_spot_list_wish_been, this);

        mTxtWishCount = (TextView) findViewById(R.id.txt_wish_count);
        mImgSpotWish = (ImageView) findViewById(R.id.img_spot_wish);
        mLayoutWish = (ViewGroup) findViewById(R.id.layout_wish);

        mTxtBeenCount = (TextView) findViewById(R.id.txt_been_count);
        mImgSpotBeen = (ImageView) findViewById(R.id.img_spot_been);
        mLayoutBeen = (ViewGroup) findViewById(R.id.layout_been);

        // Neither listener checks mWishBeenHelper, so setNodeSpot has to be called before either
        // group can be tapped.
        mLayoutWish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mWishBeenHelper.wish();
            }
        });
        mLayoutBeen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mWishBeenHelper.been();
            }
        });
    }

    @Override
    public void setBeenOnOff(int count, boolean isIn) {
        if (isIn) {
            mLayoutBeen.setActivated(true);
            mTxtBeenCount.setText("" + count);
            mTxtBeenCount.setActivated(true);
            mImgSpotBeen.setActivated(true);
        } else {
            mLayoutBeen.setActivated(false);
            mTxtBeenCount.setText("" + count);
            mTxtBeenCount.setActivated(false);
            mImgSpotBeen.setActivated(false);
        }
    }

    public void setNodeSpot(JsonNode nodeSpot) {
        // Casts the context to BaseActivity for use as the helper's ScreenPage. Building the
        // helper immediately calls setWishOnOff and setBeenOnOff with the node's counts and flags.
        mWishBeenHelper = new WishBeenHelper((BaseActivity) getContext(), nodeSpot, this);
    }

    @Override
    public void setWishOnOff(int count, boolean isIn) {
        if (isIn) {
            mLayoutWish.setActivated(true);
            mTxtWishCount.setText("" + count);
            mTxtWishCount.setActivated(true);
            mImgSpotWish.setActivated(true);
        } else {
            mLayoutWish.setActivated(false);
            mTxtWishCount.setText("" + count);
            mTxtWishCount.setActivated(false);
            mImgSpotWish.setActivated(false);
        }
    }
}
