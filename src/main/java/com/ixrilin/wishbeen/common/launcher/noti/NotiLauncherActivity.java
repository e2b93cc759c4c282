/*
 * Entry screen for a tapped notification: it stores the NotiMessage extra in NotiProcessor, then
 * either opens its target at once or starts the app's startup screen with the message left
 * pending.
 */
package com.ixrilin.wishbeen.common.launcher.noti;

import android.content.Intent;
import android.os.Bundle;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.notification.NotiMessage;

public class NotiLauncherActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotiMessage notiMessage = (NotiMessage) getIntent().getSerializableExtra("notiMessage");
        NotiProcessor.set(notiMessage);

        // Other activities below this one mean the app is already running, so the target opens now
        // and this screen closes once launch calls back. As task root, the message stays stored
        // until checkAndStart or launch consumes it.
        if (!isTaskRoot()) {
            NotiProcessor.launch(this, new OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        } else {
            startActivity(new Intent(this, BaseWishBeenApplication.getInstance().getStartupActivityClass()));
            finish();
        }
    }
}
