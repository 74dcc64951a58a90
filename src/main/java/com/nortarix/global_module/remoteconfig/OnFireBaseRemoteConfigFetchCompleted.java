package com.nortarix.global_module.remoteconfig;

/**
 * Called on the main thread once the remote config fetch has finished.
 */
public interface OnFireBaseRemoteConfigFetchCompleted {

    void onFetchCompleted(boolean succeeded);
}
