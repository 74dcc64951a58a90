/*
 * Immutable settings, made once through Builder and handed to CrashHandler.init, which reads both
 * values when a crash starts the home activity.
 */
package com.nortarix.global_module.crashhandler;

import android.app.Activity;
import android.content.Context;

/**
 * What CrashHandler needs: the application context and the activity to start after a crash.
 */
public class CrashHandlerConfiguration {

    private final Context mContext;
    private final Class<? extends Activity> mHomeActivity;

    private CrashHandlerConfiguration(Builder builder) {
        mContext = builder.mContext;
        mHomeActivity = builder.mHomeActivity;
    }

    public Context getContext() {
        return mContext;
    }

    public Class<? extends Activity> getHomeActivity() {
        return mHomeActivity;
    }

    public static class Builder {

        private final Context mContext;
        private Class<? extends Activity> mHomeActivity;

        public Builder(Context context) {
            // Keeping the application context, not the one passed in, means the configuration
            // never holds an activity although it lives as long as CrashHandler.
            mContext = context.getApplicationContext();
        }

        public Builder setHomeActivity(Class<? extends Activity> homeActivity) {
            // Left unset, the home activity is null and build() still succeeds.
            mHomeActivity = homeActivity;
            return this;
        }

        public CrashHandlerConfiguration build() {
            return new CrashHandlerConfiguration(this);
        }
    }
}
