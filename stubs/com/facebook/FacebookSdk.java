// Stand-in for the Facebook Android SDK (sign-in service; the served SDK is built on the old support library): signs in a local account.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * Gives null before sdkInitialize, where the SDK throws.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
