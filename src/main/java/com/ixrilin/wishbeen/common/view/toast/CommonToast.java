/*
 * Builds a centered toast whose custom view is inflated once, in the constructor, and filled in
 * according to the Type passed in. Each type sets a title string, a detail string and an image on
 * that view. Nothing changes the content after construction. show() applies the gravity, the
 * duration and the stored view just before displaying, so a caller only needs to construct the
 * toast and call show().
 */
package com.ixrilin.wishbeen.common.view.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrilin.wishbeen.R;

/**
 * The view is built with the toast's own context and kept here until show() attaches it with
 * setView.
 */
public class CommonToast extends Toast {
    private View mView;
    private Context mContext;

    public enum Type {
        CUSTOMIZE,  //나만의 여행 완성하기
        RECOMMEND,      //추천 여행지
        BOOKMARKED,     //저장
        POST_LIKE       //좋아요
    }

    public CommonToast(Context context, Type type) {
        super(context);
        mContext = context;
        // Inflating with a null parent means the root's XML layout params are not applied, and the
        // view stays detached until show() hands it to the toast.
        mView = LayoutInflater.from(context).inflate(R.layout.layout_common_toast, null);

        TextView txtTitle = (TextView)mView.findViewById(R.id.txt_title);
        TextView txtDetail = (TextView)mView.findViewById(R.id.txt_detail);
        ImageView imgToast = (ImageView)mView.findViewById(R.id.img_toast);

        // Every branch sets all three views, and RECOMMEND and POST_LIKE share one image. A null
        // type matches no branch and leaves the layout's default text and image.
        if(type == Type.CUSTOMIZE){
            txtTitle.setText(mContext.getResources().getString(R.string.plan_msg_customize));
            txtDetail.setText(mContext.getResources().getString(R.string.plan_msg_customize_02));
            imgToast.setImageResource(R.drawable.img_popup_01);
        }else if(type == Type.RECOMMEND){
            txtTitle.setText(mContext.getResources().getString(R.string.plan_msg_recommend));
            txtDetail.setText(mContext.getResources().getString(R.string.plan_msg_recommend_02));
            imgToast.setImageResource(R.drawable.img_popup_00);
        }else if(type == Type.BOOKMARKED){
            txtTitle.setText(mContext.getResources().getString(R.string.plan_msg_bookmarked));
            txtDetail.setText(mContext.getResources().getString(R.string.message_063));
            imgToast.setImageResource(R.drawable.img_popup_04);
        }else if(type == Type.POST_LIKE){
            txtTitle.setText(mContext.getResources().getString(R.string.post_msg_like));
            txtDetail.setText(mContext.getResources().getString(R.string.post_msg_like_02));
            imgToast.setImageResource(R.drawable.img_popup_00);
        }
    }

    /**
     * The settings are reapplied on each call, so they override any earlier setGravity or
     * setDuration made on this object, and the same view is shown again on every call.
     */
    @Override
    public void show() {
        super.setGravity(Gravity.CENTER, 0, 0);
        super.setDuration(Toast.LENGTH_SHORT);
        super.setView(mView);
        super.show();
    }
}
