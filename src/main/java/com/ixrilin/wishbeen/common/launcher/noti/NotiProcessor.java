/*
 * Holds one pending notification message in a static field and turns it into an activity start.
 * set stores the message, checkAndStart launches only when one is stored, and launch dispatches on
 * the message type, then clears the field so each message opens a screen at most once. Type 0
 * follows the message's link, 999 opens a plan, and any other type opens the notification list.
 */
package com.ixrilin.wishbeen.common.launcher.noti;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.notification.NotiMessage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.mypage.notification.NotificationActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

/**
 * 저장된 알림 메시지에 따라 화면을 띄운다.
 */

public class NotiProcessor {
    /**
     * Shared across the whole process; null means nothing pending, and a newer set replaces an
     * older message.
     */
    private static NotiMessage mNotiMessage = null;

    public static void checkAndStart(BaseActivity activity) {
        if (mNotiMessage == null) {
            return;
        }

        launch(activity, null);
    }

    /**
     * Reads the stored message without a null check, so callers must set one first; the listener
     * runs after the start in every branch, before the message is cleared.
     */
    public static void launch(BaseActivity activity, OnDialogBtnClickListener listener) {
        int notiType = mNotiMessage.getType();

        // Type 0 with linkType "post" and linkKey "p1" opens PostDetailActivity with postId "p1".
        if (notiType == 0) {
            mNotiMessage.getText();
            String notiValue = mNotiMessage.getLinkKey();
            launchNotice(activity, mNotiMessage.getLinkType(), notiValue);

            if (listener != null) {
                listener.onClick();
            }
        } else if (notiType == 999) {
            Intent intent = new Intent(activity, PlanDetailActivity.class);
            // NEW_TASK lets the start work from a context outside an existing task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("planId", mNotiMessage.getLinkKey());
            // This type always passes onOffType 2, whereas notice links pass Initializer's current
            // onOffStatus.
            intent.putExtra("onOffType", 2);
            activity.startActivity(intent);

            if (listener != null) {
                listener.onClick();
            }
        } else {
            Intent intent = new Intent(activity, NotificationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);

            if (listener != null) {
                listener.onClick();
            }
        }

        mNotiMessage = null;
    }

    /**
     * An unknown link type returns without starting anything, and a URL no app can open only logs
     * a warning instead of crashing.
     */
    private static void launchNotice(Context context, String type, String value) {
        Intent intent = null;

        if (type.equals("url")) {
            // The raw value goes through WishBeenUtils.getUrlForm before being parsed into the
            // view intent's data URI.
            String url = WishBeenUtils.getUrlForm(value);
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        } else if (type.equals("plan")) {
            intent = new Intent(context, PlanDetailActivity.class);
            intent.putExtra("onOffType", Initializer.getInstance().onOffStatus);
            intent.putExtra("planId", value);
        } else if (type.equals("spot")) {
            intent = new Intent(context, SpotDetailActivity.class);
            intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
            intent.putExtra("onOffType", Initializer.getInstance().onOffStatus);
            intent.putExtra("spotId", value);
        } else if (type.equals("post")) {
            intent = new Intent(context, PostDetailActivity.class);
            intent.putExtra("postId", value);
        } else {
            return;
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(BaseWishBeenApplication.packageName, e);
        }
    }

    public static void set(NotiMessage notiMessage) {
        mNotiMessage = notiMessage;
    }
}
