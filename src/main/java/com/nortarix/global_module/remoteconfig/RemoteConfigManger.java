package com.nortarix.global_module.remoteconfig;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nortarix.global_module.BridgeInterfaceHeader;
import com.nortarix.global_module.Logger;
import com.nortarix.global_module.utils.SharedPreferncesManager;

import java.util.Collections;
import java.util.Random;

/**
 * One instance per process: the first getInstance(bridge) creates it, getInstance() returns it.
 */
public class RemoteConfigManger {
    private static final String KEY_LOCAL_AB_CATEGORY = "local_ab_category";
    private static final String KEY_IS_MEMORY_BOSS_ACTIVE = "is_memory_boss_active";
    private static final String[] AB_CATEGORIES = {"A", "B"};

    private static RemoteConfigManger sInstance;
    private final BridgeInterfaceHeader mBridge;

    private RemoteConfigManger(BridgeInterfaceHeader bridge) {
        mBridge = bridge;
    }

    public static RemoteConfigManger getInstance(BridgeInterfaceHeader bridge) {
        if (sInstance == null) {
            sInstance = new RemoteConfigManger(bridge);
        }
        return sInstance;
    }

    public static RemoteConfigManger getInstance() {
        return sInstance;
    }

    /**
     * A new user without a category gets a random one, stored for every later start.
     */
    public static void initLocalABCategory(boolean isNewUser) {
        if (isNewUser && SharedPreferncesManager.getString(KEY_LOCAL_AB_CATEGORY) == null) {
            String category = AB_CATEGORIES[new Random().nextInt(AB_CATEGORIES.length)];
            SharedPreferncesManager.saveString(KEY_LOCAL_AB_CATEGORY, category, true);
            Logger.logmsg(Logger.FIREBASE, "New user got local A/B category [%s]", category);
        }
    }

    /**
     * The category goes to analytics as a user property before the fetch, so the server can
     * target it. The listener runs on the activity's UI thread.
     */
    public void fetchFireBaseRemoteConfig(Activity activity, final OnFireBaseRemoteConfigFetchCompleted listener) {
        mBridge.getFireBaseAnalyticsInstance().setUserProperty(KEY_LOCAL_AB_CATEGORY, SharedPreferncesManager.getString(KEY_LOCAL_AB_CATEGORY));

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(Collections.<String, Object>singletonMap(KEY_IS_MEMORY_BOSS_ACTIVE, false));
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity::runOnUiThread, task -> {
            Logger.logmsg(Logger.FIREBASE, "Remote config fetch completed, success [%b]", task.isSuccessful());
            listener.onFetchCompleted(task.isSuccessful());
        });
    }

    public boolean getIsMemoryBossActive() {
        return FirebaseRemoteConfig.getInstance().getBoolean(KEY_IS_MEMORY_BOSS_ACTIVE);
    }
}
