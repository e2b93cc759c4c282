package com.ixrilin.wishbeen.common.post.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.widget.Toast;

import c.b.b.a.a_2;
import c.b.b.b.a.b_2;
import c.b.b.b.a.c_2;
import c.b.b.b.a.d_2;
import c.b.b.b.a.g_2;
import c.b.b.b.a.h.j;
import c.b.b.b.a.h.l;
import c.b.b.b.a.h.q;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Plays the single video passed in the "videoId" intent extra, using the application's Google API
 * key.
 */
public class YoutubePlayerActivity extends b_2 {

    private String videoId;
    private g_2 youTubeView;

    private static final int RECOVERY_DIALOG_REQUEST = 1;

    /**
     * Any return from the recovery dialog (request code 1) retries initialization, whatever the
     * result code. The user may have installed, enabled or updated the app in the meantime.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            String googleApiKey = BaseWishBeenApplication.getInstance().getGoogleApiKey();
            a_2.c(googleApiKey, "Developer key cannot be null or empty");
            youTubeView.d.b(youTubeView, googleApiKey, mOnInitializedListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        videoId = intent.getStringExtra("videoId");

        youTubeView = new g_2(this);
        setContentView(youTubeView);

        String googleApiKey = BaseWishBeenApplication.getInstance().getGoogleApiKey();
        a_2.c(googleApiKey, "Developer key cannot be null or empty");
        youTubeView.d.b(youTubeView, googleApiKey, mOnInitializedListener);
    }

    /**
     * SERVICE_MISSING is checked first, so it opens the youtu.be link through the app's URL
     * handling and closes this screen. It never reaches the recovery dialog, even though
     * isUserRecoverableError lists it.
     */
    private d_2.a_2 mOnInitializedListener = new d_2.a_2() {
        @Override
        public void onInitializationFailure(d_2.b_2 provider, c_2 error) {
            if (error.equals(c_2.SERVICE_MISSING)) {
                WishBeenUtils.doActionByUrl(YoutubePlayerActivity.this, "https://youtu.be/" + videoId);
                finish();
            } else if (isUserRecoverableError(error)) {
                showDialog(YoutubePlayerActivity.this, error, RECOVERY_DIALOG_REQUEST);
            } else {
                String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", error.toString());
                Toast.makeText(YoutubePlayerActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onInitializationSuccess(d_2.b_2 provider, d_2 player, boolean wasRestored) {
            // The video is loaded only on a fresh, non-restored initialization. A RemoteException
            // is rethrown wrapped in an unchecked j.
            if (!wasRestored) {
                // load the video from the start
                try {
                    ((l) player).b.k(videoId, 0);
                } catch (RemoteException e) {
                    throw new j(e);
                }
            }
        }
    };

    private boolean isUserRecoverableError(c_2 errorReason) {
        switch (errorReason) {
            case SERVICE_MISSING:
            case SERVICE_DISABLED:
            case SERVICE_VERSION_UPDATE_REQUIRED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Missing and update-required both lead to the listing in the com.android.vending store app.
     * Disabled leads to this app's details in system settings. listener stays null for other
     * reasons, but those throw below before any dialog is shown.
     */
    private void showDialog(Activity activity, c_2 errorReason, int serviceDialogRequest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DialogInterface.OnClickListener listener = null;
        switch (errorReason) {
            case SERVICE_MISSING:
            case SERVICE_VERSION_UPDATE_REQUIRED:
                Intent updateIntent = new Intent(Intent.ACTION_VIEW)
                        .setData(
                                q.a.buildUpon()
                                        .appendQueryParameter("id", q.a(activity))
                                        .build()
                        )
                        .setPackage("com.android.vending")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                listener = new c_2.b_2(activity, updateIntent, serviceDialogRequest);
                break;
            case SERVICE_DISABLED:
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", q.a(activity), null));
                listener = new c_2.b_2(activity, settingsIntent, serviceDialogRequest);
                break;
        }
        Resources resources = activity.getResources();
        // Falls back to the default locale when resources, configuration or locale are missing.
        Locale locale = resources != null && resources.getConfiguration() != null
                && resources.getConfiguration().locale != null
                ? resources.getConfiguration().locale : Locale.getDefault();
        HashMap<String, String> locBundle = new HashMap<>();

        // English text is filled in first. The two a_2.d calls then get the language and the
        // language_country codes in that order, e.g. "en" and then "en_US".
        locBundle.put("error_initializing_player", "An error occurred while initializing the YouTube player.");
        locBundle.put("get_youtube_app_title", "Get YouTube App");
        locBundle.put("get_youtube_app_text", "This app won\'t run without the YouTube App, which is missing from your device");
        locBundle.put("get_youtube_app_action", "Get YouTube App");
        locBundle.put("enable_youtube_app_title", "Enable YouTube App");
        locBundle.put("enable_youtube_app_text", "This app won\'t work unless you enable the YouTube App.");
        locBundle.put("enable_youtube_app_action", "Enable YouTube App");
        locBundle.put("update_youtube_app_title", "Update YouTube App");
        locBundle.put("update_youtube_app_text", "This app won\'t work unless you update the YouTube App.");
        locBundle.put("update_youtube_app_action", "Update YouTube App");
        a_2.d(locBundle, locale.getLanguage());
        a_2.d(locBundle, locale.getLanguage() + "_" + locale.getCountry());

        String errorTitle = (String)locBundle.get("error_initializing_player");
        String updateTitle = (String)locBundle.get("get_youtube_app_title");
        String updateText = (String)locBundle.get("get_youtube_app_text");
        String updateButton = (String)locBundle.get("get_youtube_app_action");
        String enableTitle = (String)locBundle.get("enable_youtube_app_title");
        String enableText = (String)locBundle.get("enable_youtube_app_text");
        String enableButton = (String)locBundle.get("enable_youtube_app_action");
        String updateYoutubeTitle = (String)locBundle.get("update_youtube_app_title");
        String updateYoutubeText = (String)locBundle.get("update_youtube_app_text");
        String updateYoutubeButton = (String)locBundle.get("update_youtube_app_action");
        switch (errorReason) {
            case SERVICE_MISSING:
                builder.setTitle(updateTitle).setMessage(updateText).setPositiveButton(updateButton, listener);
                break;
            case SERVICE_DISABLED:
                builder.setTitle(enableTitle).setMessage(enableText).setPositiveButton(enableButton, listener);
                break;
            case SERVICE_VERSION_UPDATE_REQUIRED:
                builder.setTitle(updateYoutubeTitle).setMessage(updateYoutubeText).setPositiveButton(updateYoutubeButton, listener);
                break;
            // Only the three reasons accepted by isUserRecoverableError are expected here.
            default:
                throw new IllegalArgumentException("Unexpected errorReason: " + errorReason.name());
        }

        builder.create().show();
    }
}
