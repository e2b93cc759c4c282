/* Stand-in for the YouTube Android Player API. The real player needs the YouTube app of the device:
 * so does this view, which fails as the library does when that app is missing or disabled, and
 * otherwise shows the id of the loaded video in place of the video. */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView mScreen;
    private String mVideoId;

    public YouTubePlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mScreen = new TextView(context);
        mScreen.setTextColor(Color.WHITE);
        mScreen.setGravity(Gravity.CENTER);
        addView(mScreen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            throw new IllegalArgumentException("Developer key cannot be null or empty");
        }
        final YouTubeInitializationResult result = check();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != YouTubeInitializationResult.SUCCESS) {
                    listener.onInitializationFailure(YouTubePlayerView.this, result);
                    return;
                }
                listener.onInitializationSuccess(YouTubePlayerView.this, new YouTubePlayer() {
                    @Override
                    public void loadVideo(String videoId, int timeMillis) {
                        mVideoId = videoId;
                        mScreen.setText("YouTube " + videoId);
                    }
                }, false);
            }
        });
    }

    private YouTubeInitializationResult check() {
        try {
            ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(YouTubeInitializationResult.YOUTUBE_PACKAGE, 0);
            return info.enabled ? YouTubeInitializationResult.SUCCESS : YouTubeInitializationResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return YouTubeInitializationResult.SERVICE_MISSING;
        }
    }
}
