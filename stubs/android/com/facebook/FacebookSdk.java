/* Stand-in for the Facebook login SDK, a sign-in service that is not rebuilt here. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sContext;

    private FacebookSdk() { }

    public static synchronized void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
