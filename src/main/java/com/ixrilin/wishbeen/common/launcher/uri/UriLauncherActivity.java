/*
 * Receives a deep-link URI, has UriProcessor parse it into static state, then routes it and
 * finishes itself.
 */
package com.ixrilin.wishbeen.common.launcher.uri;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class UriLauncherActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        Uri uri = i.getData();

        UriProcessor.parseUri(uri);

        // When other activities sit below this one in the task, the target screen opens on top of
        // them at once. Otherwise a fresh task is started at the startup screen, and the parsed
        // state waits in UriProcessor until checkAndStart runs.
        if(!isTaskRoot()) {
            UriProcessor.checkAndStart(this);
        } else {
            Intent newIntent = new Intent(this, BaseWishBeenApplication.getInstance().getStartupActivityClass());
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(newIntent);
        }

        finish();
    }
}
