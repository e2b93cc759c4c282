/*
 * A frame that inflates a loading layout into itself and keeps the image inside it turning while
 * it is attached and visible. init() builds one rotation animation that is reused for every start.
 * Attaching, or becoming VISIBLE, starts the rotation. Detaching, or any other visibility, clears
 * it.
 */
package com.ixrilin.wishbeen.common.view.wishBeen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrilin.wishbeen.R;

public class WishBeenLoadingLayout extends FrameLayout {
    private ImageView mImgLoading;
    private Animation mAnimation;

    public WishBeenLoadingLayout(Context context) {
        super(context);
        init();
    }

    public WishBeenLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Because attachToRoot is true, inflate returns this frame, so findViewById searches the
        // children that were just added.
        mImgLoading = (ImageView) inflater.inflate(R.layout.layout_loading, this, true).findViewById(R.id.img_loading);
        // The 0.5 pivots relative to the view turn the image about its own center. Each full turn
        // takes 2000 ms and restarts without end, and the linear interpolator keeps the speed
        // constant so no easing shows at the restart.
        mAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,0.5f);
        mAnimation.setDuration(2000);
        mAnimation.setRepeatCount(RotateAnimation.INFINITE);
        mAnimation.setRepeatMode(RotateAnimation.RESTART);
        mAnimation.setFillAfter(false);
        mAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mImgLoading.startAnimation(mAnimation);
    }
    @Override
    public void onDetachedFromWindow() {
        mImgLoading.clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Guards visibility callbacks that arrive before init() has assigned the image view.
        if(mImgLoading == null){
            return;
        }
        // Starting again while the view is already visible replaces the running animation, and the
        // turn begins again from 0 degrees.
        if (visibility == View.VISIBLE) {
            //페이지 나타날 때 로딩바 애니메이션 시작
            mImgLoading.startAnimation(mAnimation);
        } else {
            mImgLoading.clearAnimation();
        }
    }
}
