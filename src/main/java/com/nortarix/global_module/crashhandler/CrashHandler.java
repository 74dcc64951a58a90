package com.nortarix.global_module.crashhandler;

import android.content.Intent;
import android.util.Log;

import com.nortarix.global_module.Logger;

/**
 * The default uncaught-exception handler: a crash is logged, the home activity is started as the
 * root of a new task, then the crash goes on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler sInstance;

    private CrashHandlerConfiguration mConfiguration;
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void init(CrashHandlerConfiguration configuration) {
        mConfiguration = configuration;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init (a new Application in the same process) must not make this its own previous handler.
        if (current != this) {
            mPreviousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.logmsg(TAG, "Uncaught exception in thread %s: %s", thread.getName(), Log.getStackTraceString(throwable));
        try {
            // CLEAR_TASK: the home activity only initialises itself as the root of its task.
            Intent intent = new Intent(mConfiguration.getContext(), mConfiguration.getHomeActivity());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mConfiguration.getContext().startActivity(intent);
        } finally {
            if (mPreviousHandler != null) {
                mPreviousHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
