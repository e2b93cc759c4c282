/* Stand-in for the YouTube Android Player API: why a player could not start, and the library's
 * recovery dialog, whose button leads to the store listing or the system settings. */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public enum YouTubeInitializationResult {
    /**
     * Fewer values than the library, which also has reasons such as NETWORK_ERROR and
     * DEVELOPER_KEY_INVALID.
     */
    SUCCESS, INTERNAL_ERROR, SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED, SERVICE_INVALID;

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_DISABLED || this == SERVICE_VERSION_UPDATE_REQUIRED;
    }

    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        final Intent intent;
        String title;
        String message;
        switch (this) {
            case SERVICE_DISABLED:
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", YOUTUBE_PACKAGE, null));
                title = "Enable YouTube App";
                message = "This app won't work unless you enable the YouTube App.";
                break;
            case SERVICE_MISSING:
            case SERVICE_VERSION_UPDATE_REQUIRED:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + YOUTUBE_PACKAGE))
                        .setPackage("com.android.vending");
                title = this == SERVICE_MISSING ? "Get YouTube App" : "Update YouTube App";
                message = this == SERVICE_MISSING ? "This app won't run without the YouTube App, which is missing from your device"
                        : "This app won't work unless you update the YouTube App.";
                break;
            default:
                throw new IllegalArgumentException("Unexpected errorReason: " + name());
        }
        // Fixed English texts here; the library takes them from its localized resources.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }).create();
    }
}
