package shooter.two.purple.outsource.gamecenter;

import android.content.Intent;

import com.nortarix.global_module.Logger;

/**
 * Receives the activity results; this version starts no update flow, so it only logs them.
 */
public class UpdateManager {
    private static final String TAG = "nortarix_update_manager";

    private static UpdateManager sInstance;

    public static synchronized UpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateManager();
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logmsg(TAG, "Activity result with request code [%d] and result code [%d]", requestCode, resultCode);
    }
}
