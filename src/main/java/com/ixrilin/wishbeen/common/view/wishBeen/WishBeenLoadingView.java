/*
 * Cycles through the images in WishBeenApplication.RES_IMG_LOADING. Each image is squeezed in
 * horizontally from zero width, held, then squeezed back out before the next one appears.
 * animateLoading() shows the current image and starts a new AnimationSet with the shared listener.
 * That listener's onAnimationEnd advances imageIndex and calls animateLoading() again, so the loop
 * keeps itself going. mRunning is the stop flag: attaching or becoming visible restarts from index
 * 0, and detaching or hiding clears both the flag and the animation.
 */
package com.ixrilin.wishbeen.common.view.wishBeen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.WishBeenApplication;

public class WishBeenLoadingView extends FrameLayout {

    private Animation collapseAnim;
    private Animation expandAnim;
    private ImageView mImgLoading;

    /**
     * These public statics are read only in init(), so changing them affects only views created
     * afterwards.
     */
    public static int timeBetween = 320;
    public static int duration = 80;

    public WishBeenLoadingView(Context context) {
        super(context);
        init();
    }

    public WishBeenLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private boolean mRunning;

    /**
     * Sets mRunning back to true, so any call here, including one after a stop, resumes the loop.
     * imageIndex must be a valid index into RES_IMG_LOADING.
     */
    private void animateLoading() {
        mRunning = true;
        mImgLoading.setImageResource(WishBeenApplication.RES_IMG_LOADING[imageIndex]);
        // A new set is built for each image and the two child animations are reused in it. The
        // child timings give one 480 ms pass: expansion from 0 to 80 ms, a hold, then collapse
        // from 400 to 480 ms.
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(expandAnim);
        animSet.addAnimation(collapseAnim);
        animSet.setRepeatCount(1);
        animSet.setAnimationListener(listener);
        mImgLoading.startAnimation(animSet);
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mImgLoading = (ImageView) inflater.inflate(R.layout.loading3, this, true).findViewById(R.id.iv_loading);

        // Scales x from 1 to 0 and leaves y at 1, around the center, so the image narrows to a
        // vertical line. It is delayed by duration plus timeBetween (80 + 320 = 400 ms) so that it
        // starts after the expansion and the hold.
        collapseAnim = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        collapseAnim.setInterpolator(new AccelerateInterpolator());
        collapseAnim.setStartOffset(duration + timeBetween);
        collapseAnim.setDuration(duration);

        // The mirror of the collapse: x grows from 0 to 1 with no delay, decelerating as it opens.
        expandAnim = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandAnim.setInterpolator(new DecelerateInterpolator());
        expandAnim.setDuration(duration);
    }

    private int imageIndex;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached while hidden does not start here. onVisibilityChanged starts it once the
        // view becomes VISIBLE.
        if(getVisibility() == View.VISIBLE) {
            imageIndex = 0;
            animateLoading();
        }
    }

    /**
     * Attached to every set in animateLoading(). Returning early when mRunning is false is what
     * ends the chain.
     */
    public Animation.AnimationListener listener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            // Moves to the next image and wraps after the last, so three images run 0, 1, 2, 0.
            // Each end starts the next round straight away, unless the loop was stopped.
            if(!mRunning) {
                return;
            }
            if(WishBeenApplication.RES_IMG_LOADING.length - 1 > imageIndex) {
                imageIndex++;
                animateLoading();
            }else {
                imageIndex = 0;
                animateLoading();
            }
        }
    };

    @Override
    public void onDetachedFromWindow() {
        // The flag is cleared before clearAnimation, so if clearing ends the animation and fires
        // onAnimationEnd, the listener returns instead of starting the next image.
        mRunning = false;
        mImgLoading.clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(mImgLoading == null){
            return;
        }
        if (visibility == View.VISIBLE) {
            // Becoming visible always restarts from the first image, even if the loop was already
            // running.
            imageIndex = 0;
            animateLoading();
        } else {
            mRunning = false;
            mImgLoading.clearAnimation();
        }
    }
}
