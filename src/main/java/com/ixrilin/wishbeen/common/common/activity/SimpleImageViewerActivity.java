/*
 * Shows one image full screen. The image is described by JSON passed as the "jsonImage" intent
 * extra and is loaded from the largest thumbnail path into a zoomable view. The close button
 * finishes the activity, and so does a swipe on the surrounding SwipeCloseLayout. That layout only
 * takes over touches while the image is not zoomed, so panning a zoomed image is not mistaken for
 * a swipe.
 */
package com.ixrilin.wishbeen.common.common.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.touchImage.FrescoZoomableImageView;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;

public class SimpleImageViewerActivity extends BaseActivity {
    public static enum Type {
        PLAN_COVER,
        POST,
    }

    public Animation mFadeInAnimation;
    public Animation mFadeOutAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_image_viewer);

        // The extra must hold the image's JSON as a string.
        JsonNode jsonimage = JsonUtils.stringToJsonNode(getIntent().getStringExtra("jsonImage"));

        mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);


        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleImageViewerActivity.this.finish();
            }
        });

        final FrescoZoomableImageView frescoZoomableImageView = (FrescoZoomableImageView) findViewById(R.id.view_frescoImage);
        // WishBeenImagePath.SIZE_MAXIUM selects the largest thumbnail size from the image JSON.
        final Uri uri = Uri.parse(WishBeenImagePath.makeThumbnailImagePath(jsonimage, WishBeenImagePath.SIZE_MAXIUM));

        frescoZoomableImageView.displayImage(uri, false, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void object) {
                // The Handler is bound to the looper of the thread that runs this callback. The
                // loading view is hidden 500 ms after the event.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frescoZoomableImageView.hideLoadingView();
                    }
                }, 500);
            }
        });

        SwipeCloseLayout frameLayout = getFrameLayout();
        // Turns on dimming for the swipe layout.
        frameLayout.setDimmEnabled(true);

        frameLayout.setInterceptTouchEventListener(new SwipeCloseLayout.InterceptOnTouchListener() {
            @Override
            public boolean isIntercepted(MotionEvent underEvent, MotionEvent upEvent) {
                // True lets the layout treat the gesture as a swipe, which is only allowed while
                // the image is at normal scale.
                return !frescoZoomableImageView.isZoomed();
            }
        });

        frameLayout.setOnSwipeListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object object) {
                SimpleImageViewerActivity.this.finish();
                // Passing 0, 0 suppresses the exit animation, so the swipe itself is the only
                // visible motion.
                SimpleImageViewerActivity.this.overridePendingTransition(0, 0);
            }
        });
    }
}
