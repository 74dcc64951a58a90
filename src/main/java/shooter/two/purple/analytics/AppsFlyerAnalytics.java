package shooter.two.purple.analytics;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.nortarix.global_module.Logger;

/**
 * Enabled while the app's AppsFlyer dev key is not empty.
 */
public class AppsFlyerAnalytics
{
    private static final String TAG = "nortarix_appsflyer";

    // A constant, not a resource: isEnabled() is asked with no Context at hand. A placeholder, as
    // the Facebook and ad ids are: this build has no AppsFlyer account.
    private static final String AF_DEV_KEY = "appsflyer-dev-key-placeholder";

    private static AppsFlyerAnalytics sInstance;

    public static synchronized AppsFlyerAnalytics getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new AppsFlyerAnalytics();
        }
        return sInstance;
    }

    public boolean isEnabled()
    {
        return !TextUtils.isEmpty(AF_DEV_KEY);
    }

    public void initAppsFlyer(Application application)
    {
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, null, application);
        AppsFlyerLib.getInstance().start(application);
        Logger.logmsg(TAG, "AppsFlyer SDK started");
    }
}
