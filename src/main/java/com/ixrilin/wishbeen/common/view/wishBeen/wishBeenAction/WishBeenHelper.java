/*
 * Keeps a spot's wish and been state in its JSON node, mirrors it to a WishBeenActionInterface
 * view, and sends add or remove requests for it. Each toggle checks login and a spot id, then
 * updates the node and view optimistically before sending a FavorSpot request. On failure the
 * previous count and state are restored and the error goes to the screen page. On success,
 * broadcasts announce that the spot and the user's info changed. A busy flag for each kind lets
 * only one request of that kind run at a time.
 */
package com.ixrilin.wishbeen.common.view.wishBeen.wishBeenAction;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.toast.WishBeenToast;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenActionInterface;

import java.util.HashMap;
import java.util.UUID;

public class WishBeenHelper {

    /**
     * Set when a request of that kind starts and cleared in both of its callbacks; while it is
     * set, further taps of that kind are ignored.
     */
    private boolean mIsDoingWish = false;
    private boolean mIsDoingBeen = false;

    private ScreenPage mScreenPage;
    private Activity mActivity;
    /**
     * This is the caller's node itself, cast rather than copied, so the counts and flags written
     * here are visible to anyone else holding it.
     */
    private ObjectNode mNodeSpot;

    private WishBeenActionInterface mWishBeenActionInterface;

    public WishBeenHelper(ScreenPage screenPage, JsonNode nodeSpot,
            WishBeenActionInterface wishBeenActionInterface) {
        mScreenPage = screenPage;
        mActivity = screenPage.getBaseActivity();
        mNodeSpot = (ObjectNode) nodeSpot;

        mWishBeenActionInterface = wishBeenActionInterface;

        // path() yields false or 0 for missing fields. The two calls below write these values back
        // into the node, so wish() and been() can later read them with get().
        boolean isAlreadyWish = nodeSpot.path("isAlreadyWish").asBoolean();
        boolean isAlreadyBeen = nodeSpot.path("isAlreadyBeen").asBoolean();
        int wishCount = nodeSpot.path("wishCount").asInt();
        int beenCount = nodeSpot.path("beenCount").asInt();

        onWishCompleted(wishCount, isAlreadyWish);
        onBeenCompleted(beenCount, isAlreadyBeen);
    }

    /**
     * Does nothing when the node has no _id. Otherwise it sends the spot id, the country code from
     * location.cc, work ("add" or "remove") and wishOrBeen ("wish" or "been"), keyed by the
     * FavorSpot parameter ids.
     */
    private void onFavorSpot(final String work, final String wishOrBeen,
            Requester.OnRequestFinishListener onRequestFinishListener) {
        if (mNodeSpot.get("_id") == null)
            return;
        String spotId = mNodeSpot.get("_id").asText();
        String countryCode = mNodeSpot.get("location").get("cc").asText();

        HashMap<UUID, Object> mParam = new HashMap<UUID, Object>();
        mParam.put(SpotRequester.FavorSpot.PARAM_WORK, work);
        mParam.put(SpotRequester.FavorSpot.PARAM_WISH_OR_BEEN, wishOrBeen);
        mParam.put(SpotRequester.FavorSpot.PARAM_SPOT_ID, spotId);
        mParam.put(SpotRequester.FavorSpot.PARAM_COUNTRY_CODE, countryCode);

        new SpotRequester.FavorSpot(mScreenPage, mParam).req(onRequestFinishListener);
    }

    public void been() {
        if (!WishBeenUtils.checkLogin(mActivity)) {
            return;
        }
        if (mNodeSpot.get("_id") == null)
            return;
        if (mIsDoingBeen)
            return;
        mIsDoingBeen = true;

        boolean isAlreadyBeen = mNodeSpot.get("isAlreadyBeen").asBoolean();
        final int currBeenCnt = mNodeSpot.get("beenCount").asInt();

        // For example, beenCount 7 and not yet been shows 8 and activated at once; if the request
        // fails, the node and view return to 7 and inactive.
        if (!isAlreadyBeen) {
            onBeenCompleted(currBeenCnt + 1, true);
            // The toast appears only on the add path, before the server answers.
            new WishBeenToast(mActivity, WishBeenToast.Type.BEEN).show();
            onFavorSpot("add", "been", new Requester.OnErrorRequestFinishListener() {
                @Override
                public void onError(Exception e) {
                    mIsDoingBeen = false;
                    onBeenCompleted(currBeenCnt, false);
                    mScreenPage.handleException(e);
                }

                @Override
                public void onSuccess(Response response) {
                    mIsDoingBeen = false;

                    // Broadcasts the already-updated node together with the screen page's
                    // hashCode, and marks the wish board count as changed.
                    BroadcastHandler.sendSpotUpdated(mActivity, mNodeSpot, mScreenPage.hashCode(),
                            BroadcastHandler.CRUDCommand.UPDATE);
                    BroadcastHandler.sendMyInfoUpdated(mActivity,
                            BroadcastHandler.MyInfoUpdateCommand.WISHBOARD_COUNT);
                }
            });
        } else {
            // Removal path: 7 and been becomes 6 and inactive straight away, and an error restores
            // 7 and active.
            onBeenCompleted(currBeenCnt - 1, false);
            onFavorSpot("remove", "been", new Requester.OnErrorRequestFinishListener() {
                @Override
                public void onError(Exception e) {
                    mIsDoingBeen = false;
                    onBeenCompleted(currBeenCnt, true);
                    mScreenPage.handleException(e);
                }

                @Override
                public void onSuccess(Response response) {
                    mIsDoingBeen = false;

                    BroadcastHandler.sendSpotUpdated(mActivity, mNodeSpot, mScreenPage.hashCode(),
                            BroadcastHandler.CRUDCommand.UPDATE);
                    BroadcastHandler.sendMyInfoUpdated(mActivity,
                            BroadcastHandler.MyInfoUpdateCommand.WISHBOARD_COUNT);
                }
            });
        }
    }

    /**
     * Writes the node first and then the view, so both hold the same values. Used for the initial
     * state, the optimistic step and the rollback.
     */
    public void onBeenCompleted(int beenCount, boolean isIn) {
        mNodeSpot.put("beenCount", beenCount);
        mNodeSpot.put("isAlreadyBeen", isIn);
        mWishBeenActionInterface.setBeenOnOff(beenCount, isIn);
    }

    /**
     * Counterpart of onBeenCompleted for the wish fields and the wish views.
     */
    public void onWishCompleted(int wishCount, boolean isIn) {
        mNodeSpot.put("wishCount", wishCount);
        mNodeSpot.put("isAlreadyWish", isIn);
        mWishBeenActionInterface.setWishOnOff(wishCount, isIn);
    }

    public void wish() {
        if (!WishBeenUtils.checkLogin(mActivity)) {
            return;
        }
        if (mNodeSpot.get("_id") == null)
            return;
        if (mIsDoingWish)
            return;
        mIsDoingWish = true;

        boolean isAlreadyWish = mNodeSpot.get("isAlreadyWish").asBoolean();
        final int currWishCnt = mNodeSpot.get("wishCount").asInt();

        // Same optimistic flow as been(): wishCount 2 and not wished shows 3 at once, and a failed
        // request brings back 2 and off.
        if (!isAlreadyWish) {
            onWishCompleted(currWishCnt + 1, true);
            // Only the add path shows the wish toast.
            new WishBeenToast(mActivity, WishBeenToast.Type.WISH).show();
            onFavorSpot("add", "wish", new Requester.OnErrorRequestFinishListener() {
                @Override
                public void onError(Exception e) {
                    mIsDoingWish = false;
                    onWishCompleted(currWishCnt, false);
                    mScreenPage.handleException(e);
                }

                @Override
                public void onSuccess(Response response) {
                    mIsDoingWish = false;

                    BroadcastHandler.sendSpotUpdated(mActivity, mNodeSpot, mScreenPage.hashCode(),
                            BroadcastHandler.CRUDCommand.UPDATE);
                    BroadcastHandler.sendMyInfoUpdated(mActivity,
                            BroadcastHandler.MyInfoUpdateCommand.WISHBOARD_COUNT);
                }
            });
        } else {
            // Undo path: the count drops by one and the flag turns off until the server answers,
            // and an error sets both back.
            onWishCompleted(currWishCnt - 1, false);
            onFavorSpot("remove", "wish", new Requester.OnErrorRequestFinishListener() {
                @Override
                public void onError(Exception e) {
                    mIsDoingWish = false;
                    onWishCompleted(currWishCnt, true);
                    mScreenPage.handleException(e);
                }

                @Override
                public void onSuccess(Response response) {
                    mIsDoingWish = false;

                    BroadcastHandler.sendSpotUpdated(mActivity, mNodeSpot, mScreenPage.hashCode(),
                            BroadcastHandler.CRUDCommand.UPDATE);
                    BroadcastHandler.sendMyInfoUpdated(mActivity,
                            BroadcastHandler.MyInfoUpdateCommand.WISHBOARD_COUNT);
                }
            });
        }
    }

}
