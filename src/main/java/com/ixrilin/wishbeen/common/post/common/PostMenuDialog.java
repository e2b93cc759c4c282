/*
 * A small pop-up menu, built once per Activity, with buttons that open the user page, the plan
 * detail and the spot detail. The constructor inflates the layout, wires the three click handlers
 * and creates the AlertDialog. Each show call stores the target ids on the buttons' tags, and the
 * handlers read those tags back. Rows whose id is null are hidden before the dialog appears, and
 * each handler closes the dialog after starting its Activity.
 */
package com.ixrilin.wishbeen.common.post.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.utils.Utils;

public class PostMenuDialog {

    private Dialog mDialog;
    private Activity mActivity;

    private View mBtnUser;
    private View mLayoutPlan;
    private View mBtnPlan;
    private View mLayoutSpot;
    private View mBtnSpot;

    public PostMenuDialog(Activity activity) {
        mActivity = activity;

        // Inflated with no parent, because the AlertDialog becomes its container through setView
        // below.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_post_menu, null, false);
        mBtnUser = dialogView.findViewById(R.id.btn_move_user_page);
        mBtnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from the tag set in the latest show call, not from constructor
                // state, so one dialog can serve any post.
                String authorId = (String) v.getTag();
                Intent intent = new Intent(mActivity, MyPageActivity.class);
                intent.putExtra("authorId", authorId);
                mActivity.startActivity(intent);
                dismiss();
            }
        });
        mLayoutPlan = dialogView.findViewById(R.id.layout_plan);
        mBtnPlan = dialogView.findViewById(R.id.btn_move_plan);
        mBtnPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String planId = (String) v.getTag();
                Intent intent = new Intent(mActivity, PlanDetailActivity.class);
                // SINGLE_TOP keeps the target Activity from being stacked again when it is already
                // at the top. The current online or offline status from Initializer is passed
                // along.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("planId", planId);
                intent.putExtra("onOffType", Initializer.getInstance().onOffStatus);
                mActivity.startActivity(intent);
                dismiss();
            }
        });
        mLayoutSpot = dialogView.findViewById(R.id.layout_spot);
        mBtnSpot = dialogView.findViewById(R.id.btn_move_spot);
        mBtnSpot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String spotId = (String) v.getTag();
                Intent intent = new Intent(mActivity, SpotDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("spotId", spotId);
                intent.putExtra("onOffType", Initializer.getInstance().onOffStatus);
                intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                mActivity.startActivity(intent);
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.WishBeenDialogTheme_Dialog);
        builder.setView(dialogView);
        mDialog = builder.create();
        // A tap outside the dialog closes it without any navigation.
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Tags are set before the dialog becomes visible, so a click always uses this call's ids. A
     * null plan or spot id hides that whole row, so its button cannot be tapped.
     */
    public void show(String authorId, String plainId, String spotId) {
        mBtnUser.setTag(authorId);
        mBtnPlan.setTag(plainId);
        mBtnSpot.setTag(spotId);

        if (plainId == null) {
            mLayoutPlan.setVisibility(View.GONE);
        } else {
            mLayoutPlan.setVisibility(View.VISIBLE);
        }

        if (spotId == null) {
            mLayoutSpot.setVisibility(View.GONE);
        } else {
            mLayoutSpot.setVisibility(View.VISIBLE);
        }

        mDialog.show();
        // The fixed width of 266.67dp is applied after show(), once the dialog's window is
        // displayed. The height wraps the content.
        int setWidth = Utils.getPixelFormDp(mActivity, 266.67f);
        mDialog.getWindow().setLayout(setWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
