/*
 * Connects the spot detail screen's top action bar to WishBeenHelper, which performs wish and been
 * actions for a spot and reports state back through the WishBeenActionInterface callbacks.
 * setNodeSpot must be called first; until then been and wish return without doing anything. The
 * callbacks switch the third (been) and fourth (wish) right buttons between their on and off
 * icons, but leave them untouched when the activity's mOnOffType is 2.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenActionInterface;
import com.ixrilin.wishbeen.common.view.wishBeen.wishBeenAction.WishBeenHelper;

public class SpotDetailWishBeenAction implements WishBeenActionInterface{

    private SpotDetailActivity mActivity;
    private WishBeenDefaultActionBar mActionBar;
    private WishBeenHelper mWishBeenHelper;

    public SpotDetailWishBeenAction(SpotDetailActivity activity){
        mActivity = activity;
        // The action bar is captured at construction, so the activity's top bar must already exist
        // when this object is created.
        mActionBar = (WishBeenDefaultActionBar) activity.getTopActionBar();
    }

    public void setNodeSpot(JsonNode _nodeSpot) {
        // Each call builds a new helper for the given spot and replaces the previous one.
        mWishBeenHelper = new WishBeenHelper(mActivity, _nodeSpot, this);
    }

    public void been() {
        if(mWishBeenHelper == null) return;
        mWishBeenHelper.been();
    }

    public void wish() {
        if(mWishBeenHelper == null) return;
        mWishBeenHelper.wish();
    }

    @Override
    public void setWishOnOff(int position, boolean isTmpOn) {

        // isTmpOn chooses the icon: the 01 image for on and the 00 image for off.
        if(mActivity.mOnOffType == 2){
            return;
        }

        if(isTmpOn){
            mActionBar.showRightBtn4(R.drawable.ico_top_wish_01);
        }else{
            mActionBar.showRightBtn4(R.drawable.ico_top_wish_00);
        }
    }

    @Override
    public void setBeenOnOff(int position, boolean isTmpOn) {
        if(mActivity.mOnOffType == 2){
            return;
        }

        if(isTmpOn){
            mActionBar.showRightBtn3(R.drawable.ico_top_been_01);
        }else{
            mActionBar.showRightBtn3(R.drawable.ico_top_been_00);
        }
    }
}
