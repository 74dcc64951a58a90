/*
 * Application entry point that installs multidex and then, on creation, initialises shared
 * preferences, applies the stored "logging_enabled" flag to the logger, installs a crash handler
 * whose home activity is BubbleShooterOriginal, and starts AppsFlyer only when it reports itself
 * enabled. Preferences come first because the logging flag is read from them.
 */
package shooter.two.purple.main;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.nortarix.global_module.Logger;
import com.nortarix.global_module.crashhandler.CrashHandler;
import com.nortarix.global_module.crashhandler.CrashHandlerConfiguration;
import com.nortarix.global_module.utils.SharedPreferncesManager;

import shooter.two.purple.analytics.AppsFlyerAnalytics;

public class CarnivalApplication extends MultiDexApplication
{

    private static final String TAG = "CarnivalApplication";

    public enum TrackerName
    {
        APP_TRACKER,
        GLOBAL_TRACKER
    }

    public static int GENERAL_TRACKER = 0;
    public          AppsFlyerAnalytics _AppsFlyerAnalytics;

    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Running MultiDex.install in attachBaseContext, before onCreate, makes classes in
        // secondary dex files loadable by the time onCreate sets up the SDKs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        SharedPreferncesManager.init(this);
        Logger.setJavaLogFlagEnable(SharedPreferncesManager.getBool("logging_enabled", false));

        CrashHandlerConfiguration crashHandlerConfiguration = new CrashHandlerConfiguration.Builder(this)
                .setHomeActivity(BubbleShooterOriginal.class)
                .build();
        CrashHandler.getInstance().init(crashHandlerConfiguration);

        // The flag is applied both through the setter above and by assigning sLoggingEnabled
        // directly; both read the same preference and default to false when it is unset.
        Logger.sLoggingEnabled = SharedPreferncesManager.getBool("logging_enabled", false);

        _AppsFlyerAnalytics = AppsFlyerAnalytics.getInstance();
        if (_AppsFlyerAnalytics.isEnabled() == true)
        {
            Logger.logmsg("nortarix_appsflyer", "Carnival app asking to init AppsFlyer SDK");
            _AppsFlyerAnalytics.initAppsFlyer(this);
        }
        else
        {
            Logger.logmsg("nortarix_appsflyer", "AppsFlyer is not enabled");
        }
    }
}
