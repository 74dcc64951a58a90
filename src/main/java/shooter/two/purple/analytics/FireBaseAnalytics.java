package shooter.two.purple.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortarix.global_module.Logger;

import shooter.two.purple.R;
import shooter.two.purple.main.BubbleShooterOriginal;

/**
 * Enabled while the app carries a Firebase app id (the google_app_id string); reads it through
 * BubbleShooterOriginal._activity, so the activity must be set first.
 */
public class FireBaseAnalytics
{
    private static final String TAG = "nortarix_firebase";

    public boolean isEnabled()
    {
        return !TextUtils.isEmpty(BubbleShooterOriginal._activity.getString(R.string.google_app_id));
    }

    public void initSdK(Activity activity)
    {
        FirebaseAnalytics.getInstance(activity);
        Logger.logmsg(TAG, "Firebase Analytics started");
    }
}
