/*
 * Plays one YouTube video, whose id comes from the "videoId" intent extra, in a YouTubePlayerView
 * that fills the screen. onCreate starts the player with the application's Google API key. The
 * shared listener then loads the video from the start, unless the player was restored. If setup
 * fails because the service is missing, it opens the video's youtu.be link and closes. For other
 * errors it shows the library's recovery dialog or a toast. When that dialog returns,
 * onActivityResult runs the same initialization again.
 */
package com.ixrilin.wishbeen.common.post.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;


public class YoutubePlayerActivity extends YouTubeBaseActivity {

    private String videoId;
    private YouTubePlayerView youTubeView;

    /**
     * This request code links the recovery dialog to the retry in onActivityResult.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The retry ignores resultCode, so it also runs when the user backs out of the dialog.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            String googleApiKey = BaseWishBeenApplication.getInstance().getGoogleApiKey();
            youTubeView.initialize(googleApiKey, mOnInitializedListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        videoId = intent.getStringExtra("videoId");

        youTubeView = new YouTubePlayerView(this);
        setContentView(youTubeView);

        String googleApiKey = BaseWishBeenApplication.getInstance().getGoogleApiKey();
        youTubeView.initialize(googleApiKey, mOnInitializedListener);
    }

    /**
     * Fields are initialized before onCreate runs, so the listener already exists when initialize
     * is first called.
     */
    private YouTubePlayer.OnInitializedListener mOnInitializedListener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
            // When the YouTube service is missing, the player cannot run here, so the link is
            // handed to another app and this screen closes.
            if (error.equals(YouTubeInitializationResult.SERVICE_MISSING)) {
                WishBeenUtils.doActionByUrl(YoutubePlayerActivity.this, "https://youtu.be/" + videoId);
                finish();
            } else if (isUserRecoverableError(error)) {
                showDialog(YoutubePlayerActivity.this, error, RECOVERY_DIALOG_REQUEST);
            } else {
                // For an error the user cannot fix, only a toast is shown and the activity stays
                // open with an empty player.
                String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", error.toString());
                Toast.makeText(YoutubePlayerActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
            // The video is loaded only on a fresh, non-restored initialization.
            if (!wasRestored) {
                // load the video from the start
                player.loadVideo(videoId, 0);
            }
        }
    };

    private boolean isUserRecoverableError(YouTubeInitializationResult errorReason) {
        return errorReason.isUserRecoverableError();
    }

    /**
     * The recovery dialog of the player library: it leads to the store listing or the system
     * settings, and its button returns here with request code serviceDialogRequest.
     */
    private void showDialog(Activity activity, YouTubeInitializationResult errorReason, int serviceDialogRequest) {
        // The dialog comes from the library and depends on the error; what happens when the user
        // acts on it comes back through onActivityResult.
        errorReason.getErrorDialog(activity, serviceDialogRequest).show();
    }
}
