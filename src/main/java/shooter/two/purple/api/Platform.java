/*
 * createApiInstance replaces the static instance on each call, binding it to the newest activity;
 * getApiInstance returns null before the first call. onActivityResult only logs the result.
 */
package shooter.two.purple.api;

import android.app.Activity;
import android.content.Intent;

import com.nortarix.global_module.Logger;

/**
 * One platform API instance per activity creation; it is handed the activity results.
 */
public class Platform {
    private static final String TAG = "nortarix_platform";

    private static Platform sApiInstance;

    private final Activity mActivity;

    private Platform(Activity activity) {
        mActivity = activity;
    }

    public static void createApiInstance(Activity activity) {
        sApiInstance = new Platform(activity);
    }

    public static Platform getApiInstance() {
        return sApiInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Names the activity kept at creation, not necessarily the one delivering the result.
        Logger.logmsg(TAG, "%s got result code [%d] for request code [%d]", mActivity.getLocalClassName(), resultCode, requestCode);
    }
}
