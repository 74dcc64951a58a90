// Stand-in for the Facebook Android SDK: initialised as the SDK is, from the manifest's
// com.facebook.sdk.ApplicationId meta-data, read on first use.
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

    private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static String sApplicationId;

    /**
     * Unlike the SDK's stored flag, this reads the manifest id itself; only a non-empty one
     * counts.
     */
    public static synchronized boolean isInitialized() {
        if (sApplicationId == null) {
            Application app = ActivityThread.currentApplication();
            try {
                ApplicationInfo info = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    sApplicationId = info.metaData.getString(APPLICATION_ID_PROPERTY);
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return sApplicationId != null && !sApplicationId.isEmpty();
    }
}
