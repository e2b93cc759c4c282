/* Stand-in for Google Cloud Messaging (play-services-gcm, not served by the registries here). A
 * push service is not rebuilt: register gives this app installation a registration id, and the
 * messages arrive as the broadcast intents the push service would send to the app. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public final class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The registration id of this installation for the sender ids; the same id comes back until
     * the app's data is cleared.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IOException("MISSING_SENDER");
        SharedPreferences prefs = mContext.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String key = "regId:" + String.join(",", senderIds);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = "APA91" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    /**
     * The kind of a received message, read from its "message_type" extra; a message without one
     * is a plain message.
     */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) return null;
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
