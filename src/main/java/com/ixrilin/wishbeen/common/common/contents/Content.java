/*
 * Opens the detail screen for a content type string ("plan", "spot" or "post") and an id, and
 * returns whether a screen was started.
 */
package com.ixrilin.wishbeen.common.common.contents;

import android.content.Context;
import android.content.Intent;

import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;

public class Content {
    public static boolean open(Context context, String type, String id) {

        // A null type or id returns false here, before the switch, which would otherwise throw on
        // a null string.
        if (type == null || id == null) return false;
        switch (type) {
            case "plan": {
                Intent intent = new Intent(context, PlanDetailActivity.class);
                intent.putExtra("onOffType", 1);
                intent.putExtra("planId", id);
                context.startActivity(intent);
                break;
            }
            case "spot": {
                Intent intent = new Intent(context, SpotDetailActivity.class);
                intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                intent.putExtra("onOffType", 1);
                intent.putExtra("spotId", id);
                context.startActivity(intent);
                break;
            }
            case "post": {
                Intent intent = new Intent(context, PostDetailActivity.class);
                intent.putExtra("onOffType", 1);
                intent.putExtra("postId", id);
                context.startActivity(intent);
                break;
            }
            // Any other type starts no screen and returns false; only the three cases above reach
            // the final true.
            default:
                return false;
        }
        return true;
    }
}
