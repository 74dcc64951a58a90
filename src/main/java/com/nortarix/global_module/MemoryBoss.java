package com.nortarix.global_module;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Registered on the activity when remote config activates it; logs each memory trim with the heap
 * in use at that moment.
 */
public class MemoryBoss implements ComponentCallbacks2 {

    @Override
    public void onTrimMemory(int level) {
        Runtime runtime = Runtime.getRuntime();
        long heapInUseKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        Logger.logmsg(Logger.MEMORY_USAGE, "Memory trimmed, level [%d], heap in use [%d] KB", level, heapInUseKb);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
