// Stand-in for Firebase Remote Config: in-app defaults, and a fetch-and-activate that completes on
// the main thread with the values a test set as the server's (setServerValue); with no connected
// network it fails and activates nothing.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;
    private static final Map<String, Object> sServerValues = new HashMap<>();

    private final Map<String, Object> mDefaults = new HashMap<>();
    private final Map<String, Object> mActivated = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /** Not in the SDK: a test sets here what the server would answer. */
    public static synchronized void setServerValue(String key, Object value) {
        sServerValues.put(key, value);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        mDefaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    /**
     * Completes on the main thread; the result tells whether the activated values changed. Fails
     * while no network is connected.
     */
    public Task<Boolean> fetchAndActivate() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        NetworkInfo info = ((ConnectivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean isConnected = info != null && info.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isConnected) {
                source.setException(new IOException("The client is offline"));
                return;
            }
            synchronized (FirebaseRemoteConfig.class) {
                boolean changed = !mActivated.equals(sServerValues);
                mActivated.clear();
                mActivated.putAll(sServerValues);
                source.setResult(changed);
            }
        });
        return source.getTask();
    }

    public boolean getBoolean(String key) {
        Object value = mActivated.containsKey(key) ? mActivated.get(key) : mDefaults.get(key);
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }
}
