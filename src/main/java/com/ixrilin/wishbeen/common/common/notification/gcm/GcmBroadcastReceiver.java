package com.ixrilin.wishbeen.common.common.notification.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives a push message and hands it to GcmIntentService while keeping the device awake; the
 * service releases the wake lock when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        if (isOrderedBroadcast()) setResultCode(Activity.RESULT_OK);
    }
}
